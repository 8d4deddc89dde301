/*
 * Drives the GrammarTest screen on set 101 under Robolectric, where each question row offers two
 * radio options. A test picks one option per row, confirms, and checks the O/X marks, the grammar
 * counts saved in the menu's summary, the delayed move to the next group and the closing dialog.
 * The static helpers at the bottom step the main looper, wait for a dialog by its message, read
 * each row's mark and read the saved summary; FIBTestTest imports the same helpers. Some tests
 * change ImageUtils.setContents or ImageUtils.currentSetId to reach the empty-group and
 * refused-save paths.
 */
package com.quarolor.cedarc.activities.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quarolor.cedarc.AppTest;
import com.quarolor.cedarc.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

import app.adapter.GrammarAdapter;
import app.data.ImageUtils;
import model.Content;
import model.SummaryRecord;

public class GrammarTestTest extends AppTest {

    /** Set 101's groups: "Tom (1) up ... He (2) bread" (get/gets, eat/eats), "Anna (1) ... She (2)" (walk/walks, like/likes). */
    @Test
    public void groupsAreMarkedSavedAndFollowedByTheNextThenTheFinishDialog() {
        Intent menu = loadSet(101);
        ActivityController<GrammarTest> screen = open(menu, R.id.ibtnGrammarTest, GrammarTest.class);
        GrammarTest test = screen.get();
        assertEquals("Tom (1) up at seven every day. He (2) bread for breakfast.", test.scriptView.getText().toString());
        // The index counts questions: the first group covers questions 1 and 2 of 4, so the second
        // group shows "3/4".
        assertEquals("1/4", test.indexView.getText().toString());
        // Picking "get" where "gets" is right, then "eats", gives marks X then O, saved as 2
        // studied and 1 correct.
        choose(test, 0, "get", "gets");
        choose(test, 1, "eats", "eat");
        test.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> marks(test.optionsList).equals("XO"));
        SummaryRecord saved = summary(menu);
        assertEquals(2, saved.grammarStudyCount);
        assertEquals(1, saved.grammarCorrectCount);

