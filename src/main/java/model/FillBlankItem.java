package model;

/**
 * One blank of a fill-in-blank block: the number shown and its result.
 */
public class FillBlankItem {
    public int value;
    public boolean answered;
    public boolean correct;
}
