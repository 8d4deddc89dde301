/*
 * Holds a fixed static array of three integer constants.
 */
package app.icons;

public final class IconIds {

    public static final int[] iconIds = new int[]{
            2130837727,
            2130837744,
            2130837765
    };
}
