package compat.drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A drawable that takes a tint on any API level.
 */
public interface TintAwareDrawable {
    void setTint(int tint);

    void setTintList(ColorStateList tint);

    void setTintMode(PorterDuff.Mode tintMode);
}
