/*
 * Holds static state and helpers shared across screens. The current set and its contents, the
 * category, the server date and the status text live in public static fields that any caller reads
 * or replaces. Helpers cover greying out a disabled layout, choosing result images and reading a
 * stream into text. A background task stores the server's date. openZipImage pulls one page image
 * out of a set's ZIP archive through a cache file. Because the state is static, every screen sees
 * the latest value written by any other screen.
 */
package app.data;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.widget.ImageView;

import com.quarolor.cedarc.R;
import com.quarolor.cedarc.RCApplication;

import model.Content;
import model.Sentence;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageUtils {

    public static RCApplication app;
    public static ImageUtils instance;
    public static int currentSetId;
    /**
     * Shared list that gatherItems flattens. Whoever loads a set replaces or refills it.
     */
    public static ArrayList<Content> setContents = new ArrayList<Content>();
    public static int currentCategoryId;
    public static String serverDate;
    /**
     * Fixed at three entries, each null until something assigns it.
     */
    public static String[] statusSlots = new String[3];
    public static String pendingText = "";

    /**
     * Collects the sentences of every content in setContents, in list order. The result is empty when
     * setContents is empty.
     */
    public static ArrayList<Sentence> gatherItems() {
        ArrayList<Sentence> res = new ArrayList<Sentence>();

        for (Content content : setContents) {
            res.addAll(content.sentences);
        }

        return res;
    }

    /**
     * The view's background is always replaced with resource id. When enabled, it gets the plain
     * drawable. When disabled, it gets a greyscale copy and the view also stops taking input.
     */
    public static void applyEnabledState(Context c, boolean enabled, ConstraintLayout view, int id) {
        view.setEnabled(enabled);
        Drawable drawable = c.getResources().getDrawable(id);
        if (!enabled) {
            if (drawable == null)
                drawable = null;
            else {
                // mutate keeps the grey filter on this drawable alone, so other drawables loaded
                // from the same resource keep their colours.
                drawable = drawable.mutate();
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 maps every colour to its grey level.
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                drawable.setColorFilter(filter);
            }
        }

        view.setBackground(drawable);
    }

    /**
     * Each line gets a trailing "\n", so "a\r\nb" becomes "a\nb\n". If a read fails, the text read
     * so far is returned. The stream is not closed here.
     */
    public static String readStream(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * isBest picks the best text and hand pair, and otherwise the wrong pair. Both views are
     * always set.
     */
    public static void setResultImages(ImageView handView, ImageView textView, boolean isBest) {
        int imgText, imgResult;
        if (isBest) {
            imgText = R.drawable.best_text;
            imgResult = R.drawable.best_hand;
        } else {
            imgText = R.drawable.wrong_text;
            imgResult = R.drawable.wrong_hand;
        }

        handView.setImageResource(imgResult);
        textView.setImageResource(imgText);
    }

    public static class ServerDateTask extends AsyncTask<String, Void, String> {

        /**
         * Body lines are joined with no separator. If execute fails, response stays null, so the
         * read step also throws and the result ends as "error2".
         */
        @Override
        public String doInBackground(String... params) {

            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("http://www.vocab-server.example/~app_VOCA_LINK/getserverdate.php");
            HttpResponse response = null;


            try {
                response = client.execute(httpGet);
            } catch (Exception ex) {
                sb.append("error1");
            }

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

            } catch (Exception ex) {
                // Clears whatever was appended before, including partial body text or "error1", so
                // the result holds only the marker.
                sb.setLength(0);
                sb.append("error2");
            }

            // Runs after both outcomes and releases the client's connections.
            client.getConnectionManager().shutdown();

            return sb.toString();
        }

        @Override
        public void onPostExecute(String date) {
            super.onPostExecute(date);
            // serverDate is set on the main thread only after the task completes, so earlier reads
            // see the previous value or null.
            serverDate = date;
        }
    }

    /**
     * Returns a stream over the given page of set setId, taken from that set's ZIP. It returns null
     * when the archive or the entry cannot be opened.
     */
    public static FileInputStream openZipImage(int page, int setId, Context c) {

        FileInputStream res = null;
        try {
            String srcpath = "";
            // Above API 29 the path is under the app's own external files directory. Otherwise it
            // is under the shared external storage root. The subpath is the same in both cases.
            if (Build.VERSION.SDK_INT > 29) {
                srcpath = c.getExternalFilesDir("").getAbsolutePath() + "/CEDA_MOBILE_RC/data/zsets";
            } else {
                srcpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CEDA_MOBILE_RC/data/zsets";
            }
            // For example, setId 42 gives "000042.zip", and page 3 of it is the entry "42_3.jpg".
            srcpath += ("/" + String.format("%06d.zip", setId));

            File zipf = new File(srcpath);

            String fname = String.format("%d_%d.jpg", setId, page);
            ZipInputStream instream = null;

            try {
                ZipFile reader = null;
                reader = new ZipFile(zipf);

                // The password is applied only when the archive reports encryption.
                if (reader.isEncrypted()) reader.setPassword("<zip-password>");
                FileHeader header = null;
                header = reader.getFileHeader(fname);

                // A missing entry leaves instream null, so the method returns null without
                // touching the cache.
                if (header != null)
                    instream = reader.getInputStream(header);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // copy the extracted page image into a fixed cache file and open that
            if (instream != null) {

                try {
                    File newpath = c.getCacheDir();
                    // The cache file name is fixed, so each call deletes and replaces the image
                    // written by the previous call.
                    File cfile = new File(newpath, "gccollect911.jpg");

                    if (cfile.exists())
                        cfile.delete();
                    cfile.createNewFile();

                    try (OutputStream output = new FileOutputStream(cfile)) {
                        byte[] buff = new byte[1024];
                        int cnt = 0;
                        // Copies in 1024-byte chunks until read returns 0 or -1.
                        while ((cnt = instream.read(buff)) > 0) {
                            output.write(buff, 0, cnt);
                        }
                    }
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                String newpath = c.getCacheDir() + "/gccollect911.jpg";
                File file = new File(newpath);

                // The caller receives an open stream on the cache file and is responsible for
                // closing it.
                res = new FileInputStream(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }
}
