/*
 * Passes HTML source and flags straight to Html.fromHtml and returns the styled text.
 */
package util;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

    public static Spanned fromHtml(String source, int flags) {
        return Html.fromHtml(source, flags);
    }
}
