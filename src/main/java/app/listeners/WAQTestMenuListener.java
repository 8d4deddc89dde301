/*
 * Any dialog button returns from a WAQTest to MenuActivity; FLAG_ACTIVITY_CLEAR_TOP reuses a menu
 * already in the task and clears the activities above it, then the test finishes.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.quarolor.cedarc.activities.MenuActivity;
import com.quarolor.cedarc.activities.tests.WAQTest;

public class WAQTestMenuListener implements DialogInterface.OnClickListener {
    public final WAQTest test;

    public WAQTestMenuListener(WAQTest test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(test, MenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        test.startActivity(intent);
        test.finish();
    }
}
