/*
 * Applies hotspot and tint calls to a Drawable across API levels. From API 21 each call goes
 * straight to the platform method. Below 21, hotspot calls do nothing, and tint calls reach only
 * drawables that implement TintAwareDrawable. wrapForTinting gives older drawables such a wrapper
 * so that later tint calls take effect.
 */
package compat.drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.TintAwareDrawable;

import java.lang.reflect.Method;

public final class DrawableCompatHelper {

    public static Method hotspotMethod;
    public static boolean hotspotMethodFetched;
    public static Method tintMethod;
    public static boolean tintMethodFetched;

    public static void setHotspot(Drawable drawable, float x, float y) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setHotspot(x, y);
        }
    }

    public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setHotspotBounds(left, top, right, bottom);
        }
    }

    public static void setTint(Drawable drawable, int tint) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setTint(tint);
        } else if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTint(tint);
        }
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setTintList(tint);
        } else if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTintList(tint);
        }
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setTintMode(tintMode);
        } else if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTintMode(tintMode);
        }
    }

    /**
     * From API 23 the drawable is returned as is. On 21–22, anything not tint-aware is wrapped in
     * DrawableWrapperLollipop. Below 21 it is wrapped in DrawableWrapperBase. Callers must use the
     * returned drawable.
     */
    public static Drawable wrapForTinting(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 23) {
            return drawable;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            return (drawable instanceof TintAwareDrawable)
                    ? drawable
                    : new DrawableWrapperLollipop(drawable);
        }

        return (drawable instanceof TintAwareDrawable)
                ? drawable
                : new DrawableWrapperBase(drawable);
    }
}
