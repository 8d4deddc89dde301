/*
 * On any dialog button, returns from a ReadingTest to MenuActivity. FLAG_ACTIVITY_CLEAR_TOP reuses
 * a menu already in the task and closes the activities above it, and the test then finishes
 * itself.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.quarolor.cedarc.activities.MenuActivity;
import com.quarolor.cedarc.activities.tests.ReadingTest;

public class ReadingTestExitListener implements DialogInterface.OnClickListener {
    public final ReadingTest test;

    public ReadingTestExitListener(ReadingTest test) {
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
