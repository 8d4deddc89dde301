/*
 * Asks a server for a set's last-modified value, identified by its ID, and returns the reply as
 * trimmed text. fetchLastModified starts LastModifiedTask on a background thread and then blocks
 * in get() until the task finishes. The calling thread therefore waits for the whole network round
 * trip.
 */
package app.data;

import android.content.Context;
import android.os.AsyncTask;

import com.quarolor.cedarc.RCApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class LastModifiedFetcher {

    public RCApplication app;

    public LastModifiedFetcher(Context context) {
        this.app = (RCApplication) context.getApplicationContext();
    }

    public class LastModifiedTask extends AsyncTask<Integer, Void, String> {

        @Override
        public String doInBackground(Integer... params) {

            // Only the first argument is used. With no arguments this throws before the try, so
            // get() in fetchLastModified throws ExecutionException.
            int id = params[0];
            String lastModified = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("ID", "" + id));

                HttpPost httpPost = new HttpPost("https://www.learning-portal.example/~app_LINK/RC/setlastmodified.php");
                HttpClient client = new DefaultHttpClient();

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = client.execute(httpPost);
                InputStream is = response.getEntity().getContent();

                // trim removes the trailing newline that readStream adds, plus any surrounding
                // whitespace.
                String json = ImageUtils.readStream(is).trim();
                client.getConnectionManager().shutdown();
                lastModified = json;
            } catch (Exception e) {
            }
            // Any failure inside the try yields an empty string instead of an exception.
            return lastModified;
        }
    }

    public String fetchLastModified(int id) throws InterruptedException, ExecutionException {
        LastModifiedTask task = new LastModifiedTask();
        task.execute(id);
        // get() blocks the calling thread until doInBackground returns.
        return task.get();
    }
}
