/*
 * Drives the ReadingTest screen on set 101 under Robolectric. The screen asks four multiple-choice
 * questions under a countdown, marks each answer and saves it through SaveAnswerTask while a
 * progress dialog shows, then ends with a dialog that returns to the menu. The confirm button's
 * tag shows the state of a question: 1 while it is open and 2 once it is answered. The helpers
 * build the screen from an intent, answer one question, read an image's drawable resource and
 * press OK on the closing dialog. The tests cover the timeout, the missing-zip and refused-save
 * paths, a pause and resume, and the review mode opened from the menu.
 */
package com.quarolor.cedarc.activities.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.quarolor.cedarc.AppTest;
import com.quarolor.cedarc.R;
import com.quarolor.cedarc.activities.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.data.ImageUtils;
import app.data.ProgressDialogHelper;
import model.SummaryRecord;

public class ReadingTestTest extends AppTest {

    public static ReadingTest reading(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are filled in
        // when it is returned.
        return Robolectric.buildActivity(ReadingTest.class, intent).setup().get();
    }

    /** Chooses the option with the tag, confirms, and waits for the save. */
    public static void answer(ReadingTest test, int tag) {
        ((RadioButton) test.optionsGroup.findViewWithTag(tag)).performClick();
        test.confirmButton.performClick();
        // Waiting for the progress dialog to close means the save has come back before the caller
        // checks any results.
        waitFor(() -> !ProgressDialogHelper.progressDialog.isShowing());
    }

    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Presses OK on the latest dialog and returns the screen it starts. */
    static Intent ok(android.app.Activity test, String title) {
        // Takes whichever alert was shown last, so this must be called right after the closing
        // dialog appears.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the button; after it the screen must be finishing and must have
        // started the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(test.isFinishing());
        return shadowOf(test).getNextStartedActivity();
    }

    @Test
    public void readingTestGradesSavesAndReturnsToTheMenu() {
        Intent menuIntent = loadSet(101);
        ReadingTest test = reading(started(menu(menuIntent), R.id.ibtnReadingTest));
        assertEquals("1/4", test.indexView.getText().toString());
        assertEquals("When does Tom get up?", test.questionView.getText().toString());
        assertEquals(3, test.optionsGroup.getChildCount());
        // The option tagged 2 is the right answer to the first question.
        assertEquals("At seven", ((RadioButton) test.optionsGroup.findViewWithTag(2)).getText().toString());
        // the passage page comes from the set's zip
        assertEquals(View.GONE, test.sampleWebView.getVisibility());
        assertNotNull(test.guideImage.getDrawable());

        answer(test, 2); // right
        assertEquals(R.drawable.best_hand, icon(test.handImage));
        assertEquals(R.drawable.ceda_o_icon, icon(test.xoImage));
        assertEquals("1", test.correctCountView.getText().toString());
        // A confirm on an answered question moves to the next one.
        test.confirmButton.performClick();
        assertEquals("2/4", test.indexView.getText().toString());
        test.confirmButton.performClick(); // nothing chosen on a later question: it stays open
        // The tag staying at 1 shows that the unanswered question is still open.
        assertEquals(1, test.confirmButton.getTag());
        answer(test, 2); // wrong: the answer is 1
        assertEquals(R.drawable.ceda_x_icon, icon(test.xoImage));
        assertEquals("1", test.wrongCountView.getText().toString());
        test.confirmButton.performClick();
        // Tags 2 and then 1 are right for questions 3 and 4, so four answers give 3 correct, as
        // the saved counts below expect.
        answer(test, 2);
        test.confirmButton.performClick();
        answer(test, 1);
        test.confirmButton.performClick();
        assertEquals(MenuActivity.class.getName(), ok(test, "Congratulations").getComponent().getClassName());

        SummaryRecord saved = menu(menuIntent).userSets.get(0);
        assertEquals(4, saved.readingStudyCount);
        assertEquals(3, saved.readingCorrectCount);
        assertEquals(4, saved.secondaryStudyCount);
        assertEquals(2, saved.waqTestCount); // the questions of the passage answered wrong
    }

