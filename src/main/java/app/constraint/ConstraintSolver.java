package app.constraint;

import app.constraint.e_2;
import app.constraint.f_2;
import app.constraint.g_2;
import app.constraint.h_2;
import app.constraint.i_2;
import app.constraint.j_2;
import app.constraint.k_2;
import app.constraint.l_2;
import app.constraint.n_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Places a container's children without a general solve. Children are split into connected groups,
 * then measured and positioned one axis at a time. Anything this pass cannot handle leads to the
 * fallback of a single group holding all of i0.
 */
public class ConstraintSolver {

    // Splits the container's children into independent groups and resolves their positions directly.
    public static void layoutGroups(g_2 container) {
        // Runs only when bit 0x20 of w0 is set. Otherwise q0 becomes that single fallback group
        // and nothing is positioned here.
        if ((container.w0 & 0x20) != 32) {
            container.q0.clear();
            container.q0.add(0, new h_2(container.i0));
            return;
        }
        // x0 starts true and addToGroup clears it for any widget this pass does not support. r0,
        // s0 and t0 are set again only by the sizing below.
        container.x0 = true;
        container.r0 = false;
        container.s0 = false;
        container.t0 = false;
        List<f_2> children = container.i0;
        List<h_2> groups = container.q0;
        // A value of 2 from i() or m() turns on the sizing below for that axis. If either is set,
        // addToGroup aborts instead of only marking unsupported widgets.
        boolean horizontalWrap = container.i() == 2;
        boolean verticalWrap = container.m() == 2;
        boolean hasWrapContent = horizontalWrap || verticalWrap;
        groups.clear();
        // This reset must come first: addToGroup treats p == null as "not yet visited", so stale
        // values would merge widgets into old groups.
        for (f_2 widget : children) {
            widget.p = null;
            widget.c0 = false;
            widget.s();
        }
        // Each still-ungrouped widget starts a group, and addToGroup pulls in everything connected
        // to it. A false result restores the fallback group and clears x0.
        for (f_2 widget : children) {
            if (widget.p == null) {
                h_2 group = new h_2(new ArrayList<>(), true);
                groups.add(group);
                if (!addToGroup(widget, group, groups, hasWrapContent)) {
                    container.q0.clear();
                    container.q0.add(0, new h_2(container.i0));
                    container.x0 = false;
                    return;
                }
            }
        }
        // The size is the largest extent of any group; for example, groups measuring 120 and 80
        // give 120.
        int maxWidth = 0;
        int maxHeight = 0;
        for (h_2 group : groups) {
            maxWidth = Math.max(maxWidth, measureGroup(group, 0));
            maxHeight = Math.max(maxHeight, measureGroup(group, 1));
        }
        if (horizontalWrap) {
            container.y(1);
            container.C(maxWidth);
            container.r0 = true;
            container.s0 = true;
            container.u0 = maxWidth;
        }
        if (verticalWrap) {
            container.B(1);
            container.w(maxHeight);
            container.r0 = true;
            container.t0 = true;
            container.v0 = maxHeight;
        }
        // Positioning comes after sizing because applyGroupPositions reads n() and h() to place
        // widgets from the end.
        applyGroupPositions(groups, 0, container.n());
        applyGroupPositions(groups, 1, container.h());
    }

    /**
     * Orientation must be 0 (list d) or 1 (list e); any other value leaves widgets null and the
     * call throws. The result is also cached in c[orientation].
     */
    public static int measureGroup(h_2 widgetGroup, int orientation) {
        int start = orientation * 2;
        List<f_2> widgets;
        if (orientation == 0) {
            widgets = widgetGroup.d;
        } else if (orientation == 1) {
            widgets = widgetGroup.e;
        } else {
            widgets = null;
        }
        int maxChild = widgets.size();
        int sizeGroup = 0;
        for (int j = 0; j < maxChild; j++) {
            f_2 w = widgets.get(j);
            e_2[] anchors = w.A;
            int end = start + 1;
            // Anchors orientation*2 and orientation*2+1 are the start/end pair: 0 and 1 for
            // orientation 0, 2 and 3 for orientation 1. Flow runs from the start unless only the
            // end side is connected.
            boolean topLeftFlow = anchors[end].d == null || anchors[start].d != null && anchors[end].d != null;
            sizeGroup = Math.max(sizeGroup, measureWidget(w, orientation, topLeftFlow, 0));
        }
        widgetGroup.c[orientation] = sizeGroup;
        return sizeGroup;
    }

