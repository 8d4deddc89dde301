/*
 * Lays out a container's children without the general solver when their constraints are simple
 * enough. layoutGroups resets each child, then addToGroup walks anchor connections to gather
 * connected widgets into groups, marking unsupported widgets and registering each anchor as a
 * dependent of the anchor it targets. measureGroup starts from each group's parent-only widgets,
 * and measureWidget follows those dependents recursively, fixing start-side positions at once.
 * End-anchored, ratio-sized and parent-centred widgets are queued in widgetsToSet lists, and
 * applyGroupPositions places them once the container's size is known. The order reset, group,
 * measure, size, position is required because each step reads what the one before it wrote.
 */
package app.constraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Places a container's children without a general solve. Children are split into connected groups,
 * then measured and positioned one axis at a time. Anything this pass cannot handle leads to the
 * fallback of a single group holding all of children.
 */
public class ConstraintSolver {

    // Splits the container's children into independent groups and resolves their positions directly.
    public static void layoutGroups(ConstraintWidgetContainer container) {
        // Runs only when bit 0x20 of optimizationLevel is set. Otherwise groups becomes that single
        // fallback group and nothing is positioned here.
        if ((container.optimizationLevel & 0x20) != 32) {
            container.groups.clear();
            container.groups.add(0, new ConstraintWidgetGroup(container.children));
            return;
        }
        // skipSolver starts true and addToGroup clears it for any widget this pass does not support.
        // The wrap flags are set again only by the sizing below.
        container.skipSolver = true;
        container.groupsWrapOptimized = false;
        container.horizontalWrapOptimized = false;
        container.verticalWrapOptimized = false;
        // These are the container's own lists, so clearing or adding to groups below changes
        // container.groups directly.
        List<ConstraintWidget> children = container.children;
        List<ConstraintWidgetGroup> groups = container.groups;
        // A behaviour of 2 (wrap content) on either axis turns on the sizing below for that axis. If either is set,
        // addToGroup aborts instead of only marking unsupported widgets.
        boolean horizontalWrap = container.getHorizontalBehaviour() == 2;
        boolean verticalWrap = container.getVerticalBehaviour() == 2;
        boolean hasWrapContent = horizontalWrap || verticalWrap;
        groups.clear();
        // This reset must come first: addToGroup treats group == null as "not yet visited", so stale
        // values would merge widgets into old groups.
        for (ConstraintWidget widget : children) {
            widget.group = null;
            widget.groupsToSolver = false;
            widget.resetResolutionNodes();
        }
        // Each still-ungrouped widget starts a group, and addToGroup pulls in everything connected
        // to it. A false result restores the fallback group and clears skipSolver.
        for (ConstraintWidget widget : children) {
            if (widget.group == null) {
                ConstraintWidgetGroup group = new ConstraintWidgetGroup(new ArrayList<>(), true);
                groups.add(group);
                if (!addToGroup(widget, group, groups, hasWrapContent)) {
                    container.groups.clear();
                    container.groups.add(0, new ConstraintWidgetGroup(container.children));
                    container.skipSolver = false;
                    return;
                }
            }
        }
        // Groups are independent, so the wrap size is the largest group, not the sum. Measuring
        // also places forward-flowing widgets and fills the widgetsToSet lists as a side effect.
        int maxWidth = 0;
        int maxHeight = 0;
        for (ConstraintWidgetGroup group : groups) {
            maxWidth = Math.max(maxWidth, measureGroup(group, 0));
            maxHeight = Math.max(maxHeight, measureGroup(group, 1));
        }
        if (horizontalWrap) {
            // The behaviour switches from 2 to 1 with the measured width, and wrapFixedWidth keeps
            // that value.
            container.setHorizontalBehaviour(1);
            container.setWidth(maxWidth);
            container.groupsWrapOptimized = true;
            container.horizontalWrapOptimized = true;
            container.wrapFixedWidth = maxWidth;
        }
        if (verticalWrap) {
            container.setVerticalBehaviour(1);
            container.setHeight(maxHeight);
            container.groupsWrapOptimized = true;
            container.verticalWrapOptimized = true;
            container.wrapFixedHeight = maxHeight;
        }
        // Positioning comes after sizing because applyGroupPositions reads the width and height to place
        // widgets from the end.
        applyGroupPositions(groups, 0, container.getWidth());
        applyGroupPositions(groups, 1, container.getHeight());
    }

