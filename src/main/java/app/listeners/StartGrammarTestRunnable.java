/*
 * Runnable that, when run, calls loadQuestions() on the GrammarTest it holds.
 */
package app.listeners;

import com.quarolor.cedarc.activities.tests.GrammarTest;

public class StartGrammarTestRunnable implements Runnable {
    public final GrammarTest test;

    public StartGrammarTestRunnable(GrammarTest test) {
        this.test = test;
    }

    @Override
    public void run() {
        test.loadQuestions();
    }
}
