/*
 * Static helpers that move font data through the app cache directory: they reserve a uniquely
 * named temp file, copy a stream or raw resource into it, and memory-map content behind a Uri.
 * Errors are logged or swallowed and reported as null or false.
 */
package font.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FontFileUtil {

    private static final String TAG = "TypefaceCompatUtil";
    private static final String CACHE_FILE_PREFIX = ".font";

    public static File createTempFontFile(Context context) {
        // Pid and tid in the name keep concurrent processes and threads apart; pid 1234 and tid 56
        // give ".font1234-56-0", then "-1", and so on.
        String prefix = CACHE_FILE_PREFIX + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; ++i) {
            File file = new File(context.getCacheDir(), prefix + i);
            try {
                // createNewFile is atomic and returns false when the name exists, so the first
                // free name among 100 tries is claimed; null after all fail.
                if (file.createNewFile()) return file;
            } catch (IOException e) {
                // try the next file name
            }
        }
        return null;
    }

    public static ByteBuffer mapUriToBuffer(Context context, CancellationSignal cancellationSignal, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // The descriptor and stream are both closed on exit, while the returned mapping stays
        // valid after its channel closes. Null is returned if the provider gives no descriptor or
        // an IOException occurs.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            if (pfd == null) return null;
            try (FileInputStream input = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = input.getChannel();
                long size = channel.size();
                // Maps the whole file read-only, from offset 0 to its current size.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeResourceToFile(File file, Resources resources, int resourceId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resourceId);
            // Closing the resource stream falls to this method, since writeStreamToFile leaves its
            // input open.
            return writeStreamToFile(file, inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {}
            }
        }
    }

    public static boolean writeStreamToFile(File file, InputStream inputStream) {
        // Allows disk writes under StrictMode for the calling thread; the previous policy is
        // restored in finally.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        FileOutputStream out = null;
        try {
            // Passing false overwrites any existing content rather than appending.
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {}
            }
            StrictMode.setThreadPolicy(old);
        }
    }


}
