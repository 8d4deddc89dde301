package model;

import java.util.ArrayList;

/**
 * A grammar or fill-in-blank block: a script and its questions.
 */
public class Grammar {
    public int passageId;
    public String script;
    public ArrayList<Question> questions = new ArrayList<>();
}
