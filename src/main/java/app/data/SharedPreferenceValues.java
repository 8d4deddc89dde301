package app.data;

public class SharedPreferenceValues {
    public static int sharedIntFirst = 0;
    public static int sharedIntSecond = 0;
    public static String sharedStringFirst = "";
    public static String sharedStringSecond = "";
}
