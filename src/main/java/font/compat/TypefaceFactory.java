/*
 * Builds a Typeface from a font resource by passing every argument to createFromResource on a new
 * FontFamilyLoader, made afresh on each call.
 */
package font.compat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

public class TypefaceFactory {

    public static Typeface createFromResourceFontFile(Context context, Resources resources, int id, String path, int style) {
        return new FontFamilyLoader().createFromResource(context, resources, id, path, style);
    }
}