    /**
     * Orientation must be 0 (startHorizontalWidgets) or 1 (startVerticalWidgets); any other value
     * leaves widgets null and the call throws. The result is also cached in dimensions[orientation].
     */
    public static int measureGroup(ConstraintWidgetGroup widgetGroup, int orientation) {
        // Anchors come in pairs per axis: index 2 * orientation is the start anchor and the next
        // index the end anchor, so 0 and 1 horizontally, 2 and 3 vertically.
        int start = orientation * 2;
        List<ConstraintWidget> widgets;
        if (orientation == 0) {
            widgets = widgetGroup.startHorizontalWidgets;
        } else if (orientation == 1) {
            widgets = widgetGroup.startVerticalWidgets;
        } else {
            widgets = null;
        }
        int maxChild = widgets.size();
        int sizeGroup = 0;
        for (int j = 0; j < maxChild; j++) {
            ConstraintWidget w = widgets.get(j);
            ConstraintAnchor[] anchors = w.anchors;
            int end = start + 1;
            // Flow runs from the start unless only the end anchor is connected. Example: end
            // connected with start free gives false; both connected, or end free, gives true.
            boolean topLeftFlow = anchors[end].target == null || anchors[start].target != null && anchors[end].target != null;
            // Each start widget is measured from offset 0, and the group's size is the largest
            // extent any of them reaches.
            sizeGroup = Math.max(sizeGroup, measureWidget(w, orientation, topLeftFlow, 0));
        }
        widgetGroup.dimensions[orientation] = sizeGroup;
        return sizeGroup;
    }

