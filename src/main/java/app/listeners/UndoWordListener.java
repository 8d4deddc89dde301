package app.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.quarolor.cedarc.activities.tests.CompositionTest;

/**
 * Undoes the most recently chosen word in a composition test.
 */
public class UndoWordListener implements View.OnClickListener {
    public final CompositionTest test;
    public final int count;

    public UndoWordListener(CompositionTest test, int count) {
        this.test = test;
        this.count = count;
    }

    @Override
    public void onClick(View v) {
        if (!test.chosenWords.isEmpty()) {
            // Only the grid cells on screen (at most count) are scanned, so a word scrolled out of
            // sight is undone once it is back. The first child of each cell must be a ToggleButton.
            // The first checked cell that shows the last word is undone, so a word shown on two
            // cells frees only one.
            for (int j = 0; j < Math.min(count, test.optionsGrid.getChildCount()); j++) {
                ToggleButton temp = ((ToggleButton)((ViewGroup) test.optionsGrid.getChildAt(j)).getChildAt(0));
                if (temp.isChecked() && test.lastWord.equals(temp.getText().toString())){
                    temp.setChecked(false);
                    temp.setClickable(true);
                    test.chosenWords.remove(test.chosenWords.size() - 1);
                    // The answer is rebuilt from the remaining words, each followed by a space.
                    test.answerBuilder.delete(0, test.answerBuilder.length());
                    for (String word : test.chosenWords) {
                        test.answerBuilder.append(word).append(" ");
                    }
                    test.answerText.setText(test.answerBuilder);
                    break;
                }
            }
            // When the list empties, lastWord keeps its old value, which the check at the top
            // never uses.
            if (!test.chosenWords.isEmpty())
                test.lastWord = test.chosenWords.get(test.chosenWords.size() - 1);
        }
    }
}
