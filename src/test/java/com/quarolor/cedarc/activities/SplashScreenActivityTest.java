package com.quarolor.cedarc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quarolor.cedarc.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.data.SharedPreferenceValues;

public class SplashScreenActivityTest extends AppTest {

    @Test
    public void portalStartOpensMainScreenWithTheNames() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, portalIntent()).setup().get();
        assertEquals(7, SharedPreferenceValues.sharedIntFirst);
        assertEquals("Seoul Center", SharedPreferenceValues.sharedStringSecond);
        assertEquals(SplashScreenActivity.mediaPermissions[0],
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the permission requests
        }
        splash.onRequestPermissionsResult(1, SplashScreenActivity.mediaPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mina", next.getStringExtra("user_name"));
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> !main.categories.isEmpty());
        assertEquals("Seoul Center", MainActivityTest.text(main, com.quarolor.cedarc.R.id.tvAcademyName));
        assertEquals("Mina Park", MainActivityTest.text(main, com.quarolor.cedarc.R.id.tvStudentName));
    }
}
