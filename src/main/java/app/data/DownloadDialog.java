/*
 * Downloads a URL to a local file on a background thread while a non-cancelable horizontal
 * progress dialog shows how far it has got. The thread reports through the shared handler using
 * Message.arg1 and arg2: total size first, then the running byte count, then a finish flag. On the
 * finish message the handler dismisses the dialog. If a listener is set, it also deletes the
 * current set's zip when the download failed and then opens the menu. The handler touches
 * progressDialog, so startDownload must create the dialog before the thread posts anything.
 */
package app.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.quarolor.cedarc.R;
import com.quarolor.cedarc.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDialog {

    /**
     * The interface has no methods, but the handler casts any non-null listener to
     * MainActivity.DownloadCallback, so another implementation would throw ClassCastException on
     * finish.
     */
    public static interface DownloadListener {
    }

    /**
     * While this stays null, the finish message only dismisses the dialog: no file is deleted and
     * no menu is opened.
     */
    public DownloadListener listener = null;
    public ProgressDialog progressDialog;
    public Context context;

    public DownloadDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call replaces progressDialog, and every thread posts to the one shared handler, so
     * messages always drive whichever dialog was created last.
     */
    public void startDownload(String urlPath, String downloadPath) {
        Resources resources = context.getResources();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(resources.getString(R.string.gather_data));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The user cannot dismiss the dialog; only the finish message (arg1 3) closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The no-argument Handler is bound to the Looper of the thread that built this object, so
        // all dialog updates run there rather than on the download thread.
        new DownloadThread(handler, urlPath, downloadPath).start();
    }

    // arg1: 1 = total size, 2 = bytes read so far, 3 = finished (arg2 == 1 on success)
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other arg1 value are ignored.
            switch (msg.arg1) {
                case 1:
                    progressDialog.setMax(msg.arg2);
                    break;
                case 2:
                    progressDialog.setProgress(msg.arg2);
                    break;
                case 3:
                    progressDialog.dismiss();
                    if (listener != null) {
                        boolean result = msg.arg2 == 1;
                        MainActivity.DownloadCallback callback = (MainActivity.DownloadCallback) listener;
                        if (result == false) {
                            // On failure, the zip for the current set id is removed. For
                            // example, id 42 gives ".../000042.zip".
                            String path = String.format(callback.activity.pathHelper.getZipPathPattern(), ImageUtils.currentSetId);
                            try {
                                File file = new File(path);
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The menu opens after both success and failure.
                        MainActivity.openMenu(callback.activity);
                    }
                    break;
            }
        }
    };

    public class DownloadThread extends Thread {
        public Handler handler;
        public String url;
        public String filePath;

        public DownloadThread(Handler handler, String url, String filePath) {
            this.handler = handler;
            this.url = url;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/zip");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.connect();
                // The output file is opened before any data is read; if its folder is missing,
                // FileOutputStream throws and the catch below reports failure.
                FileOutputStream fos = new FileOutputStream(new File(filePath));
                InputStream is = connection.getInputStream();
                // The total is sent before any progress so the bar's maximum is set first;
                // getContentLength gives -1 when the server sends no length.
                Message m = handler.obtainMessage();
                m.arg1 = 1;
                m.arg2 = connection.getContentLength();
                handler.sendMessage(m);
                // Data is copied in 1024-byte chunks with one progress message per chunk, so a
                // 10240-byte body produces ten progress updates.
                byte buf[] = new byte[1024];
                int size = 0;
                int sumSize = 0;
                size = is.read(buf);

                // read returns -1 at end of stream, which ends the loop.
                while (size > 0) {
                    fos.write(buf, 0, size);
                    sumSize += size;
                    m = handler.obtainMessage();
                    m.arg1 = 2;
                    m.arg2 = sumSize;
                    handler.sendMessage(m);
                    size = is.read(buf);
                }

                fos.close();
                is.close();
                m = handler.obtainMessage();
                m.arg1 = 3;
                // Success requires at least the advertised byte count: with a length of 5000 and
                // only 4096 bytes read, arg2 is 0. With an unknown length (-1), any byte count
                // counts as success.
                m.arg2 = sumSize < connection.getContentLength()?0:1;
                handler.sendMessage(m);
            } catch (Exception ex) {
                // Any exception, such as a bad URL, a failed connection or a write error, ends the
                // download with a failure flag.
                Message m = handler.obtainMessage();
                m.arg1 = 3;
                m.arg2 = 0;
                handler.sendMessage(m);
            }
        }
    }
}
