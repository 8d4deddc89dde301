/*
 * Checks ConstraintSolver.layoutGroups on containers built by hand: helpers make a container with
 * a size and optimisation flags, add children of fixed sizes, and connect anchors by setting
 * target and margin directly. With flag 0x20 the tests expect connected children to share a group,
 * and each group to be measured and placed without the general solve. They also expect
 * wrap-content axes to take the largest group extent. Without the flag, or when a wrap-sized
 * container has an unconnected child, they expect one group holding all children.
 */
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

    private static ConstraintWidgetContainer container(int width, int height, int flags) {
        ConstraintWidgetContainer container = new ConstraintWidgetContainer();
        container.setWidth(width);
        container.setHeight(height);
        container.optimizationLevel = flags;
        return container;
    }

    private static ConstraintWidget child(ConstraintWidgetContainer parent, int width, int height) {
        ConstraintWidget widget = new ConstraintWidget();
        widget.parent = parent;
        widget.setWidth(width);
        widget.setHeight(height);
        parent.children.add(widget);
        return widget;
    }

    private static void connect(ConstraintAnchor from, ConstraintAnchor to, int margin) {
        // Only from is connected; the target anchor gets no link back.
        from.target = to;
        from.margin = margin;
    }

    private static void assertFrame(ConstraintWidget widget, int x, int y, int width, int height) {
        // Compares all four values in one array, so a failure shows the whole frame.
        assertArrayEquals(new int[] {x, y, width, height},
                new int[] {widget.pos[0], widget.pos[1], widget.getWidth(), widget.getHeight()});
    }

    // a at the top left, b chained after a's right and bottom, c tied to the parent's right and bottom.
    private static ConstraintWidget[] chainAndCorner(ConstraintWidgetContainer parent) {
        ConstraintWidget a = child(parent, 100, 50);
        connect(a.left, parent.left, 10);
        connect(a.top, parent.top, 20);
        ConstraintWidget b = child(parent, 60, 40);
        connect(b.left, a.right, 8);
        connect(b.top, a.bottom, 5);
        ConstraintWidget c = child(parent, 50, 30);
        connect(c.right, parent.right, 30);
        connect(c.bottom, parent.bottom, 10);
        return new ConstraintWidget[] {a, b, c};
    }

    @Test
    public void splitsConnectedChildrenIntoGroupsAndPlacesEach() {
        ConstraintWidgetContainer parent = container(400, 300, 0x20);
        ConstraintWidget[] w = chainAndCorner(parent);
        ConstraintWidget centered = child(parent, 100, 20);
        connect(centered.left, parent.left, 10);
        connect(centered.right, parent.right, 10);
        connect(centered.top, parent.top, 0);

        ConstraintSolver.layoutGroups(parent);

        assertTrue(parent.skipSolver);
        // Three groups: a with b, c alone, and the centred widget alone.
        assertEquals(3, parent.groups.size());
        assertSame(w[0].group, w[1].group);
        assertNotSame(w[0].group, w[2].group);
        // 178 is 10 + 100 + 8 + 60 and 115 is 20 + 50 + 5 + 40, the extent from the parent's start
        // edges to b's far sides.
        assertArrayEquals(new int[] {178, 115}, w[0].group.dimensions);
        assertFrame(w[0], 10, 20, 100, 50);
        // b starts at a's right, 110, plus 8, and at a's bottom, 70, plus 5.
        assertFrame(w[1], 118, 75, 60, 40);
        // Placed from the far edges: 400 - 30 - 50 and 300 - 10 - 30
        assertFrame(w[2], 320, 260, 50, 30);
        // Bias 0.5 between margins: 10 + (380 - 100) / 2
        assertFrame(centered, 150, 0, 100, 20);
        // The placed start node holds the absolute position and is marked resolved.
        assertEquals(118f, w[1].left.node.resolvedOffset, 0f);
        assertEquals(1, w[1].left.node.state);
    }

    @Test
    public void wrapContentSizesContainerToLargestGroupExtent() {
        ConstraintWidgetContainer parent = container(400, 300, 0x20);
        // Behaviour 2 is wrap content on both axes.
        parent.setHorizontalBehaviour(2);
        parent.setVerticalBehaviour(2);
        ConstraintWidget[] w = chainAndCorner(parent);

        ConstraintSolver.layoutGroups(parent);

        // Groups measure 178 x 115 (a and b) and 80 x 40 (c)
        assertEquals(178, parent.getWidth());
        // Height 115 comes from the first group, which outgrows c's group of 40.
        assertEquals(115, parent.getHeight());
        assertEquals(178, parent.wrapFixedWidth);
        assertEquals(115, parent.wrapFixedHeight);
        assertTrue(parent.groupsWrapOptimized && parent.horizontalWrapOptimized && parent.verticalWrapOptimized);
        // After sizing, both axes are switched to fixed, behaviour 1.
        assertEquals(1, parent.getHorizontalBehaviour());
        assertEquals(1, parent.getVerticalBehaviour());
        // Far-edge widgets are placed against the wrapped size
        assertFrame(w[2], 98, 75, 50, 30);

        // Only the width wraps here: it becomes 178, the height keeps 300, and only the horizontal
        // flag is set.
        ConstraintWidgetContainer wide = container(400, 300, 0x20);
        wide.setHorizontalBehaviour(2);
        chainAndCorner(wide);
        ConstraintSolver.layoutGroups(wide);
        assertEquals(178, wide.getWidth());
        assertEquals(300, wide.getHeight());
        assertTrue(wide.horizontalWrapOptimized);
        assertFalse(wide.verticalWrapOptimized);
    }

    @Test
    public void fallsBackToSingleGroupOfAllChildren() {
        ConstraintWidgetContainer parent = container(400, 300, 0);
        ConstraintWidget[] w = chainAndCorner(parent);
        // A supported group left over from before must not survive the pass.
        parent.groups.add(new ConstraintWidgetGroup(new ArrayList<>(), true));

        ConstraintSolver.layoutGroups(parent);

        assertEquals(1, parent.groups.size());
        assertEquals(parent.children, parent.groups.get(0).widgets);
        assertFalse(parent.groups.get(0).supported);
        // b stays at 0, 0 with an unresolved node, so nothing was placed.
        assertFrame(w[1], 0, 0, 60, 40);
        assertEquals(0, w[1].left.node.state);

        // Under wrap sizing, a widget tied to nothing aborts the pass
        ConstraintWidgetContainer wrapped = container(400, 300, 0x20);
        wrapped.setHorizontalBehaviour(2);
        chainAndCorner(wrapped);
        // A 10 by 10 child with no connections.
        child(wrapped, 10, 10);
        ConstraintSolver.layoutGroups(wrapped);
        assertEquals(1, wrapped.groups.size());
        assertEquals(wrapped.children, wrapped.groups.get(0).widgets);
        assertFalse(wrapped.skipSolver);
        // The width keeps its 400, so no wrap sizing took place.
        assertEquals(400, wrapped.getWidth());
    }
}
