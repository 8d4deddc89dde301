/*
 * Tests the composition screens of set 101 in their low, middle and high forms. Words are tapped
 * in a grid of options to build an answer, a tap on the answer undoes a word, and confirm checks
 * the whole sentence; a right answer is saved and moves on to the next of four sentences. The
 * helpers from TranslationTestTest load the set after reading answers, tap words and read texts
 * and alerts, while compose here taps a whole sentence and confirms. Further cases cover repeated
 * words, words scrolled out of sight, bracketed words in the middle form, red marks for wrong
 * words, guests, a refused save and reused grid cells.
 */
package com.quarolor.cedarc.activities.tests;

import static com.quarolor.cedarc.activities.tests.TranslationTestTest.alert;
import static com.quarolor.cedarc.activities.tests.TranslationTestTest.checked;
import static com.quarolor.cedarc.activities.tests.TranslationTestTest.read;
import static com.quarolor.cedarc.activities.tests.TranslationTestTest.tap;
import static com.quarolor.cedarc.activities.tests.TranslationTestTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.quarolor.cedarc.AppTest;
import com.quarolor.cedarc.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapter.OptionAdapter;
import app.data.ImageUtils;
import app.data.SharedPreferenceValues;

public class CompositionTestTest extends AppTest {

    @Test
    public void lowCompositionShowsTheSentenceAndSavesARightOne() {
        // read(1) gives the menu intent after one reading answer, which opens only the sentences
        // of content 1, as the third sentence later shows.
        Intent menu = read(1);
        CompositionTest c = open(menu, R.id.ibtnCompositionL, CompositionTest.class).get();
        assertEquals("1/4", text(c.indexText));
        assertEquals("Tom gets up at seven every day.", text(c.guideText));
        tap(c.optionsGrid, "Tom", "gets", "up", "at", "seven", "every");
        // Tapping the answer removes the last chosen word, so six taps and one undo leave five
        // words.
        c.answerText.performClick();
        assertEquals("Tom gets up at seven", text(c.answerText));
        c.findViewById(R.id.ibtnConfirm).performClick(); // words left: nothing happens
        assertEquals(View.GONE, c.dialogLayout.getVisibility());
        compose(c, "every day.");
        waitFor(() -> text(c.indexText).equals("2/4"));
        assertEquals("He eats bread for breakfast.", text(c.guideText));
        // The right answer was saved, so the summary's low composition count is 1.
        assertEquals(1, menu(menu).userSets.get(0).compositionLowStudyCount);
        compose(c, "He eats bread for breakfast."); // sentence 3 is of content 2, one reading answer allows content 1
        assertEquals("Take more tests: Answer more reading questions before going on.", alert());
    }

    @Test
    public void undoOfARepeatedWordFreesOnlyTheLastOne() {
        Intent menu = read(1);
        // The first sentence is edited in place before the screen opens, so its word options come
        // from this text.
        ImageUtils.setContents.get(0).sentences.get(0).english = "She put the cup on the table.";
        CompositionTest c = open(menu, R.id.ibtnCompositionL, CompositionTest.class).get();
        tap(c.optionsGrid, "She", "put", "the");
        c.answerText.performClick();
        // Undo unchecks only the one "the" that was tapped, so the checked words are She and put,
        // and both copies of "the" are still free for the sentence.
        assertEquals("She put", text(c.answerText));
        assertEquals(Set.of("She", "put"), new HashSet<>(checked(c.optionsGrid)));
        compose(c, "the cup on the table.");
        waitFor(() -> text(c.indexText).equals("2/4"));
    }

    @Test
    public void undoOfAWordScrolledOutOfSightWaitsUntilItIsBack() {
        Intent menu = read(1);
        StringBuilder sentence = new StringBuilder("w0");
        // Forty words overflow the grid, so scrolling to item 39 takes the first word's cell out
        // of sight.
        for (int i = 1; i < 40; i++) sentence.append(" w").append(i); // more words than the grid shows
        ImageUtils.setContents.get(0).sentences.get(0).english = sentence.toString();
        CompositionTest c = open(menu, R.id.ibtnCompositionL, CompositionTest.class).get();
        String first = ((OptionAdapter) c.optionsGrid.getAdapter()).options.get(0);
        tap(c.optionsGrid, first);
        c.optionsGrid.setSelection(39);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With the chosen word's cell out of sight, the undo tap leaves chosenWords unchanged;
        // once the grid is back at item 0, the same tap frees the word.
        c.answerText.performClick();
        assertEquals(List.of(first), c.chosenWords);
        c.optionsGrid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        c.answerText.performClick();
        assertTrue(c.chosenWords.isEmpty() && checked(c.optionsGrid).isEmpty());
    }

    @Test
    public void midCompositionBlanksHalfTheWords() {
        ActivityController<CompositionTest> c = open(read(1), R.id.ibtnCompositionM, CompositionTest.class);
        String[] words = "Tom gets up at seven every day.".split(" ");
        for (int i = 0; i < 5; i++) { // blanks are drawn anew, up to half the words, each time the screen shows
            String[] guide = text(c.get().guideText).split(" ");
            int blanks = 0;
            for (int w = 0; w < words.length; w++) {
                if (guide[w].equals("___")) blanks++;
                else assertEquals(words[w], guide[w]);
            }
            // There is at least one blank and at most half the words, 7 / 2 = 3 for this
            // seven-word sentence, and every word that is not blanked stays in its place.
            assertTrue(blanks >= 1 && blanks <= words.length / 2);
            // Pausing and resuming shows the screen again, which draws a new set of blanks.
            c.pause().resume();
        }
    }

