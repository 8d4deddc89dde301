/*
 * Lets a dialog button close the dialog with no further action.
 */
package app.data;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener{

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
