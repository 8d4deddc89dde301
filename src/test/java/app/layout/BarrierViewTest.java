/*
 * Checks BarrierView under Robolectric in two ways: an end barrier configured from attributes
 * inside a real ConstraintLayout, and the mapping from setType values to the type of its solver
 * Barrier. The solver type is read by reflection from barrier.config, and each test child is a
 * plain View 10 high at the parent's top.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.R;
import android.support.constraint.solver.widgets.Barrier;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import host.AppRunner;

@RunWith(AppRunner.class)
public class BarrierViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // the solver Barrier has no getter for its type
    private static int solverType(BarrierView barrier) throws Exception {
        Field type = Barrier.class.getDeclaredField("mBarrierType");
        // The field is private, so access must be opened before getInt.
        type.setAccessible(true);
        return type.getInt(barrier.config);
    }

    // a view 10 high at the top, left on the parent's left (toRightOf 0) or right of a view
    private View child(ConstraintLayout parent, int width, int toRightOf) {
        View view = new View(context);
        view.setId(View.generateViewId());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, 10);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        if (toRightOf == 0) {
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            params.leftToRight = toRightOf;
        }
        parent.addView(view, params);
        return view;
    }

    @Test
    public void endBarrierFromXmlPlacesAViewAfterTheWidestReferencedView() throws Exception {
        ConstraintLayout layout = new ConstraintLayout(context);
        View a = child(layout, 100, 0);
        View b = child(layout, 250, 0);
        BarrierView barrier = new BarrierView(context);
        barrier.setId(View.generateViewId());
        barrier.init(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barrierDirection, "end")
                .addAttribute(R.attr.barrierAllowsGoneWidgets, "false")
                .build());
        barrier.setReferencedIds(new int[] {a.getId(), b.getId()});
        layout.addView(barrier);
        View c = child(layout, 50, barrier.getId());

        // Exact specs fix the layout at 1000 by 1000, so only the constraints decide c's left
        // edge.
        int size = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY);
        layout.measure(size, size);
        layout.layout(0, 0, 1000, 1000);

        // b, at 250 wide, is the wider referenced view, so the barrier and c's left sit at 250.
        assertEquals(250, c.getLeft());
        // End resolves to solver type 1 in left-to-right, matching resolved(6) below.
        assertEquals(1, solverType(barrier));
        assertFalse(barrier.config.allowsGoneWidget());
    }

    /**
     * Sets each type on one barrier in turn and collects the solver type after each, so the list
     * keeps the argument order.
     */
    private List<Integer> resolved(int... types) throws Exception {
        BarrierView barrier = new BarrierView(context);
        List<Integer> solverTypes = new ArrayList<>();
        for (int type : types) {
            barrier.setType(type);
            solverTypes.add(solverType(barrier));
        }
        return solverTypes;
    }

    @Test
    public void startAndEndFollowTheLayoutDirectionAndOtherTypesPassThrough() throws Exception {
        // start 5, end 6 and bottom 3 in left-to-right, then right-to-left
        assertEquals(List.of(0, 1, 3), resolved(5, 6, 3));
        // Switches the environment to right-to-left before the next barrier is built, so start and
        // end swap while 3 passes through.
        RuntimeEnvironment.setQualifiers("+ldrtl");
        assertEquals(List.of(1, 0, 3), resolved(5, 6, 3));
    }
}