    // Recursively positions the widget and its dependents, returning the extent they cover.
    public static int measureWidget(f_2 widget, int orientation, boolean topLeftFlow, int offset) {
        int startExtent = 0;
        // Widgets whose a0 was cleared by addToGroup contribute nothing and are not positioned.
        if (!widget.a0) {
            return 0;
        }
        boolean hasBaseline = widget.w.d != null && orientation == 1;
        int aboveBaseline;
        int belowBaseline;
        int startIndex;
        int endIndex;
        if (topLeftFlow) {
            aboveBaseline = widget.Q;
            belowBaseline = widget.h() - widget.Q;
            startIndex = orientation * 2;
            endIndex = startIndex + 1;
        } else {
            belowBaseline = widget.Q;
            aboveBaseline = widget.h() - belowBaseline;
            endIndex = orientation * 2;
            startIndex = endIndex + 1;
        }
        e_2[] anchors = widget.A;
        int direction;
        // With only the end side connected, the indices swap again and direction -1 negates margin
        // and size, so positions grow back toward the start.
        if (anchors[endIndex].d != null && anchors[startIndex].d == null) {
            direction = -1;
            int temp = endIndex;
            endIndex = startIndex;
            startIndex = temp;
        } else {
            direction = 1;
        }
        // With a baseline connection, offset is the baseline position, so the top lies
        // aboveBaseline before it.
        int baseOffset = hasBaseline ? offset - aboveBaseline : offset;
        int margin = anchors[startIndex].b() * direction;
        int selfOffset = computeMatchSize(widget, orientation) + margin;
        int startPosition = baseOffset + selfOffset;
        int size = (orientation == 0 ? widget.n() : widget.h()) * direction;
        // Dependents of the start anchor are placed from startPosition, and dependents of the end
        // anchor from startPosition + size.
        for (n_2 node : widget.A[startIndex].a.a) {
            startExtent = Math.max(startExtent, measureWidget(((l_2) node).c.b, orientation, topLeftFlow, startPosition));
        }
        int endExtent = 0;
        for (n_2 node : widget.A[endIndex].a.a) {
            endExtent = Math.max(endExtent, measureWidget(((l_2) node).c.b, orientation, topLeftFlow, size + startPosition));
        }
        if (hasBaseline) {
            startExtent -= aboveBaseline;
            endExtent += belowBaseline;
        } else {
            endExtent += (orientation == 0 ? widget.n() : widget.h()) * direction;
        }
        int baselineExtent;
        if (orientation == 1) {
            int baselineMax = 0;
            for (n_2 node : widget.w.a.a) {
                baselineMax = Math.max(baselineMax, measureWidget(((l_2) node).c.b, orientation, topLeftFlow,
                        direction == 1 ? aboveBaseline + startPosition : belowBaseline * direction + startPosition));
            }
            if (widget.w.a.a.size() > 0 && !hasBaseline) {
                baselineExtent = direction == 1 ? baselineMax + aboveBaseline : baselineMax - belowBaseline;
            } else {
                baselineExtent = baselineMax;
            }
        } else {
            baselineExtent = 0;
        }
        // Example: offset 0, margin 8, no bias, size 50, no dependents: startPosition 8, endExtent
        // 50, total 58.
        int total = Math.max(startExtent, Math.max(endExtent, baselineExtent)) + selfOffset;
        int endPosition = size + startPosition;
        // Swaps back so the lower coordinate is passed first.
        if (direction == -1) {
            int temp = startPosition;
            startPosition = endPosition;
            endPosition = temp;
        }
        if (topLeftFlow) {
            k_2.b(widget, orientation, startPosition);
            widget.v(startPosition, endPosition, orientation);
        } else {
            widget.p.a(widget, orientation);
            if (orientation == 0) {
                widget.K = startPosition;
            } else if (orientation == 1) {
                widget.L = startPosition;
            }
        }
        if (widget.g(orientation) == 3 && widget.G != 0.0f) {
            widget.p.a(widget, orientation);
        }
        if (widget.A[startIndex].d != null && widget.A[endIndex].d != null) {
            f_2 parent = widget.D;
            if (widget.A[startIndex].d.b == parent && widget.A[endIndex].d.b == parent) {
                widget.p.a(widget, orientation);
            }
        }
        return total;
    }