    // Recursively positions the widget and its dependents, returning the extent they cover.
    public static int measureWidget(ConstraintWidget widget, int orientation, boolean topLeftFlow, int offset) {
        int startExtent = 0;
        // Widgets whose measurable flag was cleared by addToGroup contribute nothing and are not positioned.
        if (!widget.measurable) {
            return 0;
        }
        // Baseline alignment only affects the vertical axis.
        boolean hasBaseline = widget.baseline.target != null && orientation == 1;
        int aboveBaseline;
        int belowBaseline;
        int startIndex;
        int endIndex;
        // With reversed flow, the start and end anchors trade places, and so do the parts above
        // and below the baseline. Example: height 40 and baselineDistance 30 give 30 above and 10
        // below, or 10 above and 30 below when reversed.
        if (topLeftFlow) {
            aboveBaseline = widget.baselineDistance;
            belowBaseline = widget.getHeight() - widget.baselineDistance;
            startIndex = orientation * 2;
            endIndex = startIndex + 1;
        } else {
            belowBaseline = widget.baselineDistance;
            aboveBaseline = widget.getHeight() - belowBaseline;
            endIndex = orientation * 2;
            startIndex = endIndex + 1;
        }
        ConstraintAnchor[] anchors = widget.anchors;
        int direction;
        // A widget held only by its far anchor is measured backwards from that anchor. Direction
        // -1 negates its margin and size, and the indices swap back so startIndex names the
        // connected anchor.
        if (anchors[endIndex].target != null && anchors[startIndex].target == null) {
            direction = -1;
            int temp = endIndex;
            endIndex = startIndex;
            startIndex = temp;
        } else {
            direction = 1;
        }
        // When this widget hangs from a baseline, offset is that baseline's position, so the part
        // above the baseline is subtracted to get its start edge.
        int baseOffset = hasBaseline ? offset - aboveBaseline : offset;
        int margin = anchors[startIndex].getMargin() * direction;
        // selfOffset is the bias gap from computeMatchSize, which is zero unless both anchors
        // target the parent, plus the signed margin.
        int selfOffset = computeMatchSize(widget, orientation) + margin;
        int startPosition = baseOffset + selfOffset;
        // The length is signed, negative when direction is -1, so the far edge is always
        // startPosition + size.
        int size = (orientation == 0 ? widget.getWidth() : widget.getHeight()) * direction;
        // Widgets constrained to this start anchor begin where this widget starts; those on the
        // end anchor begin at its far edge, startPosition + size.
        for (ResolutionNode node : widget.anchors[startIndex].node.dependents) {
            startExtent = Math.max(startExtent, measureWidget(((ResolutionAnchor) node).anchor.owner, orientation, topLeftFlow, startPosition));
        }
        int endExtent = 0;
        for (ResolutionNode node : widget.anchors[endIndex].node.dependents) {
            endExtent = Math.max(endExtent, measureWidget(((ResolutionAnchor) node).anchor.owner, orientation, topLeftFlow, size + startPosition));
        }
        // Without a baseline, the end extent adds this widget's own signed length. With one, the
        // part above the baseline is taken from the start extent and the part below is added to
        // the end extent.
        if (hasBaseline) {
            startExtent -= aboveBaseline;
            endExtent += belowBaseline;
        } else {
            endExtent += (orientation == 0 ? widget.getWidth() : widget.getHeight()) * direction;
        }
        int baselineExtent;
        if (orientation == 1) {
            int baselineMax = 0;
            for (ResolutionNode node : widget.baseline.node.dependents) {
                baselineMax = Math.max(baselineMax, measureWidget(((ResolutionAnchor) node).anchor.owner, orientation, topLeftFlow,
                        direction == 1 ? aboveBaseline + startPosition : belowBaseline * direction + startPosition));
            }
            // Baseline dependents are measured from this widget's baseline. When this widget is
            // not itself baseline-aligned, the distance from its start to that baseline is added
            // back, or the part below is subtracted when reversed.
            if (widget.baseline.node.dependents.size() > 0 && !hasBaseline) {
                baselineExtent = direction == 1 ? baselineMax + aboveBaseline : baselineMax - belowBaseline;
            } else {
                baselineExtent = baselineMax;
            }
        } else {
            baselineExtent = 0;
        }
        // Example: offset 0, margin 10, width 100, no dependents, direction 1 gives selfOffset 10
        // and startPosition 10. The end extent is 100, so the total is 110 and the frame runs from
        // 10 to 110.
        int total = Math.max(startExtent, Math.max(endExtent, baselineExtent)) + selfOffset;
        int endPosition = size + startPosition;
        // setFrame takes the lower edge first, so a widget measured backwards has its two edges
        // swapped.
        if (direction == -1) {
            int temp = startPosition;
            startPosition = endPosition;
            endPosition = temp;
        }
        // Forward-flowing widgets are placed now. Reversed ones are queued for
        // applyGroupPositions, with startPosition stored as their distance from the container's
        // end edge.
        if (topLeftFlow) {
            Optimizer.setOptimizedWidget(widget, orientation, startPosition);
            widget.setFrame(startPosition, endPosition, orientation);
        } else {
            widget.group.addWidgetToSet(widget, orientation);
            if (orientation == 0) {
                widget.horizontalEndOffset = startPosition;
            } else if (orientation == 1) {
                widget.verticalEndOffset = startPosition;
            }
        }
        // Widgets sized by a ratio on this axis are also queued, so applyGroupPositions can size
        // them through applyRatio.
        if (widget.getBehaviour(orientation) == 3 && widget.dimensionRatio != 0.0f) {
            widget.group.addWidgetToSet(widget, orientation);
        }
        // Widgets pinned to the parent on both sides are queued too, because their bias gap
        // depends on the parent's final length.
        if (widget.anchors[startIndex].target != null && widget.anchors[endIndex].target != null) {
            ConstraintWidget parent = widget.parent;
            if (widget.anchors[startIndex].target.owner == parent && widget.anchors[endIndex].target.owner == parent) {
                widget.group.addWidgetToSet(widget, orientation);
            }
        }
        return total;
    }

