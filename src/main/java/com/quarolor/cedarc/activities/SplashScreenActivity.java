/*
 * Entry screen that either shows a warning when started without extras, or records the launching
 * user and, once permissions are granted, forwards the same extras to MainActivity after a
 * two-second delay. Without extras, it asks for notification permission and shows a non-cancelable
 * warning whose OK button is handled by SplashExitListener. With extras, it stores the user fields
 * in SharedPreferenceValues and then chooses a permission set by API level. Request code 1 comes
 * back through onRequestPermissionsResult, which either schedules the same delayed start or
 * finishes with a denial toast.
 */
package com.quarolor.cedarc.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.quarolor.cedarc.R;

import app.data.SharedPreferenceValues;
import app.license.SplashExitListener;

import base.BaseActivity;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Requested together on API 33 and above. POST_NOTIFICATIONS is included so one request covers
     * it when media audio is not yet granted.
     */
    public static String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Requested below API 33 in place of the per-media permissions.
     */
    public final String[] legacyPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    public Bundle launchExtras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Null extras select the warning path. Any extras at all select the user path, even
        // without a user_id.
        launchExtras = getIntent().getExtras();

        if (launchExtras == null) {
            // NOTIFICATIONS 퍼미션 요청
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Code 112 has no case in onRequestPermissionsResult, so its answer changes
                // nothing on this screen.
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 112);
            }

            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.launch_warning)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new SplashExitListener(this))
                    .show();
        } else {
            // Missing keys default to 0 for the numbers and null for the strings.
            int uid = launchExtras.getInt("user_id", 0);
            int userType = launchExtras.getInt("user_type", 0);
            String studentName = launchExtras.getString("student_name");
            String centerName = launchExtras.getString("center_name");
            String userName = launchExtras.getString("user_name");
            SharedPreferenceValues.centerName = centerName;
            SharedPreferenceValues.studentName = studentName;
            SharedPreferenceValues.userId = uid;
            // Stored in static fields that MenuActivity later reads for the user id and user type.
            SharedPreferenceValues.userType = userType;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // NOTIFICATIONS alone only when the media permissions are granted; else it is asked
                // with them, as only one request may be pending at a time
                if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 112);
                }

                // READ_MEDIA_AUDIO stands as the check for the whole media group. If it is
                // missing, all of mediaPermissions are requested; otherwise MainActivity starts
                // after 2000 ms.
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(mediaPermissions, 1);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the start if the activity is already finishing, e.g. when
                            // user_id was 0 or less and the check below called finish() before the
                            // delay ran out.
                            if (isFinishing()) return;
                            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            intent.putExtras(launchExtras);
                            startActivity(intent);
                            finish();
                        }
                    }, 2000);
                }
            } else {
                requestPermissions(legacyPermissions, 1);
            }

            // Runs right after the permission requests are made, so an id of 0 or less ends the
            // screen at once. A delayed start posted above then exits through its isFinishing
            // check.
            if (launchExtras.getInt("user_id", 0) <= 0) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; the answer to the notification request (112) falls
        // through with no action.
        switch (requestCode) {
            case 1:
                // Only the first result is checked: READ_MEDIA_IMAGES for the media set, or
                // READ_EXTERNAL_STORAGE for the legacy set. The other permissions in the request
                // do not affect the outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            intent.putExtras(launchExtras);
                            startActivity(intent);
                            finish();
                        }
                    }, 2000);
                } else {
                    // A denial ends the splash screen without reaching MainActivity.
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                    finish();
                }
        }
    }
}
