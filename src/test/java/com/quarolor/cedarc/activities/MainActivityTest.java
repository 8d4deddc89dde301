/*
 * Drives the main screen: the category grid loaded from the study server, the back, menu and exit
 * header buttons, the no-network toast, and opening a card with and without a passed licence
 * check. The helpers read the names the grid shows, and build the main screen only once categories
 * have loaded and the progress bar is hidden. The last test loads set 101 three times. It checks
 * that the zip is downloaded, that the download is skipped while the saved modified date matches,
 * and that the zip is downloaded again once the server's set data is newer.
 */
package com.quarolor.cedarc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.quarolor.cedarc.AppTest;
import com.quarolor.cedarc.R;
import com.quarolor.cedarc.RCApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import app.data.ImageUtils;
import app.data.ProgressDialogHelper;
import app.data.ZsetPaths;

public class MainActivityTest extends AppTest {

    /**
     * Reads the text of the view found by id, which must be a TextView or the cast fails.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The names the grid shows. */
    public static String[] names(GridView grid) {
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Each item's view is built without a recycled view, and its label is read from
            // R.id.txtItem, so the result is the text a user would see rather than the adapter's
            // object.
            names[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtItem)).getText().toString();
        }
        return names;
    }

    public static MainActivity mainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, portalIntent()).setup().get();
        // Categories can arrive before the progress bar hides, so both are awaited to avoid
        // reading a grid that is still being filled.
        waitFor(() -> !main.categories.isEmpty() && main.progressBar.getVisibility() != android.view.View.VISIBLE);
        return main;
    }

    @Test
    public void listsTheCategoriesAndWalksTheirTree() {
        MainActivity main = mainScreen();
        assertEquals(Arrays.asList("Reading Basics", "Science Stories"), Arrays.asList(names(main.gridView)));
        // No category lists itself among its children, so walking down the tree cannot loop on one
        // level.
        assertTrue(main.categories.stream().noneMatch(c -> c.children.contains(c)));
        // Tapping position 0 twice goes from the category to its unit and then to the unit's
        // cards; each ivBack tap climbs one level.
        main.gridView.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Unit 1: Everyday Life"), Arrays.asList(names(main.gridView)));
        main.gridView.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Morning Routine", "At the Park"), Arrays.asList(names(main.gridView)));

        main.findViewById(R.id.ivBack).performClick();
        assertEquals(Arrays.asList("Unit 1: Everyday Life"), Arrays.asList(names(main.gridView)));
        main.findViewById(R.id.ivBack).performClick();
        assertEquals(Arrays.asList("Reading Basics", "Science Stories"), Arrays.asList(names(main.gridView)));

        main.findViewById(R.id.ivMenu).performClick();
        // The menu button restarts MainActivity through the application with
        // FLAG_ACTIVITY_CLEAR_TOP, which brings an existing main screen back to the top.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void headerExitBringsTheMainScreenBackToFinish() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.ivExit).performClick();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // An intent whose EXIT extra is true makes the main screen finish during its own setup.
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void withNoNetworkTheHostToastShows() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen report an unreachable host instead of loading
        // categories.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, portalIntent()).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        assertTrue(main.categories.isEmpty());
    }

    @Test
    public void openingACardStopsAtTheRefusedLicence() {
        // Cleared first so that contents left over from an earlier test cannot satisfy the final
        // isEmpty check.
        ImageUtils.setContents.clear();
        MainActivity main = mainScreen();
        main.gridView.performItemClick(null, 0, 0);
        main.gridView.performItemClick(null, 0, 0);
        // Category 0, unit 0, card 1 selects set 102 in category 11; statusSlots records the names
        // along that path.
        main.gridView.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Reading Basics", "Unit 1: Everyday Life", "At the Park"), Arrays.asList(ImageUtils.statusSlots));
        assertEquals(102, ImageUtils.currentSetId);
        assertEquals(11, ImageUtils.currentCategoryId);
        waitFor(() -> ProgressDialogHelper.progressDialog != null);

        // Five seconds of looper time lets any delayed licence work run; with no app key the
        // dialog is dismissed and no menu is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(((RCApplication) main.getApplication()).appKey);
        // with no key to check, the dialog does not block the screen
        assertFalse(ProgressDialogHelper.progressDialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ImageUtils.setContents.isEmpty());
    }

    @Test
    public void behindTheLicenceTheSetLoadsItsZipAndOpensTheMenu() throws Exception {
        // Set 101 has two contents: the first has id 10100 and the second points to passage 2.
        Intent menu = loadSet(101);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(2, ImageUtils.setContents.size());
        assertEquals(10100, ImageUtils.setContents.get(0).id);
        assertEquals(2, ImageUtils.setContents.get(1).passageId);
        Context context = RuntimeEnvironment.getApplication();
        // The zip path pattern takes the set id, so this is the file the download wrote for set
        // 101.
        File zip = new File(String.format(new ZsetPaths(context).getZipPathPattern(), 101));
        assertTrue(zip.isFile());
        assertNotNull(ImageUtils.openZipImage(2, 101, context));
        File data = new File("stubs/data/set-101.xml");
        // The saved MODIFIED_DATE_101 must equal the server file's last-modified time in
        // yyyy-MM-dd HH:mm:ss form, the value the app compares to decide whether its zip is
        // current.
        String modified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(data.lastModified()));
        RCApplication app = (RCApplication) context;
        assertEquals(modified, app.prefs.getString("MODIFIED_DATE_101", null));

        // Opened again with an up-to-date zip, it goes straight to the menu.
        assertTrue(zip.delete() && new File(zip.getParentFile(), "000101.zip").createNewFile());
        // The zip was swapped for an empty file; its length staying 0 after this reload shows that
        // the matching date skipped the download.
        assertEquals(MenuActivity.class.getName(), loadSet(101).getComponent().getClassName());
        assertEquals(0, zip.length());

        // With newer set data on the server, it downloads the zip again.
        long before = data.lastModified();
        try {
            // Moving the file's time one hour forward (3,600,000 ms) makes the server's date
            // differ from the saved one, so a non-empty zip is fetched again and the saved date
            // changes.
            assertTrue(data.setLastModified(before + 3_600_000));
            assertEquals(MenuActivity.class.getName(), loadSet(101).getComponent().getClassName());
            assertTrue(zip.length() > 0);
            assertFalse(modified.equals(app.prefs.getString("MODIFIED_DATE_101", null)));
        } finally {
            // Restored in finally so that later tests see the original date even if an assertion
            // fails.
            data.setLastModified(before);
        }
    }
}
