package app.constraint;

import java.util.ArrayList;
import java.util.List;

// A container widget holding children and the groups they are split into.
public class ConstraintWidgetContainer extends ConstraintWidget {
    public final List<ConstraintWidget> children = new ArrayList<>();
    // Groups of connected children
    public final List<ConstraintWidgetGroup> groups = new ArrayList<>();
    // Optimisation flags; bit 0x20 enables group layout
    public int optimizationLevel;
    // Whether the general solve can be skipped
    public boolean skipSolver;
    // Whether wrap sizing was done by the group pass: on any axis, horizontally, vertically
    public boolean groupsWrapOptimized;
    public boolean horizontalWrapOptimized;
    public boolean verticalWrapOptimized;
    // Width and height found by wrap sizing
    public int wrapFixedWidth;
    public int wrapFixedHeight;
}
