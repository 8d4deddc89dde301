package app.constraint;

// A widget: a frame per axis plus six anchors that tie it to its parent or to other widgets.
public class ConstraintWidget {
    public final ConstraintAnchor left = new ConstraintAnchor(this, ConstraintAnchor.Type.LEFT);
    public final ConstraintAnchor top = new ConstraintAnchor(this, ConstraintAnchor.Type.TOP);
    public final ConstraintAnchor right = new ConstraintAnchor(this, ConstraintAnchor.Type.RIGHT);
    public final ConstraintAnchor bottom = new ConstraintAnchor(this, ConstraintAnchor.Type.BOTTOM);
    public final ConstraintAnchor baseline = new ConstraintAnchor(this, ConstraintAnchor.Type.BASELINE);
    public final ConstraintAnchor center = new ConstraintAnchor(this, ConstraintAnchor.Type.CENTER);
    // Indices 0/1 horizontal start/end, 2/3 vertical start/end, then baseline and center
    public final ConstraintAnchor[] anchors = {left, right, top, bottom, baseline, center};
    // Parent widget
    public ConstraintWidget parent;
    // Group this widget belongs to
    public ConstraintWidgetGroup group;
    // Whether the group pass can measure and place this widget
    public boolean measurable;
    // Whether the widget has been measured by the group pass
    public boolean measured;
    // Whether the widget's group is handed to the general solver
    public boolean groupsToSolver;
    // Horizontal and vertical offsets from the far edge of the parent
    public int horizontalEndOffset;
    public int verticalEndOffset;
    // Distance from the top to the baseline
    public int baselineDistance;
    // Dimension ratio, 0 for none
    public float dimensionRatio;
    // Ratio side: 0 width from height, 1 height from width
    public int dimensionRatioSide;
    // Horizontal and vertical bias
    public float horizontalBias = 0.5f;
    public float verticalBias = 0.5f;
    // Position and length per axis (0 horizontal, 1 vertical)
    final int[] pos = new int[2];
    final int[] len = new int[2];
    // Dimension behaviour per axis: 1 fixed, 2 wrap content, 3 match constraint
    final int[] dim = {1, 1};

    public int getWidth() {
        return len[0];
    }

    public int getHeight() {
        return len[1];
    }

    public int getHorizontalBehaviour() {
        return dim[0];
    }

    public int getVerticalBehaviour() {
        return dim[1];
    }

    // Behaviour for orientation o
    public int getBehaviour(int o) {
        return dim[o];
    }

    // Length for orientation o
    public int getLength(int o) {
        return len[o];
    }

    // Sets the frame on axis o to run from start to end.
    public void setFrame(int start, int end, int o) {
        pos[o] = start;
        len[o] = end - start;
    }

    public void setWidth(int width) {
        len[0] = width;
    }

    public void setHeight(int height) {
        len[1] = height;
    }

    public void setHorizontalBehaviour(int behaviour) {
        dim[0] = behaviour;
    }

    public void setVerticalBehaviour(int behaviour) {
        dim[1] = behaviour;
    }

    public void resetResolutionNodes() {
        for (ConstraintAnchor anchor : anchors) {
            ResolutionAnchor node = anchor.node;
            node.dependents.clear();
            node.resolvedTarget = null;
            node.resolvedOffset = 0;
            node.state = 0;
        }
    }
}
