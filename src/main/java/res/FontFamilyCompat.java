package res;

/**
 * A font family read from resources: its files with their weight and slant.
 */
public class FontFamilyCompat {

    public static class FontFamilyFiles {
        public FontFile[] files;
    }

    public static class FontFile {
        public int weight;
        public boolean italic;
        public int resourceId;
        public String path;
    }
}
