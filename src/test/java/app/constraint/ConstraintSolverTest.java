package app.constraint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class ConstraintSolverTest {

    private static g_2 container(int width, int height, int flags) {
        g_2 container = new g_2();
        container.C(width);
        container.w(height);
        container.w0 = flags;
        return container;
    }

    private static f_2 child(g_2 parent, int width, int height) {
        f_2 widget = new f_2();
        widget.D = parent;
        widget.C(width);
        widget.w(height);
        parent.i0.add(widget);
        return widget;
    }

    private static void connect(e_2 from, e_2 to, int margin) {
        from.d = to;
        from.margin = margin;
    }

    private static void assertFrame(f_2 widget, int x, int y, int width, int height) {
        assertArrayEquals(new int[] {x, y, width, height},
                new int[] {widget.pos[0], widget.pos[1], widget.n(), widget.h()});
    }

    // a at the top left, b chained after a's right and bottom, c tied to the parent's right and bottom.
    private static f_2[] chainAndCorner(g_2 parent) {
        f_2 a = child(parent, 100, 50);
        connect(a.s, parent.s, 10);
        connect(a.t, parent.t, 20);
        f_2 b = child(parent, 60, 40);
        connect(b.s, a.u, 8);
        connect(b.t, a.v, 5);
        f_2 c = child(parent, 50, 30);
        connect(c.u, parent.u, 30);
        connect(c.v, parent.v, 10);
        return new f_2[] {a, b, c};
    }

    @Test
    public void splitsConnectedChildrenIntoGroupsAndPlacesEach() {
        g_2 parent = container(400, 300, 0x20);
        f_2[] w = chainAndCorner(parent);
        f_2 centered = child(parent, 100, 20);
        connect(centered.s, parent.s, 10);
        connect(centered.u, parent.u, 10);
        connect(centered.t, parent.t, 0);

        ConstraintSolver.layoutGroups(parent);

        assertTrue(parent.x0);
        assertEquals(3, parent.q0.size());
        assertSame(w[0].p, w[1].p);
        assertNotSame(w[0].p, w[2].p);
        assertArrayEquals(new int[] {178, 115}, w[0].p.c);
        assertFrame(w[0], 10, 20, 100, 50);
        assertFrame(w[1], 118, 75, 60, 40);
        // Placed from the far edges: 400 - 30 - 50 and 300 - 10 - 30
        assertFrame(w[2], 320, 260, 50, 30);
        // Bias 0.5 between margins: 10 + (380 - 100) / 2
        assertFrame(centered, 150, 0, 100, 20);
        assertEquals(118f, w[1].s.a.g, 0f);
        assertEquals(1, w[1].s.a.b_4);
    }

    @Test
    public void wrapContentSizesContainerToLargestGroupExtent() {
        g_2 parent = container(400, 300, 0x20);
        parent.y(2);
        parent.B(2);
        f_2[] w = chainAndCorner(parent);

        ConstraintSolver.layoutGroups(parent);

        // Groups measure 178 x 115 (a and b) and 80 x 40 (c)
        assertEquals(178, parent.n());
        assertEquals(115, parent.h());
        assertEquals(178, parent.u0);
        assertEquals(115, parent.v0);
        assertTrue(parent.r0 && parent.s0 && parent.t0);
        assertEquals(1, parent.i());
        assertEquals(1, parent.m());
        // Far-edge widgets are placed against the wrapped size
        assertFrame(w[2], 98, 75, 50, 30);

        g_2 wide = container(400, 300, 0x20);
        wide.y(2);
        chainAndCorner(wide);
        ConstraintSolver.layoutGroups(wide);
        assertEquals(178, wide.n());
        assertEquals(300, wide.h());
        assertTrue(wide.s0);
        assertFalse(wide.t0);
    }

    @Test
    public void fallsBackToSingleGroupOfAllChildren() {
        g_2 parent = container(400, 300, 0);
        f_2[] w = chainAndCorner(parent);
        parent.q0.add(new h_2(new ArrayList<>(), true));

        ConstraintSolver.layoutGroups(parent);

        assertEquals(1, parent.q0.size());
        assertEquals(parent.i0, parent.q0.get(0).a);
        assertFalse(parent.q0.get(0).b);
        assertFrame(w[1], 0, 0, 60, 40);
        assertEquals(0, w[1].s.a.b_4);

        // Under wrap sizing, a widget tied to nothing aborts the pass
        g_2 wrapped = container(400, 300, 0x20);
        wrapped.y(2);
        chainAndCorner(wrapped);
        child(wrapped, 10, 10);
        ConstraintSolver.layoutGroups(wrapped);
        assertEquals(1, wrapped.q0.size());
        assertEquals(wrapped.i0, wrapped.q0.get(0).a);
        assertFalse(wrapped.x0);
        assertEquals(400, wrapped.n());
    }
}
