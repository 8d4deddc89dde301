package model;

import java.util.ArrayList;

/**
 * One content of a study set: its passage, sentences and the questions of every test.
 */
public class Content {
    public int id;
    public int passageId;
    public String media;
    public ArrayList<Sentence> sentences = new ArrayList<>();
    public ArrayList<StudySentence> studySentences = new ArrayList<>();
    public ArrayList<Question> questions = new ArrayList<>();
    public ArrayList<Question> patterns = new ArrayList<>();
    public ArrayList<Question> qas = new ArrayList<>();
    public ArrayList<Grammar> grammars = new ArrayList<>();
    // fill-in-blank blocks, kept as Grammar
    public ArrayList<Grammar> fibs = new ArrayList<>();
}
