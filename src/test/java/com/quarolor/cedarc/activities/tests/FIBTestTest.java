/*
 * Drives the FIBTest fill-in-blank screen on set 101 under Robolectric. Each test types answers
 * into rows of optionsList, commits them with the keyboard's Done action and confirms. It then
 * checks the O/X marks, the study and correct counts saved in the menu's summary, the delayed move
 * to the next block and the closing dialog. The looper, dialog, mark and summary helpers come from
 * GrammarTestTest, so both screens are checked the same way. Some tests change the static
 * ImageUtils.setContents or ImageUtils.currentSetId to reach the empty-block and refused-save
 * paths.
 */
package com.quarolor.cedarc.activities.tests;

import static com.quarolor.cedarc.activities.tests.GrammarTestTest.dialog;
import static com.quarolor.cedarc.activities.tests.GrammarTestTest.idle;
import static com.quarolor.cedarc.activities.tests.GrammarTestTest.marks;
import static com.quarolor.cedarc.activities.tests.GrammarTestTest.summary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarolor.cedarc.AppTest;
import com.quarolor.cedarc.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.data.ImageUtils;
import model.Content;
import model.SummaryRecord;

public class FIBTestTest extends AppTest {

    /** Set 101's blocks: "Tom gets up at ____ ... eats ____" (seven, bread), "Anna walks to ____ ... her ____" (school, math). */
    @Test
    public void blocksAreMarkedSavedAndFollowedByTheNextThenTheFinishDialog() {
        Intent menu = loadSet(101);
        ActivityController<FIBTest> screen = open(menu, R.id.ibtnUnderstandingTest, FIBTest.class);
        FIBTest test = screen.get();
        assertEquals("Tom gets up at ____ every day. He eats ____ for breakfast.", test.scriptText.getText().toString());
        // The index counts blanks, not blocks: the first block holds blanks 1 and 2 of 4, so the
        // second block opens at "3/4".
        assertEquals("1/4", test.indexText.getText().toString());
        type(test, 0, "seven", true);
        // "rice" is wrong where "bread" is expected, so the marks read O then X and the save adds
        // 2 studied and 1 correct.
        type(test, 1, "rice", true);
        test.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> marks(test.optionsList).equals("OX"));
        SummaryRecord saved = summary(menu);
        assertEquals(2, saved.understandingStudyCount);
        assertEquals(1, saved.understandingCorrectCount);