    /**
     * Runs after measuring. Widgets connected on both sides start at their margin plus the bias
     * offset, ratio widgets are tied to their start node, and the rest are placed from the far
     * edge.
     */
    public static void applyGroupPositions(List<h_2> groupList, int orientation, int dimension) {
        int groupCount = groupList.size();
        for (int j = 0; j < groupCount; j++) {
            h_2 widgetGroup = groupList.get(j);
            for (f_2 widget : orientation == 0 ? widgetGroup.f_3 : orientation == 1 ? widgetGroup.g : null) {
                if (widget.a0) {
                    int anchorIndex = orientation * 2;
                    e_2[] anchors = widget.A;
                    e_2 startAnchor = anchors[anchorIndex];
                    e_2 endAnchor = anchors[anchorIndex + 1];
                    int start;
                    if (startAnchor.d != null && endAnchor.d != null) {
                        int biasOffset = computeMatchSize(widget, orientation);
                        start = startAnchor.b() + biasOffset;
                    } else {
                        if (widget.G != 0.0f && widget.g(orientation) == 3) {
                            int ratioSize = applyRatio(widget);
                            int ratioStart = (int) widget.A[anchorIndex].a.g;
                            l_2 endNode = endAnchor.a;
                            endNode.f_3 = startAnchor.a;
                            endNode.g = ratioSize;
                            endNode.b_4 = 1;
                            // The end node follows the start node at a distance of ratioSize, and
                            // the regular placement below is skipped.
                            widget.v(ratioStart, ratioStart + ratioSize, orientation);
                            continue;
                        }
                        int end = dimension - (orientation == 0 ? widget.K : orientation == 1 ? widget.L : 0);
                        // Example: dimension 400, K 30, j(0) 100 gives the range 270 to 370.
                        start = end - widget.j(orientation);
                        widget.v(start, end, orientation);
                    }
                    k_2.b(widget, orientation, start);
                }
            }
        }
    }

