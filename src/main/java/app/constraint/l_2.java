package app.constraint;

// The resolution node of one anchor.
public class l_2 extends n_2 {
    // The anchor this node belongs to
    public final e_2 c;
    // The node this one follows, or null
    public l_2 f_3;
    // Resolved position, as an offset from f_3 when f_3 is set
    public float g;
    // Resolution type: 0 unresolved, 1 resolved
    public int b_4;

    l_2(e_2 anchor) {
        this.c = anchor;
    }
}
