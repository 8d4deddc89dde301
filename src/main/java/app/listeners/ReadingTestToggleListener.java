package app.listeners;

import android.view.View;

import com.quarolor.cedarc.activities.tests.ReadingTest;

public class ReadingTestToggleListener implements View.OnClickListener {
    public final ReadingTest test;

    public ReadingTestToggleListener(ReadingTest test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        // Each click flips toggled and shows or hides both script views together, so the two
        // never differ.
        if ((test.toggled = !test.toggled)) {
            test.engScriptView.setVisibility(View.VISIBLE);
            test.korScriptView.setVisibility(View.VISIBLE);
        } else {
            test.engScriptView.setVisibility(View.GONE);
            test.korScriptView.setVisibility(View.GONE);
        }
    }
}
