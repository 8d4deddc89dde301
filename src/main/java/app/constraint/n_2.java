package app.constraint;

import java.util.ArrayList;
import java.util.List;

// A resolution node in the graph of anchor positions.
public abstract class n_2 {
    // Nodes that depend on this one
    public final List<n_2> a = new ArrayList<>();
}
