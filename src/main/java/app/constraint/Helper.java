package app.constraint;

// A helper widget referencing other widgets.
public class Helper extends ConstraintWidget {
    // Members, of which the first widgetsCount are used
    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    public int widgetsCount;
}
