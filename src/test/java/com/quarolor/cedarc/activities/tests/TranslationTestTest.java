/*
 * Drives the TranslationTest screen under Robolectric in its sentence and sight modes. Each
 * sentence's translation is split into pieces shown as toggles in gvSentences; tapped pieces build
 * txtAnswer, a tap on txtAnswer takes back the last piece, and Confirm shows the model once every
 * piece is used. The learner then marks the attempt right or wrong, and a right mark that saves
 * moves on to the next sentence. read first answers questions in ReadingTest, because the reading
 * study count decides which contents the screen lets through. tap, checked, text, alert and answer
 * are the helpers the tests share.
 */
package com.quarolor.cedarc.activities.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quarolor.cedarc.AppTest;
import com.quarolor.cedarc.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.data.ImageUtils;
import app.data.ProgressDialogHelper;

public class TranslationTestTest extends AppTest {

    @Test
    public void sentenceTranslationBuildsTheAnswerShowsTheModelAndSaves() {
        Intent menu = read(1);
        TranslationTest t = open(menu, R.id.ibtnSentenceTranslation, TranslationTest.class).get();
        assertEquals("1/4", text(t.txtIndex));
        assertEquals("Tom gets up at seven every day.", text(t.txtSentence));
        // This taps four pieces, and the tap on txtAnswer then takes back the last one, leaving
        // three.
        tap(t.gvSentences, "톰은", "매일", "일곱", "시에");
        t.txtAnswer.performClick();
        assertEquals("톰은 매일 일곱", text(t.txtAnswer));
        t.findViewById(R.id.ibtnConfirm).performClick(); // a piece is left: no model yet
        assertEquals(View.GONE, t.txtModelSentence.getVisibility());
        tap(t.gvSentences, "시에", "일어난다.");
        assertEquals("톰은 매일 일곱 시에 일어난다.", text(t.txtAnswer));
        t.findViewById(R.id.ibtnConfirm).performClick();
        assertEquals(View.VISIBLE, t.txtModelSentence.getVisibility());
        assertEquals("톰은 매일 일곱 시에 일어난다.", text(t.txtModelSentence));
        // Marking the sentence right saves it and moves on, so the study count becomes 1.
        t.findViewById(R.id.ibtnCorrect).performClick();
        waitFor(() -> text(t.txtIndex).equals("2/4"));
        assertEquals("He eats bread for breakfast.", text(t.txtSentence));
        assertEquals(1, menu(menu).userSets.get(0).sentenceStudyCount);
    }

    @Test
    public void sightTranslationUsesTheStudySentenceChunks() {
        Intent menu = read(1);
        TranslationTest t = open(menu, R.id.ibtnSightTranslation, TranslationTest.class).get();
        assertEquals("Tom gets up at seven every day.", text(t.txtSentence));
        // Sight mode offers the study sentence's chunks, and the answer joins them with " / ".
        tap(t.gvSentences, "톰은", "매일 일곱 시에", "일어난다.");
        assertEquals("톰은 / 매일 일곱 시에 / 일어난다.", text(t.txtAnswer));
        t.txtAnswer.performClick();
        // Taking back the last chunk leaves the separator that stood in front of it.
        assertEquals("톰은 / 매일 일곱 시에 /", text(t.txtAnswer));
        tap(t.gvSentences, "일어난다.");
        t.findViewById(R.id.ibtnConfirm).performClick();
        assertEquals("톰은 / 매일 일곱 시에 / 일어난다.", text(t.txtModelSentence));
        t.findViewById(R.id.ibtnCorrect).performClick();
        waitFor(() -> text(t.txtIndex).equals("2/4"));
        assertEquals(1, menu(menu).userSets.get(0).sightStudyCount);
    }

    @Test
    public void undoOfARepeatedPieceFreesOnlyTheLastOne() {
        Intent menu = read(1);
        // Gives the first sentence two equal pieces, so the test can check how undo handles a
        // repeated piece.
        ImageUtils.setContents.get(0).sentences.get(0).translation = "톰은 아주 아주 일찍 일어난다.";
        TranslationTest t = open(menu, R.id.ibtnSentenceTranslation, TranslationTest.class).get();
        tap(t.gvSentences, "톰은", "아주");
        // The undo frees only the repeated piece just tapped; the first piece stays checked and
        // cannot be tapped again.
        t.txtAnswer.performClick();
        assertEquals("톰은", text(t.txtAnswer));
        assertEquals(List.of("톰은"), checked(t.gvSentences));
        tap(t.gvSentences, "아주", "아주", "일찍", "일어난다.");
        t.findViewById(R.id.ibtnConfirm).performClick();
        assertEquals(View.VISIBLE, t.txtModelSentence.getVisibility());
        assertEquals("톰은 아주 아주 일찍 일어난다.", text(t.txtAnswer));
    }

    @Test
    public void wrongShowsTheSentenceAgainAndContentTwoNeedsMoreReading() {
        TranslationTest t = open(read(1), R.id.ibtnSentenceTranslation, TranslationTest.class).get();
        // A wrong mark closes the dialog, keeps sentence 1 and clears the answer.
        answer(t, R.id.ibtnWrong);
        waitFor(() -> t.llDialog.getVisibility() == View.GONE);
        assertEquals("1/4", text(t.txtIndex));
        assertEquals("", text(t.txtAnswer));
        answer(t, R.id.ibtnCorrect);
        waitFor(() -> text(t.txtIndex).equals("2/4"));
        answer(t, R.id.ibtnCorrect); // sentence 3 is of content 2, one reading answer allows content 1
        assertEquals("Take more tests: Answer more reading questions before going on.", alert());
        // The refused move leaves the index at 2/4, and the alert's negative button closes the
        // screen.
        assertEquals("2/4", text(t.txtIndex));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(t::isFinishing);
    }

