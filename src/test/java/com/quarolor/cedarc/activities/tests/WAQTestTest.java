/*
 * Drives the wrong-answer replay screen end to end. A reading test is answered through the menu,
 * then the replay is opened from the menu's wrong-answer button, and answers, timeouts and saves
 * are checked on its screen and afterwards in the menu's counts. The helpers choose and replay,
 * together with answer, reading, ok and icon from ReadingTestTest, carry out each step, and every
 * test starts from the set loaded by loadSet(101). Saves are awaited through the shared progress
 * dialog, so a step moves on only once the save it started has finished.
 */
package com.quarolor.cedarc.activities.tests;

import static com.quarolor.cedarc.activities.tests.ReadingTestTest.answer;
import static com.quarolor.cedarc.activities.tests.ReadingTestTest.icon;
import static com.quarolor.cedarc.activities.tests.ReadingTestTest.ok;
import static com.quarolor.cedarc.activities.tests.ReadingTestTest.reading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.quarolor.cedarc.AppTest;
import com.quarolor.cedarc.R;
import com.quarolor.cedarc.activities.MenuActivity;
import com.quarolor.cedarc.activities.MenuActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.data.ImageUtils;
import app.data.ProgressDialogHelper;

public class WAQTestTest extends AppTest {

    /**
     * Clicks the radio button whose tag is the given answer number, then confirms. Waiting until
     * the static progress dialog is hidden keeps the next assertion from reading the screen before
     * the save's result has arrived.
     */
    static void choose(WAQTest test, int tag) {
        ((RadioButton) test.answerGroup.findViewWithTag(tag)).performClick();
        test.confirmButton.performClick();
        waitFor(() -> !ProgressDialogHelper.progressDialog.isShowing());
    }

    /** Opens the replay from the menu's wrong-answer button, once its list is loaded. */
    static WAQTest replay(Intent menuIntent) {
        WAQTest test = Robolectric.buildActivity(WAQTest.class, started(menu(menuIntent), R.id.ibtnWAQ)).setup().get();
        // questions stays null until the list of wrong answers is loaded, so returning earlier
        // would let a test act on a replay with nothing in it.
        waitFor(() -> test.questions != null);
        return test;
    }

    @Test
    public void wrongAnswersAreAskedAgainUntilRightAcrossVisits() {
        Intent menuIntent = loadSet(101);
        ReadingTest reading = reading(started(menu(menuIntent), R.id.ibtnReadingTest));
        for (int tag : new int[]{1, 1, 2, 1}) { // the first is wrong: its answer is 2
            answer(reading, tag);
            reading.confirmButton.performClick();
        }

        // left after the wrong question is answered right; its passage's other one is still to do
        WAQTest left = replay(menuIntent);
        // Answering 2 puts the wrong question right, and the back button then leaves the replay
        // before the passage's other question is reached.
        choose(left, 2);
        left.findViewById(R.id.ibtnBack).performClick();

        // Reopening builds a new activity from the menu, so its list reflects what the first visit
        // saved.
        WAQTest test = replay(menuIntent);
        // both questions of the passage with the wrong answer
        assertEquals("1/2", test.indexText.getText().toString());
        assertEquals("When does Tom get up?", test.questionText.getText().toString());
        // Answer 1 is wrong here, because the right one is 2, so the X icon shows.
        choose(test, 1);
        assertEquals(R.drawable.ceda_x_icon, icon(test.resultIcon));
        test.confirmButton.performClick();
        // The confirm button's first press after an answer moves on to the next question.
        assertEquals("2/2", test.indexText.getText().toString());
        test.confirmButton.performClick(); // nothing chosen on a later question: it stays open
        assertEquals(1, test.confirmButton.getTag());
        choose(test, 1); // right: saved and taken out
        assertEquals(R.drawable.ceda_o_icon, icon(test.resultIcon));
        test.confirmButton.performClick();
        // After both questions, only the one answered wrong is asked again, so the count restarts
        // as 1/1 with the same question.
        assertEquals("1/1", test.indexText.getText().toString());
        assertEquals("When does Tom get up?", test.questionText.getText().toString());
        choose(test, 2);
        test.confirmButton.performClick();
        // Answering the last remaining question right empties the list, and the OK button of the
        // congratulation dialog leads back to the menu.
        assertEquals(MenuActivity.class.getName(), ok(test, "Congratulations").getComponent().getClassName());

        // A fresh menu reads the counts the server now reports for the set.
        MenuActivity menu = menu(menuIntent);
        assertEquals(2, menu.userSets.get(0).waqStudyCount);
        assertEquals(3, menu.userSets.get(0).waqCorrectCount); // right answers of both visits
        // With nothing left to replay, the wrong-answer button is switched off and shows the done
        // image, while review stays available.
        assertFalse(menu.waqButton.isEnabled());
        assertTrue(MenuActivityTest.shows(menu.waqButton, R.drawable.ceda_done_button));
        assertTrue(menu.reviewButton.isEnabled());
    }

    @Test
    public void noWrongAnswersEndTheReplayAtOnce() {
        // No reading test has been taken on this set, so there are no wrong answers and the replay
        // closes at once with the congratulation dialog.
        WAQTest test = replay(loadSet(101));
        assertEquals(MenuActivity.class.getName(), ok(test, "Congratulations").getComponent().getClassName());
    }

    @Test
    public void noChoiceOnlyAsksTimeoutMarksWrongAndARefusedSaveIsReported() {
        Intent menuIntent = loadSet(101);
        // Only the first question is answered, with 1, which is wrong, so the replay holds that
        // passage's two questions.
        answer(reading(started(menu(menuIntent), R.id.ibtnReadingTest)), 1);
        WAQTest test = replay(menuIntent);
        test.confirmButton.performClick();
        assertEquals("Please select an answer.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, test.feedbackGroup.getVisibility());
        assertEquals(1, test.confirmButton.getTag()); // the question stays open, its timer running
        // Idling the main looper for 61 seconds lets the question's timer run down to zero, which
        // marks the question wrong without any choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:00", test.timerText.getText().toString());
        assertEquals(R.drawable.ceda_x_icon, icon(test.resultIcon));
        test.confirmButton.performClick();
        assertEquals("2/2", test.indexText.getText().toString());

        // The save now names set 999, for which the server has no data file, so the server answers
        // "0" and the app shows the error dialog.
        ImageUtils.currentSetId = 999; // a set the server does not have
        choose(test, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(dialog::isShowing);
        assertEquals("Saving was unsuccessful. Please try again.", shadowOf(dialog).getMessage().toString());

        // a save whose request throws (no such host here) is reported as well
        WAQTest.SaveTestResultTask save = test.new SaveTestResultTask();
        // Pointing the task at a host that cannot be resolved makes its request throw instead of
        // returning a refusal.
        save.uploadUrl = "https://unknown.example/updateusertestquestions.php";
        save.execute("7", "999", "1", "17", "1", "1", "1", "2", "2", "2", "1|1|O", "1");
        waitFor(() -> save.getStatus() == AsyncTask.Status.FINISHED);
        // assertNotSame shows that the failing request opened a dialog of its own, so the earlier
        // dialog is no longer the latest.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Saving was unsuccessful. Please try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
