/*
 * App-wide user fields held in memory. The numbers start at 0 and the names start empty.
 */
package app.data;

public class SharedPreferenceValues {
    public static int userId = 0;
    public static int userType = 0;
    public static String studentName = "";
    public static String centerName = "";
}
