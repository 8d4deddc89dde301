package app.constraint;

// An anchor on one side of a widget, optionally connected to an anchor of another widget.
public class ConstraintAnchor {

    public enum Type {
        LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER
    }

    // Resolution node
    public final ResolutionAnchor node;
    // Owning widget
    public final ConstraintWidget owner;
    // Which side of the owner this anchor is
    public final Type type;
    // Target anchor, null when unconnected
    public ConstraintAnchor target;
    // Gap to the target
    int margin;

    ConstraintAnchor(ConstraintWidget owner, Type type) {
        this.owner = owner;
        this.type = type;
        this.node = new ResolutionAnchor(this);
    }

    // Margin to the target; 0 when unconnected.
    public int getMargin() {
        return target == null ? 0 : margin;
    }
}
