package app.constraint;

import java.util.ArrayList;
import java.util.List;

// A container widget holding children and the groups they are split into.
public class g_2 extends f_2 {
    // Children
    public final List<f_2> i0 = new ArrayList<>();
    // Groups of connected children
    public final List<h_2> q0 = new ArrayList<>();
    // Optimisation flags; bit 0x20 enables group layout
    public int w0;
    // Whether the general solve can be skipped
    public boolean x0;
    // Whether wrap sizing was done by the group pass: on any axis, horizontally, vertically
    public boolean r0;
    public boolean s0;
    public boolean t0;
    // Width and height found by wrap sizing
    public int u0;
    public int v0;
}
