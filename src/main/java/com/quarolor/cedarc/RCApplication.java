/*
 * Application object that, at startup, fetches an app key from a server on a background thread and
 * then builds the shared request session that later network calls use. The thread posts a token
 * derived from a fresh nonce. It accepts the reply as appKey only if the reply equals a hash of
 * the auth key, nonce and token. It then hashes appKey, appId, companyName and a random salt into
 * a session ID used for Basic authorization. appKey stays null if the fetch or match fails, and
 * session is assigned only as the thread's last step. The preferences store that records set dates
 * is opened here too.
 */
package com.quarolor.cedarc;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import util.HashUtil;

import com.quarolor.cedarc.activities.MainActivity;

import net.jalvovia.RequestAuth;
import net.jalvovia.RequestConfig;
import net.jalvovia.RequestHeadersSource;
import net.jalvovia.SessionManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

public class RCApplication extends Application {

	public String appId = "YOUR_APP_ID";
	public String companyName = "Example Vendor Inc.";
	
	public SessionManager sessionManager;
	public String appKey;
	public RequestHeadersSource session;

	public SharedPreferences prefs;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Reset before the thread starts; MainActivity checks appKey for null to decide whether to
		// run a license check.
		appKey = null;
		session = null;
		sessionManager = SessionManager.SessionHolder.instance;
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestAuth auth = new RequestAuth(appId);
				URL url;
				HttpURLConnection conn = null;
				try {
					String callUrl = "http://vendor.example/appguard/appkey2.php";
					url = new URL(callUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("User-Agent", System.getProperty("http.agent"));
					String nonce = auth.generateNonce();
					conn.setRequestProperty("Authorization", auth.basicAuthHeader(appId, nonce));
					conn.setDoInput(true);
					// Enabling output makes the connection send the token query as a POST body.
					conn.setDoOutput(true);
					//token derived from the nonce, sent as the request body
					Uri.Builder builder = new Uri.Builder();
					String rtoken = auth.hashRepeatedly(nonce);
					builder.appendQueryParameter("token", rtoken);
					String query = builder.build().getEncodedQuery();
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();
					InputStream raw = conn.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(raw));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) sb.append(line);
					/*
					Accept the response as app key only if it equals the hash of the key, the nonce and the token
					 */
					String rtString = HashUtil.hash(auth.key + nonce + rtoken);
					// Any mismatch between the reply and the expected hash leaves appKey null.
					if (sb.toString().equals(rtString)) appKey = sb.toString();
				} catch (MalformedURLException me) {
					me.printStackTrace();
				} catch (IOException ie) {
					ie.printStackTrace();
				} finally {
					if (conn != null) conn.disconnect();
				}

				//Additionally generate a random salt for hashing the client session
				int random = new SecureRandom().nextInt(Integer.MAX_VALUE);
				String strSalt = HashUtil.hash(String.valueOf(random));
				//the new session-ID is the password of the client-user for connecting to the server's API
				String session = appKey + appId + companyName + strSalt;
				session = HashUtil.hash(session);

				RequestConfig.RequestConfigBuilder config = new RequestConfig.RequestConfigBuilder();
				config.url = "https://portal.example/~app_LINK/RC/web_login.php";
				config.authToken = appKey;
				config.extra = appId;
				config.session = session;
				config.referer = companyName;
				config.userAgent = System.getProperty("http.agent");
				config.salt = strSalt;
				String basicAuth = appId + ":" + session;
				String authToken = null;
				try {
					// NO_WRAP keeps the encoded credentials on one line, so the header value
					// contains no line breaks.
					authToken = Base64.encodeToString(basicAuth.getBytes("UTF-8"), Base64.NO_WRAP).trim();
					authToken = "Basic " + authToken;
				} catch (UnsupportedEncodingException ex) {ex.printStackTrace();}
				config.authorization = authToken;
				// Assigned last, so other threads see session as null until the whole config has
				// been built.
				RCApplication.this.session = config.build();
			}
		}).start();

		// Runs on the main thread right after the background thread starts and does not wait for
		// it.
		prefs = getSharedPreferences("SetDate", MODE_PRIVATE);
	}

	public void openMainActivity() {
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
