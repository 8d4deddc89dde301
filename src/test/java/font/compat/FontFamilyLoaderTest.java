/*
 * Exercises FontFamilyLoader and FontFileUtil against a real TrueType file from the test
 * resources. It covers picking the best match from a family or a provider list, loading from a
 * stream, a raw resource or a file Uri, and mapping a Uri into memory. A Resources subclass serves
 * that file for every raw id and records each id it opens in opened, which shows which family
 * member was chosen. assertNoTempFile then checks that a load leaves no file named with the
 * ".font" prefix in the cache directory, after both success and failure.
 */
package font.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import android.support.v4.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import android.support.v4.provider.FontsContractCompat.FontInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.AppRunner;

@RunWith(AppRunner.class)
public class FontFamilyLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FontFamilyLoader loader = new FontFamilyLoader();
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test.
     */
    private final List<Integer> opened = new ArrayList<>();

    private static InputStream font() {
        return FontFamilyLoaderTest.class.getResourceAsStream("/DejaVuSansMono.ttf");
    }

    // The app has no font among its resources: these Resources open the test font for any raw id.
    private Resources fontResources() {
        Resources app = context.getResources();
        return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                opened.add(id);
                return font();
            }
        };
    }

    private void assertNoTempFile() {
        // The filter looks only at cache entries whose names start with ".font", so other files in
        // that directory do not affect the check.
        assertArrayEquals(new String[0], context.getCacheDir().list((dir, name) -> name.startsWith(".font")));
    }

    /**
     * Uses the same sign rule as infos below and gives the files raw ids 1, 2, 3 and so on in
     * order. For example, family(400, -700, 700) yields ids 1 to 3, and only id 3 is upright bold.
     */
    private static FontFamilyFilesResourceEntry family(int... weights) {
        FontFileResourceEntry[] files = new FontFileResourceEntry[weights.length];
        for (int i = 0; i < weights.length; i++) {
            files[i] = new FontFileResourceEntry(null, Math.abs(weights[i]), weights[i] < 0, null, 0, i + 1);
        }
        return new FontFamilyFilesResourceEntry(files);
    }

    // a negative weight stands for an italic font
    private static FontInfo[] infos(int... weights) {
        FontInfo[] infos = new FontInfo[weights.length];
        for (int i = 0; i < weights.length; i++) {
            infos[i] = new FontInfo(Uri.EMPTY, 0, Math.abs(weights[i]), weights[i] < 0, 0);
        }
        return infos;
    }

    @Test
    public void boldOfAFamilyLoadsTheUprightBoldFileThroughATempFile() {
        assertNotNull(loader.createFromFamily(context, family(400, -700, 700), fontResources(), Typeface.BOLD));
        // Only id 3 was opened, because for plain BOLD the italic 700 at id 2 lost to the upright
        // 700.
        assertEquals(List.of(3), opened);
        assertNoTempFile();
    }

    @Test
    public void weightCountsDoubleAgainstSlantAndTheFirstWinsATie() {
        // regular: 401 upright scores 2, 400 italic 1, 399 italic 3
        assertEquals(400, loader.findBestFontInfo(infos(401, -400, -399), Typeface.NORMAL).getWeight());
        // 300 and 500 are both 100 away from 400, which is a tie, and the first in the list wins.
        assertEquals(300, loader.findBestFontInfo(infos(300, 500), Typeface.NORMAL).getWeight());
        // For BOLD_ITALIC the italic 700 matches both weight and slant, so it beats the upright
        // 700 that is listed first.
        FontInfo boldItalic = loader.findBestFontInfo(infos(700, -700), Typeface.BOLD_ITALIC);
        assertEquals(700, boldItalic.getWeight());
        assertEquals(true, boldItalic.isItalic());
    }

    @Test
    public void noFontsGiveNull() {
        // An empty list and an empty family both give null, and no raw resource is opened for the
        // empty family.
        assertNull(loader.createFromFontInfos(context, null, infos(), Typeface.NORMAL));
        assertNull(loader.createFromFamily(context, family(), fontResources(), Typeface.NORMAL));
        assertEquals(List.of(), opened);
    }

    @Test
    public void typefaceFromAStreamARawResourceAndAProviderUri() throws IOException {
        try (InputStream in = font()) {
            assertNotNull(loader.createFromStream(context, in));
        }
        // Id 7 opens the same test file, since fontResources ignores the id it is given.
        assertNotNull(loader.createFromResource(context, fontResources(), 7, "font.ttf", Typeface.NORMAL));
        File file = new File(context.getFilesDir(), "mono.ttf");
        try (InputStream in = font()) {
            Files.copy(in, file.toPath());
        }
        // The FontInfo points at a plain file Uri to the copy in the files directory.
        FontInfo[] provided = {new FontInfo(Uri.fromFile(file), 0, 400, false, 0)};
        assertNotNull(loader.createFromFontInfos(context, null, provided, Typeface.NORMAL));
        assertNoTempFile();
    }

    @Test
    public void aFontUriMapsToTheWholeFileAndAMissingFileToNull() throws IOException {
        File file = new File(context.getFilesDir(), "mapped.ttf");
        try (InputStream in = font()) {
            Files.copy(in, file.toPath());
        }
        ByteBuffer buffer = FontFileUtil.mapUriToBuffer(context, null, Uri.fromFile(file));
        byte[] mapped = new byte[buffer.remaining()];
        buffer.get(mapped);
        assertArrayEquals(Files.readAllBytes(file.toPath()), mapped);
        // A Uri to a file that does not exist gives null, not an exception.
        assertNull(FontFileUtil.mapUriToBuffer(context, null, Uri.fromFile(new File(file.getParent(), "none.ttf"))));
    }

    @Test
    public void aStreamThatFailsGivesNullAndLeavesNoTempFile() {
        // A stream whose first read throws makes the load fail partway through, and the check
        // after it shows that no temporary file is left behind.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("cut off");
            }
        };
        assertNull(loader.createFromStream(context, broken));
        assertNoTempFile();
    }
}