    /**
     * Must run after the container's width and height are final. dimension is the container's
     * length on this axis, and only queued widgets that are still measurable are placed.
     */
    public static void applyGroupPositions(List<ConstraintWidgetGroup> groupList, int orientation, int dimension) {
        int groupCount = groupList.size();
        for (int j = 0; j < groupCount; j++) {
            ConstraintWidgetGroup widgetGroup = groupList.get(j);
            for (ConstraintWidget widget : orientation == 0 ? widgetGroup.widgetsToSetHorizontal : orientation == 1 ? widgetGroup.widgetsToSetVertical : null) {
                if (widget.measurable) {
                    int anchorIndex = orientation * 2;
                    ConstraintAnchor[] anchors = widget.anchors;
                    ConstraintAnchor startAnchor = anchors[anchorIndex];
                    ConstraintAnchor endAnchor = anchors[anchorIndex + 1];
                    int start;
                    // With both anchors set, only the optimized start is recorded: the margin plus
                    // the bias gap, and no frame is set in this branch. Example: a bias gap of 140
                    // and a margin of 10 give a start of 150.
                    if (startAnchor.target != null && endAnchor.target != null) {
                        int biasOffset = computeMatchSize(widget, orientation);
                        start = startAnchor.getMargin() + biasOffset;
                    } else {
                        if (widget.dimensionRatio != 0.0f && widget.getBehaviour(orientation) == 3) {
                            // Ratio widgets get their size from applyRatio and start at the start
                            // node's resolved offset. The end node is resolved as that start plus
                            // the size, with state 1, and continue skips the setOptimizedWidget
                            // call below.
                            int ratioSize = applyRatio(widget);
                            int ratioStart = (int) widget.anchors[anchorIndex].node.resolvedOffset;
                            ResolutionAnchor endNode = endAnchor.node;
                            endNode.resolvedTarget = startAnchor.node;
                            endNode.resolvedOffset = ratioSize;
                            endNode.state = 1;
                            widget.setFrame(ratioStart, ratioStart + ratioSize, orientation);
                            continue;
                        }
                        // Other widgets are placed from the end, so their stored end offset is
                        // subtracted from dimension.
                        int end = dimension - (orientation == 0 ? widget.horizontalEndOffset : orientation == 1 ? widget.verticalEndOffset : 0);
                        // Example: dimension 400, end offset 30, length 100 gives the range 270 to 370.
                        start = end - widget.getLength(orientation);
                        widget.setFrame(start, end, orientation);
                    }
                    Optimizer.setOptimizedWidget(widget, orientation, start);
                }
            }
        }
    }