    // Adds the widget and everything connected to it to the group, merging groups that meet.
    public static boolean addToGroup(f_2 widget, h_2 group, List<h_2> groups, boolean hasWrapContent) {
        // A null member adds nothing and does not stop the walk.
        if (widget == null) {
            return true;
        }
        widget.b0 = false;
        g_2 container = (g_2) widget.D;
        h_2 currentGroup = widget.p;
        if (currentGroup == null) {
            widget.a0 = true;
            group.a.add(widget);
            widget.p = group;
            // A widget with none of these six anchors connected is unsupported, and under wrap
            // sizing it aborts the whole pass.
            if (widget.s.d == null && widget.u.d == null && widget.t.d == null && widget.v.d == null && widget.w.d == null && widget.z.d == null) {
                group.b = false;
                container.x0 = false;
                widget.a0 = false;
                if (hasWrapContent) {
                    return false;
                }
            }
            // Both vertical sides connected aborts under wrap sizing; otherwise it is supported
            // only if both sides target the parent.
            if (widget.t.d != null && widget.v.d != null) {
                container.m();
                if (hasWrapContent) {
                    group.b = false;
                    container.x0 = false;
                    widget.a0 = false;
                    return false;
                }
                f_2 target = widget.t.d.b;
                f_2 parent = widget.D;
                if (target != parent || widget.v.d.b != parent) {
                    group.b = false;
                    container.x0 = false;
                    widget.a0 = false;
                }
            }
            if (widget.s.d != null && widget.u.d != null) {
                container.i();
                if (hasWrapContent) {
                    group.b = false;
                    container.x0 = false;
                    widget.a0 = false;
                    return false;
                }
                f_2 target = widget.s.d.b;
                f_2 parent = widget.D;
                if (target != parent || widget.u.d.b != parent) {
                    group.b = false;
                    container.x0 = false;
                    widget.a0 = false;
                }
            }
            // Exactly one axis with value 3 and a nonzero G is resolved through applyRatio. Value
            // 3 on both axes, or with G zero, is unsupported.
            if (((widget.i() == 3) ^ (widget.m() == 3)) && widget.G != 0.0f) {
                applyRatio(widget);
            } else if (widget.i() == 3 || widget.m() == 3) {
                group.b = false;
                container.x0 = false;
                widget.a0 = false;
                if (hasWrapContent) {
                    return false;
                }
            }
            f_2 parent = widget.D;
            e_2 leftTarget = widget.s.d;
            e_2 rightTarget = widget.u.d;
            // Horizontal start widgets: unconnected or connected to the parent only
            boolean horizontalStart = (leftTarget == null && rightTarget == null)
                    || (leftTarget != null && leftTarget.b == parent && rightTarget == null)
                    || (rightTarget != null && rightTarget.b == parent && leftTarget == null)
                    || (leftTarget != null && leftTarget.b == parent && rightTarget != null && rightTarget.b == parent);
            // Only widgets tied to nothing, or to the parent alone, become starting points for
            // measureGroup.
            if (horizontalStart && widget.z.d == null && !(widget instanceof i_2) && !(widget instanceof j_2)) {
                group.d.add(widget);
            }
            e_2 topTarget = widget.t.d;
            e_2 bottomTarget = widget.v.d;
            // Vertical start widgets: unconnected or connected to the parent only
            boolean verticalStart = (topTarget == null && bottomTarget == null)
                    || (topTarget != null && topTarget.b == parent && bottomTarget == null)
                    || (bottomTarget != null && bottomTarget.b == parent && topTarget == null)
                    || (topTarget != null && topTarget.b == parent && bottomTarget != null && bottomTarget.b == parent);
            if (verticalStart && widget.z.d == null && widget.w.d == null && !(widget instanceof i_2) && !(widget instanceof j_2)) {
                group.e.add(widget);
            }
            if (widget instanceof j_2) {
                group.b = false;
                container.x0 = false;
                widget.a0 = false;
                if (hasWrapContent) {
                    return false;
                }
                j_2 helper = (j_2) widget;
                // Members i0[0] up to j0 join the same group.
                for (int i = 0; i < helper.j0; i++) {
                    if (!addToGroup(helper.i0[i], group, groups, hasWrapContent)) {
                        return false;
                    }
                }
            }
            int length = widget.A.length;
            for (int i = 0; i < length; i++) {
                e_2 anchor = widget.A[i];
                e_2 target = anchor.d;
                if (target != null && target.b != widget.D) {
                    if (anchor.c == e_2.a_2.CENTER) {
                        group.b = false;
                        container.x0 = false;
                        widget.a0 = false;
                        if (hasWrapContent) {
                            return false;
                        }
                    } else {
                        l_2 node = anchor.a;
                        // The node is not registered when the target anchor points back at this
                        // one.
                        if (target.d != anchor) {
                            target.a.a.add(node);
                        }
                    }
                    if (!addToGroup(anchor.d.b, group, groups, hasWrapContent)) {
                        return false;
                    }
                }
            }
            return true;
        }
        // The widget was reached from another group, so that group is folded into this one. Its
        // members, start lists and cleared b flag carry over, and members are re-pointed so later
        // p checks see one group.
        if (currentGroup != group) {
            group.a.addAll(currentGroup.a);
            group.d.addAll(widget.p.d);
            group.e.addAll(widget.p.e);
            h_2 previous = widget.p;
            if (!previous.b) {
                group.b = false;
            }
            groups.remove(previous);
            for (f_2 member : previous.a) {
                member.p = group;
            }
        }
        return true;
    }

    public static int computeMatchSize(f_2 widget, int orientation) {
        float mult;
        int start = orientation * 2;
        e_2 startAnchor = widget.A[start];
        e_2 endAnchor = widget.A[start + 1];
        // Returns zero unless both anchors on this axis target the parent.
        if (startAnchor.d == null || startAnchor.d.b != widget.D || endAnchor.d == null || endAnchor.d.b != widget.D) {
            return 0;
        }
        f_2 parent = widget.D;
        int size = parent.j(orientation) - startAnchor.b();
        int size2 = size - endAnchor.b();
        if (orientation == 0) {
            mult = widget.V;
        } else {
            mult = widget.W;
        }
        // Example: parent 400, margins 10 and 10, j() 100, V 0.5 gives (380 - 100) * 0.5 = 140.
        // The int cast truncates.
        return (int) (((float) (size2 - widget.j(orientation))) * mult);
    }

    /**
     * Example: h() 200 and G 1.5 give 300 when H is 0, otherwise 133. Returns -1 when neither i()
     * nor m() is 3.
     */
    public static int applyRatio(f_2 widget) {
        int ratio;
        if (widget.i() == 3) {
            if (widget.H == 0) {
                ratio = (int) (((float) widget.h()) * widget.G);
            } else {
                ratio = (int) (((float) widget.h()) / widget.G);
            }
            widget.C(ratio);
        } else if (widget.m() == 3) {
            if (widget.H == 1) {
                ratio = (int) (((float) widget.n()) * widget.G);
            } else {
                ratio = (int) (((float) widget.n()) / widget.G);
            }
            widget.w(ratio);
        } else {
            ratio = -1;
        }
        return ratio;
    }
}