    @Test
    public void midCompositionBlanksAWordWithBracketsAsPlainText() {
        Intent menu = read(1);
        ImageUtils.setContents.get(0).sentences.get(0).english = "(Five dollars).";
        CompositionTest c = open(menu, R.id.ibtnCompositionM, CompositionTest.class).get();
        String guide = text(c.guideText).trim();
        // Brackets are kept as plain text: either word may be blanked, and the other keeps its
        // bracket.
        assertTrue(guide, guide.equals("___ dollars).") || guide.equals("(Five ___"));
        compose(c, "(Five dollars).");
        waitFor(() -> text(c.indexText).equals("2/4"));
    }

    @Test
    public void highCompositionMarksWrongWordsRedAndShowsTheSentenceAgain() {
        CompositionTest c = open(read(1), R.id.ibtnCompositionH, CompositionTest.class).get();
        assertEquals("No guide: compose the sentence yourself.", text(c.guideText));
        // Swapping seven and every puts both out of place, so exactly these two words are spanned
        // red, in order.
        compose(c, "Tom gets up at every seven day.");
        Spanned answer = (Spanned) c.answerText.getText();
        assertEquals("Tom gets up at every seven day.", answer.toString().trim());
        List<String> red = new ArrayList<>();
        for (ForegroundColorSpan span : answer.getSpans(0, answer.length(), ForegroundColorSpan.class)) {
            assertEquals(Color.RED, span.getForegroundColor());
            red.add(answer.subSequence(answer.getSpanStart(span), answer.getSpanEnd(span)).toString());
        }
        assertEquals(List.of("every", "seven"), red);
        // After the mark clears, the same sentence is shown again with an empty answer.
        waitFor(() -> c.dialogLayout.getVisibility() == View.GONE);
        assertEquals("1/4", text(c.indexText));
        assertEquals("", text(c.answerText));
    }

    @Test
    public void guestMovesOnWithoutSavingAndFinishesAfterTheLast() {
        Intent menu = loadSet(101);
        // Setting userType to 0 after loading makes the learner a guest, whose answers are not
        // saved.
        SharedPreferenceValues.userType = 0;
        CompositionTest c = open(menu, R.id.ibtnCompositionL, CompositionTest.class).get();
        for (String next : new String[]{"2/4", "3/4", "4/4"}) {
            compose(c, String.join(" ", c.words));
            // Two seconds of looper time lets the mark clear before the next sentence is shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertEquals(next, text(c.indexText));
        }
        compose(c, String.join(" ", c.words));
        c.findViewById(R.id.ibtnConfirm).performClick(); // a second tap while the mark shows does nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("Congratulations: You have finished the test.", alert());
        // No save took place, so the summary's low composition count stays 0.
        assertEquals(0, menu(menu).userSets.get(0).compositionLowStudyCount);
    }

    @Test
    public void refusedSaveAlertsAndKeepsTheResult() {
        CompositionTest c = open(read(1), R.id.ibtnCompositionL, CompositionTest.class).get();
        // Set id 999 makes the server refuse the save, so the screen keeps the sentence and its
        // mark.
        ImageUtils.currentSetId = 999;
        compose(c, "Tom gets up at seven every day.");
        assertEquals("Composition: Saving was unsuccessful. Please try again.", alert());
        assertEquals("1/4", text(c.indexText));
        assertEquals(View.VISIBLE, c.dialogLayout.getVisibility());
    }

    /** Taps the words of the sentence in order and confirms. */
    static void compose(CompositionTest c, String sentence) {
        tap(c.optionsGrid, sentence.split(" "));
        c.findViewById(R.id.ibtnConfirm).performClick();
    }

    @Test
    public void aButtonReusedForAnotherWordShowsThatWordsState() {
        CompositionTest c = open(read(1), R.id.ibtnCompositionL, CompositionTest.class).get();
        // populateItems lays out the grid so that its first cell exists as a child view.
        shadowOf(c.optionsGrid).populateItems();
        View cell = c.optionsGrid.getChildAt(0);
        ToggleButton word = (ToggleButton) ((ViewGroup) cell).getChildAt(0);
        tap(c.optionsGrid, word.getText().toString());
        // the grid binds the chosen word's cell, scrolled out of sight, to another word, then back
        OptionAdapter options = (OptionAdapter) c.optionsGrid.getAdapter();
        // Binding position 1 into the same cell must clear the chosen state; binding 0 back
        // restores it, and the chosen list still holds one word.
        options.getView(1, cell, c.optionsGrid);
        assertTrue(!word.isChecked() && word.isClickable());
        options.getView(0, cell, c.optionsGrid);
        assertTrue(word.isChecked() && !word.isClickable());
        assertEquals(1, c.chosenWords.size());
    }
}
