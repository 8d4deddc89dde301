package provider;

import android.net.Uri;

/**
 * A request for fonts from a provider, which answers with FontInfo entries.
 */
public class FontRequest {

    public static class FontInfo {
        public Uri uri;
        public int weight;
        public boolean italic;
    }
}
