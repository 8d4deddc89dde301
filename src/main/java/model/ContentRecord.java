package model;

/**
 * A content that holds wrongly answered questions.
 */
public class ContentRecord {
    public int id;
}
