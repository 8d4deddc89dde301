package app.constraint;

// A helper widget referencing other widgets.
public class j_2 extends f_2 {
    // Members, of which the first j0 are used
    public f_2[] i0 = new f_2[4];
    public int j0;
}
