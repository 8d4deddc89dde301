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
        if (!test.selectedSentences.isEmpty()) {
            // Only the grid cells on screen (at most count) are scanned, so a word scrolled out of
            // sight is undone once it is back. The first child of each cell must be a ToggleButton.
            // The first checked cell that shows the last word is undone, so a word shown on two
            // cells frees only one.
            for (int i = 0; i < Math.min(count, test.gvSentences.getChildCount()); i++) {
                ToggleButton temp = ((ToggleButton)((ViewGroup) test.gvSentences.getChildAt(i))
                        .getChildAt(0));
                if (temp.isChecked() && test.lastSelectedWord.equals(temp.getText().toString())) {
                    temp.setChecked(false);
                    temp.setClickable(true);
                    test.selectedSentences.remove(test.selectedSentences.size() - 1);
                    test.sb.delete(0, test.sb.length());
                    for (String word : test.selectedSentences) {
                        // Test type 20 separates the words with " / "
                        if(test.testType == 20)
                            test.sb.append(word).append(" / ");
                        else
                            test.sb.append(word).append(" ");
                    }
                    test.txtAnswer.setText(test.sb);
                    break;
                }
            }
            // Keeps lastWord on the new final word; when the list empties it keeps its old value,
            // which the check at the top never uses.
            if (!test.selectedSentences.isEmpty())
                test.lastSelectedWord = test.selectedSentences.get(test.selectedSentences.size() - 1);
        }
    }
}
