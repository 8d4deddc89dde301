package app.constraint;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// A group of widgets connected to each other.
public class ConstraintWidgetGroup {
    public final List<ConstraintWidget> widgets;
    // Whether the group pass can lay out every member
    public boolean supported;
    // Measured width and height
    public final int[] dimensions = new int[2];
    public final List<ConstraintWidget> startHorizontalWidgets = new ArrayList<>();
    public final List<ConstraintWidget> startVerticalWidgets = new ArrayList<>();
    // Widgets still to be placed horizontally and vertically by applyGroupPositions
    public final Set<ConstraintWidget> widgetsToSetHorizontal = new LinkedHashSet<>();
    public final Set<ConstraintWidget> widgetsToSetVertical = new LinkedHashSet<>();

    public ConstraintWidgetGroup(List<ConstraintWidget> widgets) {
        this.widgets = widgets;
    }

    public ConstraintWidgetGroup(List<ConstraintWidget> widgets, boolean supported) {
        this.widgets = widgets;
        this.supported = supported;
    }

    // Marks the widget to be placed on axis o.
    public void addWidgetToSet(ConstraintWidget widget, int o) {
        if (o == 0) {
            widgetsToSetHorizontal.add(widget);
        } else if (o == 1) {
            widgetsToSetVertical.add(widget);
        }
    }
}
