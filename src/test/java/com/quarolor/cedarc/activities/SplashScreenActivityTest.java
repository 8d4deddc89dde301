/*
 * Drives the splash screen as the portal starts it. It stores the intent's user values in
 * SharedPreferenceValues, asks for the media permissions and, once they are granted, starts the
 * main screen after a delay of about two seconds. Denied permissions, a user id of 0 and a start
 * with no extras each end with the splash finishing. The grant helper drains the recorded
 * permission requests before answering, so that later checks of started activities see only the
 * main screen.
 */
package com.quarolor.cedarc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quarolor.cedarc.AppTest;
import com.quarolor.cedarc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.data.SharedPreferenceValues;

public class SplashScreenActivityTest extends AppTest {

    @Test
    public void portalStartOpensMainScreenWithTheNames() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, portalIntent()).setup().get();
        assertEquals(7, SharedPreferenceValues.userId);
        assertEquals(1, SharedPreferenceValues.userType);
        assertEquals("Seoul Center", SharedPreferenceValues.centerName);
        assertEquals("Mina Park", SharedPreferenceValues.studentName);
        // Comparing the first requested permission with mediaPermissions shows that the media
        // request was the last one made.
        assertEquals(SplashScreenActivity.mediaPermissions[0],
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // the notification request does not cancel the media one
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());

        grant(splash, PackageManager.PERMISSION_GRANTED);
        // Nothing has started at 1.9 seconds and the main screen has started by 2.1, which
        // brackets the splash delay between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The user_name extra from the portal intent is passed on to the main screen.
        assertEquals("mina", next.getStringExtra("user_name"));
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> !main.categories.isEmpty());
        // The header shows the center and student names that the splash stored in
        // SharedPreferenceValues.
        assertEquals("Seoul Center", MainActivityTest.text(main, R.id.tvAcademyName));
        assertEquals("Mina Park", MainActivityTest.text(main, R.id.tvStudentName));
    }

    @Test
    public void deniedPermissionsShowTheToastAndFinish() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, portalIntent()).setup().get();
        grant(splash, PackageManager.PERMISSION_DENIED);
        assertEquals(splash.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void userIdZeroFinishes() {
        // A user id of 0 is refused, and the splash finishes during setup.
        Intent intent = portalIntent().putExtra("user_id", 0);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutExtrasTheWarningsOkFinishes() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // With no extras a launch warning dialog appears, and the splash stays open until the
        // dialog's positive button is pressed.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.launch_warning), shadowOf(warning).getMessage());
        assertTrue(!splash.isFinishing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    public static void grant(SplashScreenActivity splash, int result) {
        // Each permission request is recorded as a started activity, so they are drained here and
        // later getNextStartedActivity calls see only the main screen.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the permission requests
        }
        // One result is passed for the media permission request made with request code 1.
        splash.onRequestPermissionsResult(1, SplashScreenActivity.mediaPermissions, new int[]{result});
    }
}
