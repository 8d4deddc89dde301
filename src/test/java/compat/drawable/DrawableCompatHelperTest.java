/*
 * Checks that DrawableCompatHelper hands tint, tint-mode and hotspot calls straight to a drawable
 * that supports them, and that wrapForTinting returns such a drawable unwrapped. The anonymous
 * ColorDrawable records each call it receives in order, so one list comparison covers both the
 * forwarding and its order.
 */
package compat.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import host.AppRunner;

@RunWith(AppRunner.class)
public class DrawableCompatHelperTest {

    @Test
    public void tintAndHotspotReachTheDrawableWhichNeedsNoWrapper() {
        List<Object> calls = new ArrayList<>();
        ColorDrawable drawable = new ColorDrawable(Color.WHITE) {
            @Override
            public void setTintList(ColorStateList tint) {
                calls.add(tint.getDefaultColor());
            }

            @Override
            public void setTintMode(PorterDuff.Mode mode) {
                calls.add(mode);
            }

            @Override
            public void setHotspot(float x, float y) {
                // Floats join as "3.0,4.0", the form the expected list holds.
                calls.add(x + "," + y);
            }

            @Override
            public void setHotspotBounds(int left, int top, int right, int bottom) {
                calls.add(left + "," + top + "," + right + "," + bottom);
            }
        };
        DrawableCompatHelper.setTint(drawable, Color.RED);
        DrawableCompatHelper.setTintList(drawable, ColorStateList.valueOf(Color.BLUE));
        DrawableCompatHelper.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
        DrawableCompatHelper.setHotspot(drawable, 3f, 4f);
        DrawableCompatHelper.setHotspotBounds(drawable, 1, 2, 30, 40);
        assertEquals(List.of(Color.RED, Color.BLUE, PorterDuff.Mode.MULTIPLY, "3.0,4.0", "1,2,30,40"), calls);
        // assertSame shows that the drawable itself is returned, not a wrapper around it.
        assertSame(drawable, DrawableCompatHelper.wrapForTinting(drawable));
    }
}
