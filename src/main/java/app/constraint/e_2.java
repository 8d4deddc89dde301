package app.constraint;

// An anchor on one side of a widget, optionally connected to an anchor of another widget.
public class e_2 {

    public enum a_2 {
        LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER
    }

    // Resolution node
    public final l_2 a;
    // Owning widget
    public final f_2 b;
    // Which side of the owner this anchor is
    public final a_2 c;
    // Target anchor, null when unconnected
    public e_2 d;
    // Gap to the target
    int margin;

    e_2(f_2 owner, a_2 type) {
        this.b = owner;
        this.c = type;
        this.a = new l_2(this);
    }

    // Margin to the target; 0 when unconnected.
    public int b() {
        return d == null ? 0 : margin;
    }
}
