/*
 * Any dialog button starts MenuActivity with FLAG_ACTIVITY_CLEAR_TOP, so a menu already in the
 * task comes back with everything above it removed, and the ReadingTest then finishes.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.quarolor.cedarc.activities.MenuActivity;
import com.quarolor.cedarc.activities.tests.ReadingTest;

public class ReadingTestMenuListener implements DialogInterface.OnClickListener {
    public final ReadingTest test;

    public ReadingTestMenuListener(ReadingTest test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(test, MenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        test.startActivity(intent);
        test.finish();
    }
}
