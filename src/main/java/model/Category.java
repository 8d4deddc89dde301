package model;

import java.util.ArrayList;

/**
 * Top level of the category tree: its list entries are the sets shown once it is chosen.
 */
public class Category {
    public int id;
    public int pid;
    public String name;
    public String code;
    public int order;
    public ArrayList<Category> children = new ArrayList<>();
    public ArrayList<ListEntry> sets = new ArrayList<>();
}
