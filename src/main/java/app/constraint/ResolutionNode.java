package app.constraint;

import java.util.ArrayList;
import java.util.List;

// A resolution node in the graph of anchor positions.
public abstract class ResolutionNode {
    // Nodes that depend on this one
    public final List<ResolutionNode> dependents = new ArrayList<>();
}
