package model;

import java.util.ArrayList;

/**
 * A reading, grammar or fill-in-blank question. contentCount is the one-based position of its
 * content in the set, which is also the page of the set's zip.
 */
public class Question {
    public int id;
    public int qno;
    public int studyId;
    public int type;
    public int timeLimit;
    public int passageId;
    public int contentId;
    public int contentCount;
    public String text;
    public String answer;
    public ArrayList<Option> options = new ArrayList<>();
}
