package model;

/**
 * A study sentence whose translation is split into chunks with " / ".
 */
public class StudySentence {
    public int id;
    public String english;
    public String translation;
}
