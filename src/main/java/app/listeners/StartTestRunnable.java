/*
 * Runnable that, when run, calls loadQuestion() on the CompositionTest it holds.
 */
package app.listeners;

import com.quarolor.cedarc.activities.tests.CompositionTest;

public class StartTestRunnable implements Runnable {
    public final CompositionTest test;

    public StartTestRunnable(CompositionTest test) {
        this.test = test;
    }

    @Override
    public void run() {
        test.loadQuestion();
    }
}
