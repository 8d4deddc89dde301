package com.quarolor.cedarc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.data.SharedPreferenceValues;
import host.StudyServer;

/**
 * Base of the app's tests: the study-server stand-in runs (see TestRCApplication), with no saved
 * progress, and the app runs in Robolectric as a portal would start it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetServer() {
        StudyServer.reset();
    }

    /** The extras the learning portal starts the app with. */
    public static Intent portalIntent() {
        return new Intent()
                .putExtra("user_id", 7)
                .putExtra("user_type", 1)
                .putExtra("student_name", "Mina Park")
                .putExtra("center_name", "Seoul Center")
                .putExtra("user_name", "mina");
    }

    /** As the splash screen leaves them for a learner whose results are saved. */
    public static void signIn() {
        SharedPreferenceValues.sharedIntFirst = 7;
        SharedPreferenceValues.sharedIntSecond = 1;
        SharedPreferenceValues.sharedStringFirst = "Mina Park";
        SharedPreferenceValues.sharedStringSecond = "Seoul Center";
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
