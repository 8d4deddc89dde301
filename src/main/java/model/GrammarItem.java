package model;

/**
 * One grammar row: its point, the two texts in display order, and its result.
 */
public class GrammarItem {
    public int point;
    public String first;
    public String second;
    public boolean answered;
    public boolean correct;
}
