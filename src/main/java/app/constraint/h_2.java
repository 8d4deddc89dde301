package app.constraint;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// A group of widgets connected to each other.
public class h_2 {
    // Members
    public final List<f_2> a;
    // Whether the group pass can lay out every member
    public boolean b;
    // Measured width and height
    public final int[] c = new int[2];
    // Horizontal and vertical start widgets
    public final List<f_2> d = new ArrayList<>();
    public final List<f_2> e = new ArrayList<>();
    // Widgets still to be placed horizontally and vertically by applyGroupPositions
    public final Set<f_2> f_3 = new LinkedHashSet<>();
    public final Set<f_2> g = new LinkedHashSet<>();

    public h_2(List<f_2> widgets) {
        this.a = widgets;
    }

    public h_2(List<f_2> widgets, boolean supported) {
        this.a = widgets;
        this.b = supported;
    }

    // Marks the widget to be placed on axis o.
    public void a(f_2 widget, int o) {
        if (o == 0) {
            f_3.add(widget);
        } else if (o == 1) {
            g.add(widget);
        }
    }
}