    @Test
    public void lastSentenceBringsTheFinishAlert() {
        Intent menu = read(2);
        TranslationTest t = open(menu, R.id.ibtnSentenceTranslation, TranslationTest.class).get();
        // With two reading answers both contents are open, so each right mark moves one sentence
        // on: 2/4, 3/4, 4/4.
        for (String next : new String[]{"2/4", "3/4", "4/4"}) {
            answer(t, R.id.ibtnCorrect);
            waitFor(() -> text(t.txtIndex).equals(next));
        }
        // The fourth right mark ends the test, and all four marks have been saved.
        answer(t, R.id.ibtnCorrect);
        assertEquals("Congratulations: You have finished the test.", alert());
        assertEquals(4, menu(menu).userSets.get(0).sentenceStudyCount);
    }

    @Test
    public void aSecondTapOfTheMarkIsNotTaken() {
        Intent menu = read(2);
        TranslationTest t = open(menu, R.id.ibtnSentenceTranslation, TranslationTest.class).get();
        answer(t, R.id.ibtnCorrect);
        t.findViewById(R.id.ibtnCorrect).performClick(); // tapped twice quickly
        t.findViewById(R.id.ibtnConfirm).performClick(); // nor does confirm bring the marks back
        t.findViewById(R.id.ibtnCorrect).performClick();
        waitFor(() -> !text(t.txtIndex).equals("1/4"));
        menu(menu); // the saves run in turn: any second one has ended by now
        // Three taps of the right mark and a confirm move the index on by only one.
        assertEquals("2/4", text(t.txtIndex));
    }

    @Test
    public void refusedSaveAlertsAndKeepsTheSentence() {
        TranslationTest t = open(read(1), R.id.ibtnSentenceTranslation, TranslationTest.class).get();
        // The id is changed after the screen has loaded, so only the save meets the unknown id.
        ImageUtils.currentSetId = 999;
        answer(t, R.id.ibtnCorrect);
        assertEquals("Sentence translation: Saving was unsuccessful. Please try again.", alert());
        assertEquals("1/4", text(t.txtIndex));
        assertEquals(View.VISIBLE, t.llDialog.getVisibility());
        assertEquals(View.VISIBLE, t.markGroup.getVisibility()); // to mark it again
    }

    /**
     * Set 101 (4 sentences, 2 per content) after its first n reading questions are answered in
     * ReadingTest, whose saves make the summary's reading study count n (content k needs k).
     */
    public static Intent read(int n) {
        Intent menu = loadSet(101);
        ReadingTest r = open(menu, R.id.ibtnReadingTest, ReadingTest.class).get();
        // Each pass picks the first option whatever it is, confirms, waits for the save, and
        // confirms again to reach the next question.
        for (int i = 0; i < n; i++) {
            ((RadioButton) r.optionsGroup.getChildAt(0)).performClick();
            r.confirmButton.performClick();
            waitFor(() -> !ProgressDialogHelper.progressDialog.isShowing());
            r.confirmButton.performClick();
        }
        return menu;
    }

    /** Lays the options out and taps, for each text in order, the first unchecked toggle showing it. */
    public static void tap(GridView grid, String... texts) {
        // Lays out the grid so its children can be reached; each child is a ViewGroup whose first
        // view is the toggle.
        shadowOf(grid).populateItems();
        for (String text : texts)
            for (int i = 0; i < grid.getChildCount(); i++) {
                ToggleButton option = (ToggleButton) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
                // Skipping checked toggles makes repeated texts land on separate toggles, and a
                // text with no unchecked match is passed over without an error.
                if (!option.isChecked() && option.getText().toString().equals(text)) {
                    option.performClick();
                    break;
                }
            }
    }

    /** The texts of the checked toggles, in grid order; a checked toggle takes no more taps. */
    public static List<String> checked(GridView grid) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ToggleButton option = (ToggleButton) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            // A toggle must be clickable exactly when it is unchecked, so a used piece cannot be
            // tapped twice.
            assertEquals(!option.isChecked(), option.isClickable());
            if (option.isChecked()) texts.add(option.getText().toString());
        }
        return texts;
    }

    public static String text(TextView view) {
        // Trimming lets the tests ignore spaces around the shown text.
        return view.getText().toString().trim();
    }

    /** Waits for an alert other than the progress dialog; returns its title and message. */
    public static String alert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The tests compare this joined "title: message" string.
        return alert.getTitle() + ": " + alert.getMessage();
    }

    /** Uses every piece, confirms and marks the attempt with the button given. */
    static void answer(TranslationTest t, int mark) {
        // Tapping every text in randomSentences, in that order, uses every piece, repeated ones
        // included, so that Confirm can show the model.
        tap(t.gvSentences, t.randomSentences.toArray(new String[0]));
        t.findViewById(R.id.ibtnConfirm).performClick();
        t.findViewById(mark).performClick();
    }
}