    // Adds the widget and everything connected to it to the group, merging groups that meet.
    public static boolean addToGroup(ConstraintWidget widget, ConstraintWidgetGroup group, List<ConstraintWidgetGroup> groups, boolean hasWrapContent) {
        // Returns false only when hasWrapContent is set and an unsupported widget is met, and
        // every recursive caller passes that false up. A null widget adds nothing and returns
        // true.
        if (widget == null) {
            return true;
        }
        widget.measured = false;
        // Every widget reached here must have a ConstraintWidgetContainer as its parent, or the
        // cast throws.
        ConstraintWidgetContainer container = (ConstraintWidgetContainer) widget.parent;
        ConstraintWidgetGroup currentGroup = widget.group;
        if (currentGroup == null) {
            widget.measurable = true;
            group.widgets.add(widget);
            widget.group = group;
            // A widget with no connection at all is unsupported. It stays in the group but loses
            // measurable, so measurement skips it.
            if (widget.left.target == null && widget.right.target == null && widget.top.target == null && widget.bottom.target == null && widget.baseline.target == null && widget.center.target == null) {
                group.supported = false;
                container.skipSolver = false;
                widget.measurable = false;
                if (hasWrapContent) {
                    return false;
                }
            }
            // Top and bottom both connected is supported only without wrap content, and only when
            // both target the parent, where computeMatchSize supplies the bias gap.
            if (widget.top.target != null && widget.bottom.target != null) {
                if (hasWrapContent) {
                    group.supported = false;
                    container.skipSolver = false;
                    widget.measurable = false;
                    return false;
                }
                ConstraintWidget target = widget.top.target.owner;
                ConstraintWidget parent = widget.parent;
                if (target != parent || widget.bottom.target.owner != parent) {
                    group.supported = false;
                    container.skipSolver = false;
                    widget.measurable = false;
                }
            }
            if (widget.left.target != null && widget.right.target != null) {
                if (hasWrapContent) {
                    group.supported = false;
                    container.skipSolver = false;
                    widget.measurable = false;
                    return false;
                }
                ConstraintWidget target = widget.left.target.owner;
                ConstraintWidget parent = widget.parent;
                if (target != parent || widget.right.target.owner != parent) {
                    group.supported = false;
                    container.skipSolver = false;
                    widget.measurable = false;
                }
            }
            // Exactly one axis with behaviour 3 and a nonzero ratio is resolved through applyRatio.
            // Behaviour 3 on both axes, or with ratio zero, is unsupported.
            if (((widget.getHorizontalBehaviour() == 3) ^ (widget.getVerticalBehaviour() == 3)) && widget.dimensionRatio != 0.0f) {
                applyRatio(widget);
            } else if (widget.getHorizontalBehaviour() == 3 || widget.getVerticalBehaviour() == 3) {
                group.supported = false;
                container.skipSolver = false;
                widget.measurable = false;
                if (hasWrapContent) {
                    return false;
                }
            }
            ConstraintWidget parent = widget.parent;
            ConstraintAnchor leftTarget = widget.left.target;
            ConstraintAnchor rightTarget = widget.right.target;
            // Horizontal start widgets: unconnected or connected to the parent only
            boolean horizontalStart = (leftTarget == null && rightTarget == null)
                    || (leftTarget != null && leftTarget.owner == parent && rightTarget == null)
                    || (rightTarget != null && rightTarget.owner == parent && leftTarget == null)
                    || (leftTarget != null && leftTarget.owner == parent && rightTarget != null && rightTarget.owner == parent);
            // The start lists seed measureGroup. Centre-connected widgets, guidelines and helpers
            // never seed it.
            if (horizontalStart && widget.center.target == null && !(widget instanceof Guideline) && !(widget instanceof Helper)) {
                group.startHorizontalWidgets.add(widget);
            }
            ConstraintAnchor topTarget = widget.top.target;
            ConstraintAnchor bottomTarget = widget.bottom.target;
            // Vertical start widgets: unconnected or connected to the parent only
            boolean verticalStart = (topTarget == null && bottomTarget == null)
                    || (topTarget != null && topTarget.owner == parent && bottomTarget == null)
                    || (bottomTarget != null && bottomTarget.owner == parent && topTarget == null)
                    || (topTarget != null && topTarget.owner == parent && bottomTarget != null && bottomTarget.owner == parent);
            // Baseline-connected widgets are left out as well, since measureWidget reaches them
            // through the baseline dependents of their target.
            if (verticalStart && widget.center.target == null && widget.baseline.target == null && !(widget instanceof Guideline) && !(widget instanceof Helper)) {
                group.startVerticalWidgets.add(widget);
            }
            // A helper is unsupported itself, but it still pulls its member widgets into this
            // group.
            if (widget instanceof Helper) {
                group.supported = false;
                container.skipSolver = false;
                widget.measurable = false;
                if (hasWrapContent) {
                    return false;
                }
                Helper helper = (Helper) widget;
                // Members widgets[0] up to widgetsCount join the same group.
                for (int i = 0; i < helper.widgetsCount; i++) {
                    if (!addToGroup(helper.widgets[i], group, groups, hasWrapContent)) {
                        return false;
                    }
                }
            }
            int length = widget.anchors.length;
            for (int i = 0; i < length; i++) {
                ConstraintAnchor anchor = widget.anchors[i];
                ConstraintAnchor target = anchor.target;
                // Connections to the parent are skipped, so the parent never joins a group and its
                // anchors gain no dependents here.
                if (target != null && target.owner != widget.parent) {
                    // A centre connection to a sibling is unsupported, but that sibling still
                    // joins the group through the call below.
                    if (anchor.type == ConstraintAnchor.Type.CENTER) {
                        group.supported = false;
                        container.skipSolver = false;
                        widget.measurable = false;
                        if (hasWrapContent) {
                            return false;
                        }
                    } else {
                        ResolutionAnchor node = anchor.node;
                        // This anchor becomes a dependent of the target's node, which
                        // measureWidget follows. The exception is a target that connects back to
                        // this anchor, so two anchors never list each other.
                        if (target.target != anchor) {
                            target.node.dependents.add(node);
                        }
                    }
                    if (!addToGroup(anchor.target.owner, group, groups, hasWrapContent)) {
                        return false;
                    }
                }
            }
            return true;
        }
        // The widget was reached from another group, so that group is folded into this one. Its
        // members, start lists and cleared supported flag carry over, and members are re-pointed so
        // later group checks see one group.
        if (currentGroup != group) {
            group.widgets.addAll(currentGroup.widgets);
            group.startHorizontalWidgets.addAll(widget.group.startHorizontalWidgets);
            group.startVerticalWidgets.addAll(widget.group.startVerticalWidgets);
            ConstraintWidgetGroup previous = widget.group;
            if (!previous.supported) {
                group.supported = false;
            }
            // The absorbed group is removed from groups so layoutGroups does not measure its
            // widgets a second time.
            groups.remove(previous);
            for (ConstraintWidget member : previous.widgets) {
                member.group = group;
            }
        }
        // A widget already in this group ends the walk here, which stops the recursion on cyclic
        // connections.
        return true;
    }

