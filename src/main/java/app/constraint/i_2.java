package app.constraint;

// A guideline.
public class i_2 extends f_2 {
}
