package com.quarolor.cedarc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.quarolor.cedarc.activities.MainActivity;
import com.quarolor.cedarc.activities.MenuActivity;
import com.quarolor.cedarc.activities.ReloadRunnable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.data.ProgressDialogHelper;
import app.data.SharedPreferenceValues;
import host.AppRunner;
import host.StudyServer;
import model.CardItem;
import model.Category;
import model.ListEntry;

/**
 * Base of the app's tests: the study-server stand-in runs (see TestRCApplication), with no saved
 * progress, and the app runs in Robolectric as a portal would start it.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {

    @Before
    public void freshStart() {
        StudyServer.reset();
        // a new process would not hold the last test's dialog
        ProgressDialogHelper.progressDialog = null;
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
        SharedPreferenceValues.userId = 7;
        SharedPreferenceValues.userType = 1;
        SharedPreferenceValues.studentName = "Mina Park";
        SharedPreferenceValues.centerName = "Seoul Center";
    }

    /**
     * Opens a card of the main screen as the app does once the licence check has passed: the set
     * is loaded into ImageUtils.setContents by the app's SetDownloadTask, its zip is downloaded,
     * and the menu is started. Returns the menu's intent.
     */
    public static Intent loadSet(int setId) {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, portalIntent()).setup().get();
        waitFor(() -> main.downloader != null && !main.categories.isEmpty());
        for (int level = 0; level < 3; level++) {
            ListAdapter items = main.gridView.getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                // the path to the set: its category (the stand-in's set ids are category * 100 + n),
                // the list entry that holds it, then its card
                Object item = items.getItem(i);
                if (item instanceof Category && ((Category) item).id == setId / 100
                        || item instanceof ListEntry && ((ListEntry) item).cards.stream().anyMatch(c -> c.id == setId)
                        || item instanceof CardItem && ((CardItem) item).id == setId) {
                    main.gridView.performItemClick(null, i, i);
                    break;
                }
            }
        }
        // The card tap shows the progress dialog; with no app key (the stand-in refuses it) no licence
        // check runs and the dialog goes. From here on the app runs as if the check had passed.
        waitFor(() -> ProgressDialogHelper.progressDialog != null);
        new ReloadRunnable(main.new NetworkCheckTask()).run();
        Intent[] menu = new Intent[1];
        waitFor(() -> (menu[0] = shadowOf(main).getNextStartedActivity()) != null);
        return menu[0];
    }

    /** The set's menu from its intent, once its summary is loaded. */
    public static MenuActivity menu(Intent intent) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        waitFor(() -> !menu.userSets.isEmpty() && menu.loadingBar.getVisibility() == View.GONE);
        return menu;
    }

    /** Clicks a menu button and returns the intent of the screen it starts. */
    public static Intent started(MenuActivity menu, int button) {
        menu.findViewById(button).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Opens a screen as a tap on the menu's button does. */
    public static <T extends Activity> ActivityController<T> open(Intent menu, int button, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(menu(menu), button)).setup();
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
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
