/*
 * Builds the folder for zset data and a format pattern for per-set zip files inside it. The folder
 * is the app-specific external files directory on newer Android versions and the shared external
 * storage root otherwise.
 */
package app.data;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class ZsetPaths {
    public final Context context;

    public ZsetPaths(Context context) {
        this.context = context;
    }

    public String getZipPathPattern() {
        // The set id is zero-padded to six digits, so 7 becomes "000007.zip".
        return getZsetDirectory() + "/%06d.zip";
    }

    public String getZsetDirectory() {
        Integer sdk = Build.VERSION.SDK_INT;
        // Only API levels above Q (29) use the app-specific directory; Q itself still uses the
        // shared storage root.
        if (sdk > Build.VERSION_CODES.Q) {
            return context.getExternalFilesDir("").getAbsolutePath() + "/CEDA_MOBILE_RC/data/zsets";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CEDA_MOBILE_RC/data/zsets";
    }
}
