package com.quarolor.cedarc.activities.tests;

import static com.quarolor.cedarc.activities.tests.ReadingTestTest.answer;
import static com.quarolor.cedarc.activities.tests.ReadingTestTest.icon;
import static com.quarolor.cedarc.activities.tests.ReadingTestTest.ok;
import static com.quarolor.cedarc.activities.tests.ReadingTestTest.reading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.quarolor.cedarc.AppTest;
import com.quarolor.cedarc.R;
import com.quarolor.cedarc.activities.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.data.ImageUtils;
import app.data.ProgressDialogHelper;
import model.SummaryRecord;

public class WAQTestTest extends AppTest {

    static void choose(WAQTest test, int tag) {
        ((RadioButton) test.answerGroup.findViewWithTag(tag)).performClick();
        test.confirmButton.performClick();
        waitFor(() -> !ProgressDialogHelper.progressDialog.isShowing());
    }

    @Test
    public void wrongAnswersAreAskedAgainUntilRight() {
        Intent menuIntent = loadSet(101);
        answer(reading(started(menu(menuIntent), R.id.ibtnReadingTest)), 1); // wrong: the answer is 2

        WAQTest test = Robolectric.buildActivity(WAQTest.class, started(menu(menuIntent), R.id.ibtnWAQ)).setup().get();
        waitFor(() -> test.questions != null);
        // both questions of the passage with the wrong answer
        assertEquals("1/2", test.indexText.getText().toString());
        assertEquals("When does Tom get up?", test.questionText.getText().toString());
        choose(test, 1);
        assertEquals(R.drawable.ceda_x_icon, icon(test.resultIcon));
        test.confirmButton.performClick();
        assertEquals("2/2", test.indexText.getText().toString());
        choose(test, 1); // right: saved and taken out
        assertEquals(R.drawable.ceda_o_icon, icon(test.resultIcon));
        test.confirmButton.performClick();
        assertEquals("1/1", test.indexText.getText().toString());
        assertEquals("When does Tom get up?", test.questionText.getText().toString());
        choose(test, 2);
        test.confirmButton.performClick();
        assertEquals(MenuActivity.class.getName(), ok(test, "Congratulations").getComponent().getClassName());

        MenuActivity menu = menu(menuIntent);
        SummaryRecord saved = menu.userSets.get(0);
        assertEquals(2, saved.waqStudyCount);
        assertEquals(2, saved.waqCorrectCount);
        assertFalse(menu.waqButton.isEnabled());
    }

    @Test
    public void timeoutMarksWrongAndARefusedSaveIsReported() {
        Intent menuIntent = loadSet(101);
        answer(reading(started(menu(menuIntent), R.id.ibtnReadingTest)), 1);
        WAQTest test = Robolectric.buildActivity(WAQTest.class, started(menu(menuIntent), R.id.ibtnWAQ)).setup().get();
        waitFor(() -> test.questions != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:00", test.timerText.getText().toString());
        assertEquals(R.drawable.ceda_x_icon, icon(test.resultIcon));
        test.confirmButton.performClick();
        assertEquals("2/2", test.indexText.getText().toString());

        ImageUtils.currentZoneIndex = 999; // a set the server does not have
        choose(test, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(dialog::isShowing);
        assertEquals("Saving was unsuccessful. Please try again.", shadowOf(dialog).getMessage().toString());
    }
}
