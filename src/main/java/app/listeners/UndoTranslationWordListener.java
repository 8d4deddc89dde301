package app.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.quarolor.cedarc.activities.tests.TranslationTest;

/**
 * Undoes the last chosen word in a translation test and rebuilds the answer text from the words
 * that remain.
 */
public class UndoTranslationWordListener implements View.OnClickListener {
    public final TranslationTest test;
    public final int count;

    public UndoTranslationWordListener(TranslationTest test, int count) {
        this.test = test;
        this.count = count;
    }

    @Override
    public void onClick(View v) {
        if (!test.chosenWords.isEmpty()) {
            // Only the first count grid cells are scanned, and the first child of each cell must
            // be a ToggleButton.
            for (int i = 0; i < count; i++) {
                ToggleButton temp = ((ToggleButton)((ViewGroup) test.optionsGrid.getChildAt(i))
                        .getChildAt(0));
                if (test.lastWord.equals(temp.getText().toString())) {
                    temp.setChecked(false);
                    temp.setClickable(true);
                    test.chosenWords.remove(test.chosenWords.size() - 1);
                    test.answerBuilder.delete(0, test.answerBuilder.length());
                    for (String word : test.chosenWords) {
                        // Test type 20 separates the words with " /"
                        if(test.testType == 20)
                            test.answerBuilder.append(word).append(" /");
                        else
                            test.answerBuilder.append(word).append(" ");
                    }
                    test.answerText.setText(test.answerBuilder);
                }
            }
            // Keeps lastWord on the new final word; when the list empties it keeps its old value,
            // which the check at the top never uses.
            if (!test.chosenWords.isEmpty())
                test.lastWord = test.chosenWords.get(test.chosenWords.size() - 1);
        }
    }
}
