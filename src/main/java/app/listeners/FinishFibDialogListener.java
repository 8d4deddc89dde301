/*
 * Dialog button listener that finishes the given FIBTest activity on any button press, ignoring
 * which one.
 */
package app.listeners;

import android.content.DialogInterface;

import com.quarolor.cedarc.activities.tests.FIBTest;

public class FinishFibDialogListener implements DialogInterface.OnClickListener {

    public final FIBTest test;

    public FinishFibDialogListener(FIBTest test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        test.finish();
    }
}
