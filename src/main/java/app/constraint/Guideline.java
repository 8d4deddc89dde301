/*
 * Marks a widget as a guideline, adding nothing to ConstraintWidget's frame and anchors.
 */
package app.constraint;

public class Guideline extends ConstraintWidget {
}
