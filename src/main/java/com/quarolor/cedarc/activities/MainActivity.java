/*
 * Main browsing screen that walks a three-level grid: categories, then the sets of a category,
 * then the cards of a set. navLevel and selection record where the user is. Item clicks go down a
 * level, and the back button goes up by rebuilding the adapter for the parent level. On create and
 * on choosing a card, NetworkCheckTask probes the server. Mode 0 then loads the category feed, and
 * mode 1 shows a progress dialog and starts LicenseCheckTask. SetDownloadTask fetches a set's
 * contents and server date, downloads its zip when it is absent or older, and records the date in
 * preferences.
 */
package com.quarolor.cedarc.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quarolor.cedarc.R;
import com.quarolor.cedarc.RCApplication;

import app.adapter.DataItemAdapter;
import app.adapter.ItemListAdapter;
import app.adapter.MainItemAdapter;
import app.data.DownloadDialog;
import app.data.ImageUtils;
import app.data.LastModifiedFetcher;
import app.data.ProgressDialogHelper;
import app.data.ZsetPaths;
import app.layout.XmlFeedLoader;
import app.license.LicenseCheckTask;
import app.parse.CategoryHandler;
import app.parse.ContentParser;

import model.CardItem;
import model.Content;
import model.Category;
import model.ListEntry;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import base.BaseActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	public RCApplication app;
	public Context context;
	public MainItemAdapter categoryAdapter;
	public ItemListAdapter setAdapter;
	public DataItemAdapter itemAdapter;
	public List<Category> categories;
	public ArrayList<ListEntry> sets;
	public ArrayList<CardItem> cardList;
	public ZsetPaths pathHelper;

	public GridView gridView;
	public ProgressBar progressBar;

	// 0 at main item level (categories)
	// 1 at set list level
	// 2 at item selection level (card & channel)
	public int navLevel = 0;
	// safes the selected category (selection[0]) and set (selection[1]) of
	// parent screens for further use
	public int[] selection = { 0, 0 };
	public DownloadDialog downloader;

	public AppCompatImageView backButton;
	public AppCompatImageView menuButton;

	public LastModifiedFetcher dateChecker;

	/**
	 * Each click saves the position, swaps in an adapter for the chosen item's children and
	 * records its name in ImageUtils.statusSlots. At level 2 it instead records the card's ids and
	 * runs a mode-1 network check.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, final View view,
				final int position, long id) {

			if (navLevel == 0) {
				navLevel++;
				selection[0] = position;
				// selection[0] must stay valid because the back button later uses it to rebuild
				// this set list.
				sets = categories.get(selection[0]).sets;
				setAdapter = new ItemListAdapter(context, sets);
				gridView.setAdapter(setAdapter);
				ImageUtils.statusSlots[0] = categories.get(position).name;
			} else if (navLevel == 1) {
				navLevel++;
				selection[1] = position;
				cardList = sets.get(selection[1]).cards;
				itemAdapter = new DataItemAdapter(context, cardList);
				gridView.setAdapter(itemAdapter);
				ImageUtils.statusSlots[1] = sets.get(position).name;
			} else if (navLevel == 2) {
					ImageUtils.currentSetId = cardList.get(position).id;
					ImageUtils.currentCategoryId = cardList.get(position).pid;
					ImageUtils.statusSlots[2] = cardList.get(position).name;
					
					new NetworkCheckTask().execute(1);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMenu:
			app.openMainActivity();
			break;
		case R.id.ivBack:
			// At level 0 the back button does nothing.
			if (navLevel == 2) {
				navLevel--;
				// The set list is rebuilt from selection[0] rather than reusing the earlier
				// adapter.
				sets = categories.get(selection[0]).sets;
				setAdapter = new ItemListAdapter(context, sets);
				setAdapter.notifyDataSetChanged();
				gridView.setAdapter(setAdapter);
			} else if (navLevel == 1) {
				navLevel--;
				categoryAdapter = new MainItemAdapter(context, categories);
				gridView.setAdapter(categoryAdapter);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

		Bundle extras = getIntent().getExtras();
		if (extras != null){
			// finish() only marks the activity to close, so the rest of onCreate still runs.
			if (extras.getBoolean("EXIT", false)){
				finish();
			}
		}
		app = (RCApplication) getApplication();
		context = this;
		this.pathHelper = new ZsetPaths(this);

		// init views
		gridView = (GridView) findViewById(R.id.gvList);
		backButton = (AppCompatImageView) findViewById(R.id.ivBack);
		menuButton = (AppCompatImageView) findViewById(R.id.ivMenu);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		menuButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The grid starts with an empty category adapter, which is notified once CategoryLoadTask
		// finishes.
		categories = new ArrayList<>();
		sets = new ArrayList<>();
		cardList = new ArrayList<>();

		categoryAdapter = new MainItemAdapter(context, categories);
		gridView.setAdapter(categoryAdapter);
		gridView.setOnItemClickListener(itemClickListener);

		// Mode 0 is the startup path: on success it creates the downloader and date checker and
		// loads the categories.
		new NetworkCheckTask().execute(0);
	}

	/**
	 * Loads the category feed off the UI thread into a CategoryHandler whose listener is bound to
	 * this task. onPostExecute then hides the spinner and refreshes the category grid.
	 */
	public class CategoryLoadTask extends AsyncTask<Void, Void, Void> {
		public MainActivity mainActivity = MainActivity.this;

		@Override
		public Void doInBackground(Void... arg0) {
			try {
				XmlFeedLoader loader = new XmlFeedLoader(2);
				CategoryHandler categoryHandler = new CategoryHandler();
				categoryHandler.listener = new CategoryListenerAdapter(this);
				URL url = new URL(
						"https://portal.example/~app_LINK/RC/categorylist.php");
				loader.loadFeed(url, categoryHandler, app);
			} catch (MalformedURLException e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			categoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reports whether the server can be reached. The mode passed to execute chooses the follow-up
	 * step in onPostExecute.
	 */
	public class NetworkCheckTask extends AsyncTask<Integer,Object,Boolean>{
		public MainActivity mainActivity = MainActivity.this;
		public int mode = -1;

		@Override
		public void onPreExecute(){
			super.onPreExecute();
		}

		@Override 
		public Boolean doInBackground(Integer... params){
			// Stored in a field so that onPostExecute, which receives only the Boolean, can branch
			// on it.
			mode = params[0];
			boolean connected = false;
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();

			//if netInfo == null there is no internet connection
			if (netInfo != null && netInfo.isConnected()){
				try {
					URL url = new URL("https://portal.example/");
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestProperty("User-Agent", "Android Application");
					connection.setRequestProperty("Connection", "close");
					connection.setConnectTimeout(10 * 1000); //10 s
					// connect() followed by disconnect() only tests reachability. Any IOException,
					// including a timeout after 10 s, leaves connected false.
					connection.connect();
					connection.disconnect();
					connected = true;
				} catch (IOException e){}
			}
			return connected;
		}

		@Override
		public void onPostExecute(Boolean result){
			// An unreachable server shows a toast and skips both follow-ups.
			if (!result){
				Toast.makeText(app, getString(R.string.unable_to_resolve_host), Toast.LENGTH_LONG).show();
			} else if (mode == 0){
				progressBar.setVisibility(View.VISIBLE);
				downloader = new DownloadDialog(MainActivity.this);
				downloader.listener = downloadListener;

				dateChecker = new LastModifiedFetcher(MainActivity.this);
				new CategoryLoadTask().execute();
			} else if (mode == 1){
				ProgressDialogHelper.showProgress(MainActivity.this,getString(R.string.please_wait));
				final Runnable finalRun = new ReloadRunnable(this);
				// Without an app key the check is not started, and the progress dialog is
				// dismissed at once.
				if(app.appKey != null) {
					// LicenseCheckTask does network I/O, so it runs on its own thread rather than
					// on the UI thread.
					new Thread(new LicenseCheckTask(MainActivity.this, finalRun)).start();
				} else ProgressDialogHelper.requestDismiss();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the contents of the set whose ID is passed to execute and passes each parsed Content
	 * to the UI thread. It then decides whether the set's zip must be downloaded.
	 */
	public class SetDownloadTask extends AsyncTask<Integer, Content, Integer> {
		// the server's date of the set, fetched here in the background for onPostExecute
		public String latestDate;

		/**
		 * Lets code that holds a task reference call publishProgress, which AsyncTask keeps
		 * protected.
		 */
		public static void publishContents(SetDownloadTask task, Content[] contents) {
			task.publishProgress(contents);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// A fresh list for each run, so contents from a previous set do not remain.
			ImageUtils.setContents = new ArrayList<Content>();
		}

		@Override
		public Integer doInBackground(Integer... params) {
			ContentParser dataHandler = new ContentParser();
			try {
				XmlFeedLoader loader = new XmlFeedLoader(2);
				dataHandler.callback = new ContentListenerAdapter(this);
				loader.loadFeed(
						new URL(String.format("https://portal.example/~app_LINK/RC/set.php?ID=%d", params[0])),
						dataHandler, app);
				// Calls the fetcher task's doInBackground directly, so it runs synchronously on
				// this worker thread.
				latestDate = dateChecker.new LastModifiedTask().doInBackground(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// The set ID is returned even after a malformed URL, so onPostExecute still runs its
			// zip logic.
			return params[0];
		}

		@Override
		public void onProgressUpdate(Content... values) {
			super.onProgressUpdate(values[0]);
			// Only the first of the published values is added.
			ImageUtils.setContents.add(values[0]);
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == null)
				return;
			ProgressDialogHelper.requestDismiss();
			// getZipPathPattern is a format pattern filled with the set ID.
			File zipFile = new File(String.format(
					pathHelper.getZipPathPattern(), result));
			boolean dir = new File(pathHelper.getZsetDirectory()).isDirectory();
			if (!dir)
				new File(pathHelper.getZsetDirectory()).mkdirs();

			SharedPreferences.Editor prefEditor;
			// With no local zip, the zip is downloaded and the server date is stored under
			// MODIFIED_DATE_ plus the set ID.
			if (!zipFile.exists()) {
				downloader.startDownload(String.format(
						"https://portal.example/~app_RC_FILE/data/zsets/%06d.zip", result),
						String.format(pathHelper.getZipPathPattern(), result));

				try{
					prefEditor = app.prefs.edit();
					prefEditor.putString("MODIFIED_DATE_"+result,
							latestDate);
					prefEditor.commit();
				} catch (Exception e){e.printStackTrace();}
			} else {
				String storedDate = app.prefs.getString("MODIFIED_DATE_"+result,"0000-00-00 00:00:00");
				boolean moreRecent = false;

				try{
					// Only the first two space-separated parts, date and time, are rejoined and
					// parsed.
					String [] latestSplit = latestDate.split(" ");
					String [] storedSplit = storedDate.split(" ");
					//Dates to compare
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date latestTime = sdf.parse(latestSplit[0]+" "+latestSplit[1]);
					Date storedTime = sdf.parse(storedSplit[0]+" "+storedSplit[1]);
					Log.e("sdgsdg",latestTime+"     "+storedTime);

					// Equal dates do not count as newer, so the cached zip is kept. If either
					// parse throws, moreRecent stays false and the menu opens without a download.
					if(latestTime.after(storedTime)) moreRecent = true;
				} catch (Exception e){
					e.printStackTrace();
				}
				if(!moreRecent) {
					openMenu(MainActivity.this);
					return;
				} else {
					// A newer server date means the existing zip is downloaded again and the
					// stored date is replaced.
					downloader.startDownload(String.format(
								"https://portal.example/~app_RC_FILE/data/zsets/%06d.zip", result),
							String.format(pathHelper.getZipPathPattern(), result));
					try {
						//first check for already present key - value pair (so we can update it)
						app.prefs.edit().remove("MODIFIED_DATE_"+result).commit();

						prefEditor = app.prefs.edit();
						prefEditor.putString("MODIFIED_DATE_"+result,
								latestDate);
						prefEditor.commit();
					} catch (Exception e){e.printStackTrace();}
				}
			}
		}
	}

	/* 
	 * Opens the menu screen.
	 */
	public static void openMenu(MainActivity main) {
		main.startActivity(new Intent(main, MenuActivity.class));
	}

	public DownloadDialog.DownloadListener downloadListener = new DownloadCallback();

	/**
	 * Ties the download listener to this activity through its activity field.
	 */
	public class DownloadCallback implements DownloadDialog.DownloadListener {
		public MainActivity activity = MainActivity.this;
	}
}
