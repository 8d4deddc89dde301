/*
 * Runs on a worker thread to ask a server whether the app's license holds, and runs the supplied
 * callback only when the server answers with the number 1. An HttpConnector built from the
 * application's session supplies the connection. The task reads the whole body into one string,
 * parses it as an integer and then disconnects. URL, I/O and number-format failures are printed
 * and count as an invalid license.
 */
package app.license;

import com.quarolor.cedarc.activities.MainActivity;

import net.jalvovia.HttpConnector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class LicenseCheckTask implements Runnable {
    public final MainActivity activity;
    public final Runnable callback;

    @Override
    public void run() {

        boolean validLicense = false;
        HttpConnector connector = new HttpConnector(activity.app.session);

        try {
            // Any status other than 200 leaves validLicense false, so the callback is skipped.
            if (((HttpURLConnection) connector.connection).getResponseCode() == 200) {

                InputStream raw = connector.connection.getInputStream();
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(raw));
                String line;
                while ((line = br.readLine()) != null) sb.append(line);

                // a response of 1 means the key is valid and the callback runs
                int i = Integer.parseInt(sb.toString());
                if (i == 1) validLicense = true;
            }
        } catch (MalformedURLException me) {
            me.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        }
        // The callback runs on this same worker thread, before the connection is disconnected.
        if (validLicense) this.callback.run();
        if (connector.connection != null)
            ((HttpURLConnection) connector.connection).disconnect();
    }

    public LicenseCheckTask(MainActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
