package app.constraint;

// Places widgets directly, without the general solve.
public class Optimizer {

    private Optimizer() {
    }

    // Places the widget at start on axis o, keeping its length, and resolves its anchor nodes.
    public static void setOptimizedWidget(ConstraintWidget widget, int o, int start) {
        int length = widget.getLength(o);
        widget.setFrame(start, start + length, o);
        ResolutionAnchor startNode = widget.anchors[o * 2].node;
        ResolutionAnchor endNode = widget.anchors[o * 2 + 1].node;
        startNode.resolvedTarget = widget.parent == null ? null : widget.parent.anchors[o * 2].node;
        startNode.resolvedOffset = start;
        startNode.state = 1;
        endNode.resolvedTarget = startNode;
        endNode.resolvedOffset = length;
        endNode.state = 1;
    }
}