    public static int computeMatchSize(ConstraintWidget widget, int orientation) {
        float mult;
        int start = orientation * 2;
        ConstraintAnchor startAnchor = widget.anchors[start];
        ConstraintAnchor endAnchor = widget.anchors[start + 1];
        // Returns 0 unless both anchors on this axis target the parent, so only parent-centred
        // widgets get a bias gap.
        if (startAnchor.target == null || startAnchor.target.owner != widget.parent || endAnchor.target == null || endAnchor.target.owner != widget.parent) {
            return 0;
        }
        ConstraintWidget parent = widget.parent;
        int size = parent.getLength(orientation) - startAnchor.getMargin();
        int size2 = size - endAnchor.getMargin();
        if (orientation == 0) {
            mult = widget.horizontalBias;
        } else {
            mult = widget.verticalBias;
        }
        // Example: parent 400, margins 10 and 10, length 100, bias 0.5 gives (380 - 100) * 0.5 = 140.
        // The int cast truncates.
        return (int) ((size2 - widget.getLength(orientation)) * mult);
    }

    /**
     * Example: height 200 and ratio 1.5 give 300 when the ratio side is 0, otherwise 133. Returns -1
     * when neither behaviour is 3.
     */
    public static int applyRatio(ConstraintWidget widget) {
        int ratio;
        // Horizontal behaviour 3 is checked first. Ratio side 0 multiplies the height and any
        // other side divides it, and the result is written back as the width.
        if (widget.getHorizontalBehaviour() == 3) {
            if (widget.dimensionRatioSide == 0) {
                ratio = (int) (widget.getHeight() * widget.dimensionRatio);
            } else {
                ratio = (int) (widget.getHeight() / widget.dimensionRatio);
            }
            widget.setWidth(ratio);
        } else if (widget.getVerticalBehaviour() == 3) {
            // For the height, side 1 multiplies the width and any other side divides it.
            if (widget.dimensionRatioSide == 1) {
                ratio = (int) (widget.getWidth() * widget.dimensionRatio);
            } else {
                ratio = (int) (widget.getWidth() / widget.dimensionRatio);
            }
            widget.setHeight(ratio);
        } else {
            ratio = -1;
        }
        return ratio;
    }
}
