package app.constraint;

// The resolution node of one anchor.
public class ResolutionAnchor extends ResolutionNode {
    public final ConstraintAnchor anchor;
    // The node this one follows, or null
    public ResolutionAnchor resolvedTarget;
    // Resolved position, as an offset from resolvedTarget when it is set
    public float resolvedOffset;
    // 0 unresolved, 1 resolved
    public int state;

    ResolutionAnchor(ConstraintAnchor anchor) {
        this.anchor = anchor;
    }
}
