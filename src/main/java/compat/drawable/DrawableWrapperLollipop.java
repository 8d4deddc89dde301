package compat.drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * From API 21 the wrapped drawable tints itself, so the tint is handed on to it.
 */
public class DrawableWrapperLollipop extends DrawableWrapperBase {

    public DrawableWrapperLollipop(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        drawable.setTintList(tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }

    @Override
    public void setHotspot(float x, float y) {
        drawable.setHotspot(x, y);
    }
}
