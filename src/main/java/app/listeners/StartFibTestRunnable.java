/*
 * Runnable that, when run, calls loadQuestion() on the FIBTest it was built with.
 */
package app.listeners;

import com.quarolor.cedarc.activities.tests.FIBTest;

public class StartFibTestRunnable implements Runnable {

    public final FIBTest test;

    public StartFibTestRunnable(FIBTest test) {
        this.test = test;
    }

    @Override
    public void run() {
        test.loadQuestion();
    }
}
