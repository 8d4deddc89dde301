package model;

/**
 * Third level of the category tree; its id is the id of the study set it opens.
 */
public class CardItem {
    public int id;
    public int pid;
    public String name;
    public String code;
    public int order;
}
