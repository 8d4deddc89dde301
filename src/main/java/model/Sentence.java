package model;

/**
 * A sentence of a content with its translation and the learner's result on it.
 */
public class Sentence {
    public int id;
    public int audioStart;
    public int audioEnd;
    public int passageId;
    public int contentCount;
    public String english;
    public String translation;
    public int result;
    public int wrongCount;
}
