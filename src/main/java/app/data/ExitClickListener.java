/*
 * Sends the user back to MainActivity with an EXIT extra set to true, clearing the activities
 * stacked above it. One instance can serve both dialog buttons and plain views.
 */
package app.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.quarolor.cedarc.activities.MainActivity;

public class ExitClickListener implements DialogInterface.OnClickListener, View.OnClickListener {

    public final Context context;

    public ExitClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A view click reuses the dialog path. The dialog and button arguments are ignored there,
        // so null and 0 are only placeholders.
        onClick(null, 0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        this.context.startActivity(intent);
    }
}
