/*
 * Dialog button listener that finishes the given GrammarTest activity on any click; the dialog and
 * the button index are ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.quarolor.cedarc.activities.tests.GrammarTest;

public class FinishGrammarDialogListener implements DialogInterface.OnClickListener {
    public final GrammarTest test;

    public FinishGrammarDialogListener(GrammarTest test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        test.finish();
    }
}
