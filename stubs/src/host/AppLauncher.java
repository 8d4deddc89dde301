/*
 * Stand-in for a device: starts the app from its launcher in Robolectric, as the learning portal
 * does, with the study-server stand-in up (the app's test Application starts it), and prints what
 * the main screen shows. The README's start command runs it:
 *   mvn -q test -Dtest=AppLauncher
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quarolor.cedarc.R;
import com.quarolor.cedarc.activities.MainActivity;
import com.quarolor.cedarc.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(AppRunner.class)
public class AppLauncher {

    @Test
    public void start() throws InterruptedException {
        Intent portal = new Intent(Intent.ACTION_MAIN)
                .putExtra("user_id", 1)
                .putExtra("user_type", 1)
                .putExtra("student_name", "Student")
                .putExtra("center_name", "Study Center")
                .putExtra("user_name", "student");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, portal).setup().get();
        // The learner allows the permissions the splash screen asks for.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(1, asked, granted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next;
        do {
            next = shadowOf(splash).getNextStartedActivity();
        } while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName()));
        if (next == null) {
            System.out.println("The splash screen did not open the main screen.");
            return;
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < 500 && (main.progressBar.getVisibility() == View.VISIBLE || main.categories.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Main screen");
        System.out.println("Center:  " + ((TextView) main.findViewById(R.id.tvAcademyName)).getText());
        System.out.println("Student: " + ((TextView) main.findViewById(R.id.tvStudentName)).getText());
        System.out.println("Categories:");
        for (int i = 0; i < main.gridView.getAdapter().getCount(); i++) {
            View row = main.gridView.getAdapter().getView(i, null, main.gridView);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txtItem)).getText());
        }
    }
}
