package app.callback;

/**
 * Receives the text of an option the learner has chosen.
 */
public interface AnswerCallback {
    void onWordSelected(String word);
}
