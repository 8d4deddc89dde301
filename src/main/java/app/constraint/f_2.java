package app.constraint;

// A widget: a frame per axis plus six anchors that tie it to its parent or to other widgets.
public class f_2 {
    public final e_2 s = new e_2(this, e_2.a_2.LEFT);
    public final e_2 t = new e_2(this, e_2.a_2.TOP);
    public final e_2 u = new e_2(this, e_2.a_2.RIGHT);
    public final e_2 v = new e_2(this, e_2.a_2.BOTTOM);
    public final e_2 w = new e_2(this, e_2.a_2.BASELINE);
    public final e_2 z = new e_2(this, e_2.a_2.CENTER);
    // Indices 0/1 horizontal start/end, 2/3 vertical start/end, then baseline and center
    public final e_2[] A = {s, u, t, v, w, z};
    // Parent widget
    public f_2 D;
    // Group this widget belongs to
    public h_2 p;
    // Whether the group pass can measure and place this widget
    public boolean a0;
    // Whether the widget has been measured by the group pass
    public boolean b0;
    // Whether the widget's group is handed to the general solver
    public boolean c0;
    // Horizontal and vertical offsets from the far edge of the parent
    public int K;
    public int L;
    // Distance from the top to the baseline
    public int Q;
    // Dimension ratio, 0 for none
    public float G;
    // Ratio side: 0 width from height, 1 height from width
    public int H;
    // Horizontal and vertical bias
    public float V = 0.5f;
    public float W = 0.5f;
    // Position and length per axis (0 horizontal, 1 vertical)
    final int[] pos = new int[2];
    final int[] len = new int[2];
    // Dimension behaviour per axis: 1 fixed, 2 wrap content, 3 match constraint
    final int[] dim = {1, 1};

    // Width
    public int n() {
        return len[0];
    }

    // Height
    public int h() {
        return len[1];
    }

    // Horizontal behaviour
    public int i() {
        return dim[0];
    }

    // Vertical behaviour
    public int m() {
        return dim[1];
    }

    // Behaviour for orientation o
    public int g(int o) {
        return dim[o];
    }

    // Length for orientation o
    public int j(int o) {
        return len[o];
    }

    // Sets the frame on axis o to run from start to end.
    public void v(int start, int end, int o) {
        pos[o] = start;
        len[o] = end - start;
    }

    // Sets the width.
    public void C(int width) {
        len[0] = width;
    }

    // Sets the height.
    public void w(int height) {
        len[1] = height;
    }

    // Sets the horizontal behaviour.
    public void y(int behaviour) {
        dim[0] = behaviour;
    }

    // Sets the vertical behaviour.
    public void B(int behaviour) {
        dim[1] = behaviour;
    }

    // Resets the resolution nodes of all anchors.
    public void s() {
        for (e_2 anchor : A) {
            l_2 node = anchor.a;
            node.a.clear();
            node.f_3 = null;
            node.g = 0;
            node.b_4 = 0;
        }
    }
}
