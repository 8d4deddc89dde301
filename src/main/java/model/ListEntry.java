package model;

import java.util.ArrayList;

/**
 * Second level of the category tree, holding the cards that open a study set.
 */
public class ListEntry {
    public int id;
    public int pid;
    public String name;
    public String code;
    public int order;
    public ArrayList<CardItem> cards = new ArrayList<>();
}