        // The two idles bound the delay before the next block: the first block still shows at 1400
        // ms and the second is up by 1500 ms.
        idle(1400);
        assertTrue(test.scriptText.getText().toString().startsWith("Tom"));
        idle(100);
        assertEquals("Anna walks to ____. She likes her ____ class.", test.scriptText.getText().toString());
        assertEquals("3/4", test.indexText.getText().toString());
        // The marks are hidden again for the new block.
        assertEquals("--", marks(test.optionsList));
        type(test, 0, "school", true);
        type(test, 1, "math", true);
        test.findViewById(R.id.btnConfirm).performClick();
        AlertDialog done = dialog("You have finished the test");
        assertEquals("OO", marks(test.optionsList));
        screen.pause().resume(); // the screen turned off and on: the finished block stays
        assertEquals("OO", marks(test.optionsList));
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle(0) runs the work the button posted, which is what lets the screen reach
        // isFinishing.
        idle(0);
        assertTrue(test.isFinishing());
        saved = summary(menu);
        // The totals add both blocks: 2 + 2 studied and 1 + 2 correct.
        assertEquals(4, saved.understandingStudyCount);
        assertEquals(3, saved.understandingCorrectCount);
    }

    @Test
    public void answerTypedWithoutDoneIsNotKeptAndConfirmOnlyShowsTheToast() {
        Intent menu = loadSet(101);
        FIBTest test = open(menu);
        type(test, 0, "seven", true);
        // false leaves the second blank typed but not committed, so Confirm treats it as
        // unanswered.
        type(test, 1, "bread", false);
        test.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Not all questions are answered.", ShadowToast.getTextOfLatestToast());
        assertEquals("--", marks(test.optionsList));

        // Done on the typed blank: the block is marked and saved once, and the next block follows
        test.optionsList.getChildAt(1).<EditText>findViewById(R.id.etAnswer).onEditorAction(EditorInfo.IME_ACTION_DONE);
        test.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> marks(test.optionsList).equals("OO"));
        SummaryRecord saved = summary(menu);
        assertEquals(2, saved.understandingStudyCount);
        assertEquals(2, saved.understandingCorrectCount);
        test.findViewById(R.id.btnConfirm).performClick(); // a second tap while the marks show does nothing
        idle(1500);
        assertTrue(test.scriptText.getText().toString().startsWith("Anna"));
        // The count is still 2 after 1500 ms, which shows the extra tap saved nothing.
        assertEquals(2, summary(menu).understandingStudyCount);
    }

    @Test
    public void refusedSaveAlertsAndGoesNoFurther() {
        Intent menu = loadSet(101);
        FIBTest test = open(menu);
        // The id is changed after the screen has loaded set 101, so only the save sees the unknown
        // id.
        ImageUtils.currentSetId = 999; // a set the server does not know: the save is refused
        type(test, 0, "seven", true);
        type(test, 1, "bread", true);
        test.findViewById(R.id.btnConfirm).performClick();
        dialog("Saving was unsuccessful. Please try again.");
        // After the refusal the screen is still on the first block, past the usual delay.
        idle(1500);
        assertTrue(test.scriptText.getText().toString().startsWith("Tom"));
    }

    @Test
    public void lastBlockWithoutBlanksEndsTheTestAfterTheOneBefore() {
        Intent menu = loadSet(101);
        // Only the second content's first block loses its blanks, so confirming the first block
        // leads straight to the finishing dialog.
        ImageUtils.setContents.get(1).fibs.get(0).questions.clear();
        FIBTest test = open(menu);
        type(test, 0, "seven", true);
        type(test, 1, "bread", true);
        test.findViewById(R.id.btnConfirm).performClick();
        dialog("You have finished the test");
    }

    @Test
    public void setWithoutBlocksSaysNoFibTest() {
        Intent menu = loadSet(101);
        // the set's contents as loaded, with their fill-in-blank blocks taken out
        for (Content content : ImageUtils.setContents) {
            content.fibs.clear();
        }
        FIBTest test = open(menu);
        // The negative button of that dialog closes the screen.
        dialog("No FIB test available").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(test.isFinishing());
    }

    static FIBTest open(Intent intent) {
        return open(intent, R.id.ibtnUnderstandingTest, FIBTest.class).get();
    }

    /**
     * The list is laid out first so that getChildAt finds the row. The done flag decides whether
     * the Done action is sent, and the second test shows that this action is what keeps the typed
     * text as the answer.
     */
    static void type(FIBTest test, int row, String text, boolean done) {
        shadowOf(test.optionsList).populateItems();
        EditText answer = test.optionsList.getChildAt(row).findViewById(R.id.etAnswer);
        answer.setText(text);
        if (done) {
            answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    }

    @Test
    public void aRowReusedForAnotherBlankShowsThatBlanksAnswer() {
        FIBTest test = open(loadSet(101));
        type(test, 0, "seven", true);
        // the list binds a row scrolled out of sight to another blank, then back
        View row = test.optionsList.getChildAt(0);
        EditText answer = row.findViewById(R.id.etAnswer);
        // Rebinding the recycled row to blank 1 clears the field, and rebinding it to blank 0
        // brings "seven" back, so answers are kept per blank rather than in the EditText.
        test.optionsAdapter.getView(1, row, test.optionsList);
        assertEquals("", answer.getText().toString());
        test.optionsAdapter.getView(0, row, test.optionsList);
        assertEquals("seven", answer.getText().toString());
    }
}