        // The screen is still on the first group at 1400 ms and on the second by 1500 ms, which
        // pins the delay before the move.
        idle(1400);
        assertTrue(test.scriptView.getText().toString().startsWith("Tom"));
        idle(100);
        assertEquals("Anna (1) to school. She (2) her math class.", test.scriptView.getText().toString());
        assertEquals("3/4", test.indexView.getText().toString());
        assertEquals("--", marks(test.optionsList));
        choose(test, 0, "walks", "walk");
        choose(test, 1, "likes", "like");
        test.findViewById(R.id.btnConfirm).performClick();
        AlertDialog done = dialog("You have finished the test");
        assertEquals("OO", marks(test.optionsList));
        screen.pause().resume(); // the screen turned off and on: the finished group stays
        assertEquals("OO", marks(test.optionsList));
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle(0) runs the work posted by the button so that the screen reaches isFinishing.
        idle(0);
        assertTrue(test.isFinishing());
        saved = summary(menu);
        // Both groups add up: 2 + 2 studied and 1 + 2 correct.
        assertEquals(4, saved.grammarStudyCount);
        assertEquals(3, saved.grammarCorrectCount);
    }

    @Test
    public void confirmWithAQuestionUnansweredOnlyShowsTheToast() {
        Intent menu = loadSet(101);
        GrammarTest test = open(menu);
        choose(test, 0, "gets", "get");
        // Only row 0 has a choice, so Confirm shows the toast and leaves every mark hidden.
        test.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Not all questions are answered.", ShadowToast.getTextOfLatestToast());
        assertEquals("--", marks(test.optionsList));

        // answered in full, the same group is marked and saved once, and the next group follows
        choose(test, 1, "eats", "eat");
        test.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> marks(test.optionsList).equals("OO"));
        SummaryRecord saved = summary(menu);
        assertEquals(2, saved.grammarStudyCount);
        assertEquals(2, saved.grammarCorrectCount);
        test.findViewById(R.id.btnConfirm).performClick(); // a second tap while the marks show does nothing
        idle(1500);
        assertTrue(test.scriptView.getText().toString().startsWith("Anna"));
        // The count is still 2 after 1500 ms, so the second tap saved nothing.
        assertEquals(2, summary(menu).grammarStudyCount);
    }

    @Test
    public void refusedSaveAlertsAndGoesNoFurther() {
        Intent menu = loadSet(101);
        GrammarTest test = open(menu);
        // The id is changed after the screen has loaded, so only the save sees it.
        ImageUtils.currentSetId = 999; // a set the server does not know: the save is refused
        choose(test, 0, "gets", "get");
        choose(test, 1, "eats", "eat");
        test.findViewById(R.id.btnConfirm).performClick();
        dialog("Saving was unsuccessful. Please try again.");
        // The refusal is not followed by any move past the first group.
        idle(1500);
        assertTrue(test.scriptView.getText().toString().startsWith("Tom"));
    }

    @Test
    public void lastGroupWithoutQuestionsEndsTheTestAfterTheOneBefore() {
        Intent menu = loadSet(101);
        // Emptying only the second content's first group makes the first group the last one with
        // questions.
        ImageUtils.setContents.get(1).grammars.get(0).questions.clear();
        GrammarTest test = open(menu);
        choose(test, 0, "gets", "get");
        choose(test, 1, "eats", "eat");
        test.findViewById(R.id.btnConfirm).performClick();
        dialog("You have finished the test");
    }

    @Test
    public void setWithoutGrammarSaysSo() {
        Intent menu = loadSet(101);
        // the set's contents as loaded, with their grammar blocks taken out
        for (Content content : ImageUtils.setContents) {
            content.grammars.clear();
        }
        GrammarTest test = open(menu);
        dialog("No grammar test available").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(test.isFinishing());
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due, which is how
        // the tests step through the screens' delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static SummaryRecord summary(Intent intent) {
        // The first userSets entry of the menu opened from the intent is read as this set's
        // summary.
        return menu(intent).userSets.get(0);
    }

    static GrammarTest open(Intent intent) {
        return open(intent, R.id.ibtnGrammarTest, GrammarTest.class).get();
    }

    static AlertDialog dialog(String message) {
        // The condition holds only when the latest alert dialog shows exactly this message, so an
        // earlier dialog with other text does not satisfy it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Checks the row offers the two texts, in either order, and chooses pick. */
    static void choose(GrammarTest test, int row, String pick, String other) {
        shadowOf(test.optionsList).populateItems();
        View view = test.optionsList.getChildAt(row);
        // Set.of makes the check ignore the order of the two options; it also throws if pick and
        // other are the same text.
        RadioButton first = view.findViewById(R.id.rbOp1), second = view.findViewById(R.id.rbOp2);
        assertEquals(Set.of(pick, other), Set.of(first.getText().toString(), second.getText().toString()));
        (first.getText().toString().equals(pick) ? first : second).performClick();
    }

    /** Each row's mark as shown: O, X, or - while hidden. */
    static String marks(ListView list) {
        // populateItems lays out the rows so that getChildCount and getChildAt can see them.
        shadowOf(list).populateItems();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.ivXO);
            // The drawable's source resource tells O from X. Any icon other than ceda_o_icon
            // counts as X, and an icon that is not VISIBLE counts as "-" whatever it holds.
            int id = shadowOf(icon.getDrawable()).getCreatedFromResId();
            marks.append(icon.getVisibility() != View.VISIBLE ? "-" : id == R.drawable.ceda_o_icon ? "O" : "X");
        }
        return marks.toString();
    }

    @Test
    public void aRowReusedForAnotherQuestionShowsThatQuestionsChoice() {
        GrammarTest test = open(loadSet(101));
        choose(test, 0, "get", "gets");
        // the list binds a row scrolled out of sight to another question, then back
        View row = test.optionsList.getChildAt(0);
        RadioGroup options = row.findViewById(R.id.options);
        // Binding the recycled row to question 1 leaves no option checked, and binding it back to
        // question 0 checks "get" again.
        test.adapter.getView(1, row, test.optionsList);
        assertEquals(-1, options.getCheckedRadioButtonId());
        test.adapter.getView(0, row, test.optionsList);
        assertEquals("get", row.<RadioButton>findViewById(options.getCheckedRadioButtonId()).getText().toString());
        // The adapter's static selections list keeps one entry per question, with the empty string
        // for question 1, which has no choice.
        assertEquals(Arrays.asList("get", ""), GrammarAdapter.selections);
    }
}
