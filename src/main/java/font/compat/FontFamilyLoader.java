/*
 * Picks the font variant closest to a requested style and turns it into a Typeface, from either
 * provider font infos or a family parsed from resources. Both paths score candidates the same way.
 * The chosen font's bytes are copied into a temporary cache file through FontFileUtil, the
 * Typeface is loaded from that file's path, and the file is then deleted. Failures come back as
 * null rather than exceptions.
 */
package font.compat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import android.support.v4.content.res.FontResourcesParserCompat;
import android.support.v4.provider.FontsContractCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FontFamilyLoader {

    public Typeface createFromFontInfos(Context context, CancellationSignal cancellationSignal,
                                        FontsContractCompat.FontInfo[] fonts, int style) {
        // With no candidates there is nothing to pick, and findBestFontInfo would return null for
        // an empty array.
        if (fonts.length < 1) {
            return null;
        }
        final FontsContractCompat.FontInfo font = findBestFontInfo(fonts, style);

        // Closed in finally whether the copy succeeds, fails or throws, because createFromStream
        // does not close its input.
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(font.getUri());
            return createFromStream(context, is);
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {}
            }
        }
    }

    public Typeface createFromFamily(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry family,
                                     Resources resources, int style) {
        FontResourcesParserCompat.FontFileResourceEntry[] fonts = family.getEntries();
        // Only the BOLD and ITALIC bits of style count: bold targets weight 700, otherwise 400.
        int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean targetItalic = (style & Typeface.ITALIC) != 0;

        FontResourcesParserCompat.FontFileResourceEntry bestFont = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontResourcesParserCompat.FontFileResourceEntry font : fonts) {
            // Weight distance is doubled, so any nonzero weight gap scores at least 2 and
            // outweighs the 1-point italic penalty; italic only breaks ties. For BOLD|ITALIC, a
            // 700 upright font scores 1 and a 600 italic font scores 200, so the upright one wins.
            int score = Math.abs(font.getWeight() - targetWeight) * 2;
            if (font.isItalic() != targetItalic) {
                score += 1;
            }
            // The strict comparison keeps the earliest entry among equal scores.
            if (bestFont == null || bestScore > score) {
                bestFont = font;
                bestScore = score;
            }
        }

        if (bestFont == null) return null;
        return TypefaceFactory.createFromResourceFontFile(context, resources, bestFont.getResourceId(), bestFont.getFileName(), style);
    }

    public FontsContractCompat.FontInfo findBestFontInfo(FontsContractCompat.FontInfo[] fonts, int style) {
        int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean targetItalic = (style & Typeface.ITALIC) != 0;

        FontsContractCompat.FontInfo bestFont = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontsContractCompat.FontInfo font : fonts) {
            int score = Math.abs(font.getWeight() - targetWeight) * 2;
            if (font.isItalic() != targetItalic) {
                score += 1;
            }
            if (bestFont == null || bestScore > score) {
                bestFont = font;
                bestScore = score;
            }
        }
        return bestFont;
    }

    public Typeface createFromStream(Context context, InputStream input) {
        File file = FontFileUtil.createTempFontFile(context);
        if (file == null) return null;

        try {
            // writeStreamToFile turns IOExceptions into false, and createFromFile signals an
            // unloadable font with a RuntimeException, which is caught below.
            if (!FontFileUtil.writeStreamToFile(file, input)) return null;
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException ignored) {
            return null;
        } finally {
            // Runs on every path once the file exists, early returns included, so temp files do
            // not pile up in the cache dir.
            file.delete();
        }
    }

    public Typeface createFromResource(Context context, Resources resources,
                                       int resourceId, String filename, int style) {

        File file = FontFileUtil.createTempFontFile(context);
        if (file == null) return null;

        try {
            // A missing resource surfaces as a RuntimeException from openRawResource, which the
            // catch turns into null.
            if (!FontFileUtil.writeResourceToFile(file, resources, resourceId)) return null;
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException ignored) {
            return null;
        } finally {
            file.delete();
        }
    }

}
