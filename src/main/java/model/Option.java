/*
 * Holds the text of one answer option; Question keeps a list of them.
 */
package model;

public class Option {
    public String text;

    public Option(String text) {
        this.text = text;
    }
}
