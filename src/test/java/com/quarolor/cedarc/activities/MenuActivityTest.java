/*
 * Checks the menu of set 101: its title path, which screen each button starts and with which
 * extras, and how saved progress sets each button's image and whether it is enabled. Progress is
 * posted to the study server before the set is loaded, so the menu's summary reflects it. One
 * helper posts that form, and another compares a button's background with a drawable. Further
 * tests cover the restudy dialog on a finished test, clearing progress on yes, resuming a test
 * where it was left, and the back and menu buttons.
 */
package com.quarolor.cedarc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quarolor.cedarc.AppTest;
import com.quarolor.cedarc.R;
import com.quarolor.cedarc.activities.tests.CompositionTest;
import com.quarolor.cedarc.activities.tests.FIBTest;
import com.quarolor.cedarc.activities.tests.GrammarTest;
import com.quarolor.cedarc.activities.tests.ReadingTest;
import com.quarolor.cedarc.activities.tests.ReadingTestTest;
import com.quarolor.cedarc.activities.tests.TranslationTest;
import com.quarolor.cedarc.activities.tests.WAQTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MenuActivityTest extends AppTest {

    /** Saves a learner's earlier work on set 101, as the tests post it. */
    public static void saved(String endpoint, String form) throws Exception {
        // Each post is form-encoded with UID 7 and SID 101 put in front, and the server must
        // answer 1; any other body fails the test before the menu is loaded.
        HttpURLConnection post = (HttpURLConnection) new URL("https://www.study-server.example/RC/" + endpoint).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("UID=7&SID=101&" + form).getBytes(StandardCharsets.UTF_8));
        assertEquals("1", new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
    }

    public static boolean shows(View button, int drawable) {
        // Backgrounds are compared by constant state, which drawables loaded from the same
        // resource share, rather than by object identity.
        return button.getBackground().getConstantState() == button.getContext().getDrawable(drawable).getConstantState();
    }

    @Test
    public void showsThePathAndStartsEachTestWithTheSummaryCounts() {
        // loadSet goes through the main screen to the menu intent, and menu returns only once the
        // summary has loaded.
        MenuActivity menu = menu(loadSet(101));
        assertEquals("Reading Basics > Unit 1: Everyday Life > Morning Routine", menu.titleView.getText().toString().trim());
        assertEquals(View.VISIBLE, menu.contentGroup.getVisibility());
        // The summary counts four reading questions, which the reading, grammar and sight
        // translation intents pass on as testCount.
        assertEquals(4, menu.userSets.get(0).readingTestCount);

        Intent reading = started(menu, R.id.ibtnReadingTest);
        assertEquals(ReadingTest.class.getName(), reading.getComponent().getClassName());
        // Each button sends its own type extra: 2 for reading, 13 for fill-in-the-blanks, 20 for
        // sight translation, and 7 and 8 for middle and high composition.
        assertEquals(2, reading.getIntExtra("type", 0));
        assertEquals(4, reading.getIntExtra("testCount", 0));
        Intent grammar = started(menu, R.id.ibtnGrammarTest);
        assertEquals(GrammarTest.class.getName(), grammar.getComponent().getClassName());
        assertEquals(4, grammar.getIntExtra("testCount", 0));
        Intent fib = started(menu, R.id.ibtnUnderstandingTest);
        assertEquals(FIBTest.class.getName(), fib.getComponent().getClassName());
        assertEquals(13, fib.getIntExtra("type", 0));
        Intent sight = started(menu, R.id.ibtnSightTranslation);
        assertEquals(TranslationTest.class.getName(), sight.getComponent().getClassName());
        assertEquals(20, sight.getIntExtra("type", 0));
        assertEquals(4, sight.getIntExtra("testCount", 0));
        assertEquals(7, started(menu, R.id.ibtnCompositionM).getIntExtra("type", 0));
        Intent high = started(menu, R.id.ibtnCompositionH);
        assertEquals(CompositionTest.class.getName(), high.getComponent().getClassName());
        assertEquals(8, high.getIntExtra("type", 0));

        // Before any reading, translation, low composition, wrong answers and review are closed.
        assertFalse(menu.sentenceButton.isEnabled());
        assertFalse(menu.compositionLowButton.isEnabled());
        assertFalse(menu.waqButton.isEnabled());
        assertFalse(menu.reviewButton.isEnabled());
        // A reading test that has not been started shows the study image.
        assertTrue(shows(menu.readingButton, R.drawable.ceda_study_button));
    }

    @Test
    public void savedProgressSetsEachButtonsState() throws Exception {
        // Reading progress for content 10100 with four of four studied and three correct; the
        // wrong answer left over is what enables the wrong-answers button.
        saved("updateusertestquestions.php", "CID=10100&TYP=2&SCnt=4&CorCnt=3&TestStudyCnt=4&Data=10111%7C1%7CX");
        // The STUDY 12 row gives the grammar button its counts of 2 and 2, and STUDY 13 with four
        // of four correct marks fill-in-the-blanks as finished.
        saved("updateuserfib.php", "CID=1&STUDY=12&StudyCnt=2&CorCnt=2");
        saved("updateuserfib.php", "CID=1&STUDY=13&StudyCnt=4&CorCnt=4");
        for (int sentence : new int[]{10101, 10102}) {
            // Two sentence translations of type 5 are saved, which the sentence button passes on
            // as indexStudyCount 2.
            saved("updateusersentences.php", "CID=1&TYP=5&Point=1&SenID=" + sentence);
        }
        MenuActivity menu = menu(loadSet(101));
        // reading finished with a wrong answer to replay: done
        assertTrue(shows(menu.readingButton, R.drawable.ceda_done_button));
        assertFalse(menu.readingButton.isEnabled());
        // A wrong answer left in reading enables the wrong-answers button, whose intent carries
        // type 17 and a testCount of 2.
        assertTrue(menu.waqButton.isEnabled());
        assertTrue(shows(menu.grammarButton, R.drawable.ceda_study_learning_button));
        assertTrue(shows(menu.understandingButton, R.drawable.ceda_restudy_button));
        assertTrue(shows(menu.sentenceButton, R.drawable.ceda_study_learning_button));
        // With reading done, low composition opens, and its TestStudyCount of 4 comes from the
        // saved reading row.
        assertTrue(menu.compositionLowButton.isEnabled());
        assertFalse(menu.reviewButton.isEnabled());

        Intent grammar = started(menu, R.id.ibtnGrammarTest);
        assertEquals(2, grammar.getIntExtra("indexStudyCount", 0));
        assertEquals(2, grammar.getIntExtra("correctCount", 0));
        Intent low = started(menu, R.id.ibtnCompositionL);
        assertEquals(CompositionTest.class.getName(), low.getComponent().getClassName());
        assertEquals(6, low.getIntExtra("type", 0));
        assertEquals(4, low.getIntExtra("TestStudyCount", 0));
        Intent wrong = started(menu, R.id.ibtnWAQ);
        assertEquals(WAQTest.class.getName(), wrong.getComponent().getClassName());
        assertEquals(17, wrong.getIntExtra("type", 0));
        assertEquals(2, wrong.getIntExtra("testCount", 0));
        Intent sentences = started(menu, R.id.ibtnSentenceTranslation);
        assertEquals(TranslationTest.class.getName(), sentences.getComponent().getClassName());
        assertEquals(5, sentences.getIntExtra("type", 0));
        assertEquals(2, sentences.getIntExtra("indexStudyCount", 0));
        // the fill-in-the-blanks are finished, so that button asks to restudy first
        menu.findViewById(R.id.ibtnUnderstandingTest).performClick();
        // A finished test asks through the restudy dialog first and starts nothing until that
        // dialog is answered.
        assertEquals(menu.getString(R.string.restudy_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aFinishedTestIsClearedOnYesStartedAfreshAndReopenedWhereLeft() throws Exception {
        // This time all four answers are right, so reading shows the restudy image instead of the
        // done one, and review opens.
        saved("updateusertestquestions.php", "CID=10100&TYP=2&SCnt=4&CorCnt=4&TestStudyCnt=4&Data=10111%7C2%7CO");
        MenuActivity menu = menu(loadSet(101));
        assertTrue(shows(menu.readingButton, R.drawable.ceda_restudy_button));
        Intent review = started(menu, R.id.ibtnReview);
        assertEquals(ReadingTest.class.getName(), review.getComponent().getClassName());
        // Review runs in the reading test screen with type 18.
        assertEquals(18, review.getIntExtra("type", 0));

        menu.findViewById(R.id.ibtnReadingTest).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.restudy_warning), shadowOf(ask).getMessage());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());

        // Yes clears the saved reading progress before the test starts, so the new intent carries
        // indexStudyCount 0 and the summary's readingStudyCount drops to 0; the start is awaited
        // because that work runs in the background.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] reading = new Intent[1];
        waitFor(() -> (reading[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(ReadingTest.class.getName(), reading[0].getComponent().getClassName());
        assertEquals(2, reading[0].getIntExtra("type", 0));
        assertEquals(0, reading[0].getIntExtra("indexStudyCount", -1));
        assertEquals(0, menu.userSets.get(0).readingStudyCount);

        // one answer, back to the menu: the reading test reopens where it was left, with no dialog
        ReadingTest test = ReadingTestTest.reading(reading[0]);
        ReadingTestTest.answer(test, 2);
        test.findViewById(R.id.ibtnBack).performClick();
        // onResume reloads the summary, so the menu is awaited until its loading bar hides before
        // the button state is read.
        menu.onResume();
        waitFor(() -> menu.loadingBar.getVisibility() == View.GONE);
        assertTrue(shows(menu.readingButton, R.drawable.ceda_study_learning_button));
        Intent again = started(menu, R.id.ibtnReadingTest);
        assertNotNull("the restudy dialog came up again", again);
        // The one saved answer leaves reading in progress, so the tap starts it straight away at
        // index 1.
        assertEquals(1, again.getIntExtra("indexStudyCount", 0));
    }

    @Test
    public void backLeavesAndMenuOpensTheMainScreen() {
        MenuActivity menu = menu(loadSet(101));
        Intent main = started(menu, R.id.ibtnMenu);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Back finishes the menu once the main looper has run the posted work.
        menu.findViewById(R.id.ibtnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }
}
