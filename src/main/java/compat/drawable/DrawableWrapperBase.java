/*
 * Hands drawing, bounds, intrinsic size, alpha, colour filter and opacity straight to the wrapped
 * drawable, and turns the tint calls into a PorterDuffColorFilter on it. setTint wraps its colour
 * in a one-colour ColorStateList and goes through setTintList. setTintList and setTintMode each
 * store their value, then applyTint rebuilds the filter.
 */
package compat.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.TintAwareDrawable;

/**
 * Wraps a drawable that cannot be tinted itself and tints it through a colour filter.
 */
public class DrawableWrapperBase extends Drawable implements TintAwareDrawable {
    public Drawable drawable;
    public ColorStateList tint;
    /**
     * SRC_IN by default, so a tint keeps the drawable's alpha shape and replaces its colours.
     */
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public DrawableWrapperBase(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void setTint(int tint) {
        setTintList(ColorStateList.valueOf(tint));
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.tint = tint;
        applyTint();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        applyTint();
    }

    public void applyTint() {
        // A null tint list or mode makes this a no-op.
        if (tint != null && tintMode != null) {
            // The colour is picked for this wrapper's own state, falling back to the list's
            // default; the new filter replaces any filter set through setColorFilter.
            drawable.setColorFilter(new PorterDuffColorFilter(tint.getColorForState(getState(), tint.getDefaultColor()), tintMode));
        }
    }
}
