package app.constraint;

// Places widgets directly, without the general solve.
public class k_2 {

    private k_2() {
    }

    // Places the widget at start on axis o, keeping its length, and resolves its anchor nodes.
    public static void b(f_2 widget, int o, int start) {
        int length = widget.j(o);
        widget.v(start, start + length, o);
        l_2 startNode = widget.A[o * 2].a;
        l_2 endNode = widget.A[o * 2 + 1].a;
        startNode.f_3 = widget.D == null ? null : widget.D.A[o * 2].a;
        startNode.g = start;
        startNode.b_4 = 1;
        endNode.f_3 = startNode;
        endNode.g = length;
        endNode.b_4 = 1;
    }
}