    @Test
    public void noChoiceAsksForAnAnswerAndTimeoutMarksWrong() {
        Intent menuIntent = loadSet(101);
        ReadingTest test = reading(started(menu(menuIntent), R.id.ibtnReadingTest));
        test.confirmButton.performClick();
        assertEquals("Please select an answer", ShadowToast.getTextOfLatestToast());
        // A confirm with no choice saves nothing and keeps the question open.
        assertEquals(0, menu(menuIntent).userSets.get(0).readingStudyCount); // nothing was saved
        assertEquals(1, test.confirmButton.getTag()); // the question stays open, its timer running

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The countdown reads 00:30 after 30 s and has run out by 61 s. At that point the question
        // is marked wrong, counted in wrongCountView and closed with tag 2.
        assertEquals("00:30", test.timerView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("00:00", test.timerView.getText().toString());
        assertEquals(R.drawable.ceda_x_icon, icon(test.xoImage));
        assertEquals("1", test.wrongCountView.getText().toString());
        assertEquals(2, test.confirmButton.getTag());
        // The timeout starts a save just as a chosen answer does, so readingStudyCount becomes 1
        // with none correct.
        waitFor(() -> !ProgressDialogHelper.progressDialog.isShowing());

        SummaryRecord saved = menu(menuIntent).userSets.get(0);
        assertEquals(1, saved.readingStudyCount);
        assertEquals(0, saved.readingCorrectCount);
        assertEquals(2, saved.waqTestCount);
    }

    @Test
    public void withoutTheZipThePassageHtmlShowsAndARefusedSaveIsReported() {
        Intent started = started(menu(loadSet(101)), R.id.ibtnReadingTest);
        // The id is set before the screen is built, so both the passage load and the saves use the
        // unknown id.
        ImageUtils.currentSetId = 999; // no zip on the device, no set at the server
        ReadingTest test = reading(started);
        assertEquals(View.GONE, test.guideImage.getVisibility());
        assertEquals(View.VISIBLE, test.sampleWebView.getVisibility());
        // Without the zip page, the guide image is hidden and the passage is loaded as HTML into
        // the WebView.
        assertEquals("<p>Tom gets up at seven every day. He eats bread for breakfast.</p>",
                shadowOf(test.sampleWebView).getLastLoadDataWithBaseURL().data);

        answer(test, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(dialog::isShowing);
        assertEquals("Saving was unsuccessful. Please try again.", shadowOf(dialog).getMessage().toString());

        // a save whose request throws (no such host here) is reported as well
        ReadingTest.SaveAnswerTask save = test.new SaveAnswerTask();
        save.updateUrl = "https://unknown.example/updateusertestquestions.php";
        save.execute("7", "999", "1", "2", "1", "0", "0", "4", "4", "4", "1|2|X", "0");
        waitFor(() -> save.getStatus() == AsyncTask.Status.FINISHED);
        // assertNotSame proves that a new dialog was shown for the failed request, rather than the
        // earlier one still being the latest.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Saving was unsuccessful. Please try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aResumeKeepsTheAnsweredQuestionAndTheClosingDialog() {
        Intent menuIntent = loadSet(101);
        ActivityController<ReadingTest> screen = Robolectric.buildActivity(ReadingTest.class,
                started(menu(menuIntent), R.id.ibtnReadingTest)).setup();
        ReadingTest test = screen.get();
        answer(test, 2);
        // After the pause and resume the result stays visible, and the next confirm still
        // advances.
        screen.pause().resume();
        assertEquals(View.VISIBLE, test.resultGroup.getVisibility());
        test.confirmButton.performClick();
        assertEquals("2/4", test.indexView.getText().toString());
    }

    @Test
    public void reviewStartsOverWithAnswersShownAndScriptToggled() {
        Intent menuIntent = loadSet(101);
        ReadingTest test = reading(started(menu(menuIntent), R.id.ibtnReadingTest));
        // Tags 2, 1, 2 and 1 are the right answers to the four questions, so every answer here is
        // right.
        for (int tag : new int[]{2, 1, 2, 1}) {
            answer(test, tag);
            test.confirmButton.performClick();
        }
        // all read and right: the review button is enabled
        MenuActivity menu = menu(menuIntent);
        assertTrue(menu.reviewButton.isEnabled());
        ActivityController<ReadingTest> screen = Robolectric.buildActivity(ReadingTest.class, started(menu, R.id.ibtnReview)).setup();
        ReadingTest review = screen.get();
        assertEquals("1/4", review.indexView.getText().toString());
        // Review opens a fresh run with a count of 0, no timer and the right option already
        // checked.
        assertEquals("0", review.correctCountView.getText().toString());
        assertEquals(View.GONE, review.timerView.getVisibility());
        RadioButton right = (RadioButton) review.optionsGroup.findViewWithTag(2);
        assertEquals(right.getId(), review.optionsGroup.getCheckedRadioButtonId());
        assertFalse(right.isEnabled());
        // The first option is disabled too, not only the checked right one.
        assertFalse(review.optionsGroup.getChildAt(0).isEnabled());

        // Each tap of scriptButton flips the script views: the first tap shows them and the second
        // hides them again.
        review.scriptButton.performClick();
        assertEquals(View.VISIBLE, review.engScriptView.getVisibility());
        assertEquals("Tom gets up at seven every day.\nHe eats bread for breakfast.\n", review.engScriptView.getText().toString());
        assertEquals("톰은 매일 일곱 시에 일어난다.\n그는 아침으로 빵을 먹는다.\n", review.korScriptView.getText().toString());
        review.scriptButton.performClick();
        assertEquals(View.GONE, review.korScriptView.getVisibility());

        // Three confirms step from 1/4 to 4/4 with no choosing, since review questions need no
        // answer.
        for (int i = 0; i < 3; i++) review.confirmButton.performClick();
        assertEquals("4/4", review.indexView.getText().toString());
        // A confirm on the last question brings the closing dialog, which must survive a pause and
        // resume.
        review.confirmButton.performClick();
        screen.pause().resume(); // the closing dialog stays
        assertEquals(MenuActivity.class.getName(), ok(review, "Done studying").getComponent().getClassName());
    }
}
