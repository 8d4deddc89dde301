/*
 * Runs a fill-in-the-blank test over the passage scripts collected from ImageUtils.setContents,
 * one passage's questions forming a block. loadQuestion finds the passage holding blank number
 * studyCount and shows its script with one FillBlankItem per question. Confirm grades the entries
 * in FillBlankAdapter.answers, advances studyCount by the block size and posts the results through
 * FibSaveTask. allAnswered ties these steps together: confirming sets it, it blocks a second
 * confirm and a reload on resume, and it lets onPostExecute show the marks before the next block
 * or the closing dialog.
 */
package com.quarolor.cedarc.activities.tests;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarolor.cedarc.R;
import com.quarolor.cedarc.RCApplication;

import app.adapter.FillBlankAdapter;
import app.data.ImageUtils;
import app.data.ProgressDialogHelper;
import app.data.SharedPreferenceValues;
import app.listeners.FinishFibDialogListener;
import app.listeners.StartFibTestRunnable;

import model.Content;
import model.FillBlankItem;
import model.Grammar;
import model.Question;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import util.HtmlUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import base.BaseActivity;

public class FIBTest extends BaseActivity implements View.OnClickListener {

	public ListView optionsList;
	public TextView indexText;
	public TextView scriptText;
	public ArrayList<Grammar> scripts;
	/**
	 * Every question of every script in script order. For scripts A with 3 questions and B with 2,
	 * this gives [A1, A2, A3, B1, B2], so blank studyCount is always the first question of the
	 * next block.
	 */
	public ArrayList<Question> blanks;
	/**
	 * Position in scripts of the passage on screen.
	 */
	public int currentIndex;
	public int scriptIndex;
	/**
	 * Correct answers of the current block, in the same order as answers.
	 */
	public ArrayList<String> expected;
	public ArrayList<FillBlankItem> answers;
	public boolean allAnswered;
	public FillBlankAdapter optionsAdapter;
	public RCApplication app;
	/**
	 * Total number of blanks; the test ends when studyCount reaches it.
	 */
	public int blankCount;
	public int optionId;
	public int setId;
	public int sentenceId;
	public int testType;
	public int correctCountExtra;
	/**
	 * Starts from the correctCount extra and grows by one for each correct blank; sent as CorCnt.
	 */
	public int correctTotal;
	/**
	 * Counts correct blanks from zero in this activity; sent as Point.
	 */
	public int correctCount;
	public static final int MIN_POINT = 0;
	/**
	 * Blanks done so far, starting from the indexStudyCount extra; it is both the index into
	 * blanks and the shown progress.
	 */
	public int studyCount;
	public int testCount;
	public Handler handler = new Handler();

	/**
	 * Needs studyCount below blanks.size() whenever blanks is non-empty, since
	 * blanks.get(studyCount) picks the passage.
	 */
	public final void loadQuestion() {
		answers = new ArrayList<>();
		expected = new ArrayList<>();
		allAnswered = false;

        if(!blanks.isEmpty()) {
            for (int i = 0; i < scripts.size(); i++) {
                // With the example above, studyCount 3 gives B1, whose passageId selects passage
                // B.
                if (blanks.get(studyCount).passageId == scripts.get(i).passageId) {
                    setId = scripts.get(i).passageId;
                    currentIndex = i;
                    break;
                }
            }
        }
        else {
            ProgressDialogHelper.showAlert(this, getString(R.string.warning), "No FIB test available", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FIBTest.this.finish();
                }
            });
            return;
        }

		scriptText.setText(HtmlUtils.fromHtml(scripts.get(currentIndex).script, 0));

		// Each question adds its expected answer and an unanswered item holding its qno;
		// scriptIndex ends as the last qno.
		for(int i = 0; i < scripts.get(currentIndex).questions.size(); i++) {
			scriptIndex = scripts.get(currentIndex).questions.get(i).qno;
			String answer = scripts.get(currentIndex).questions.get(i).answer;
			expected.add(answer);

			FillBlankItem item = new FillBlankItem();
			item.value = scriptIndex;
			item.answered = false;
			answers.add(item);
		}

		optionsAdapter = new FillBlankAdapter(answers, this);
		optionsList.setAdapter(optionsAdapter);
		indexText.setText(studyCount + 1 + "/" + testCount);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnConfirm:
				if (allAnswered) {
					break; // this block is already confirmed
				}
				allAnswered = true;
				String DATA = "";

				for(int i = 0; i < expected.size(); i++) {
					// This check does not depend on i, so it either fails on the first pass,
					// before any count changes, or passes on every pass.
					if (!FillBlankAdapter.answers.contains("")) {
						String exp = expected.get(i);
						String answer = FillBlankAdapter.answers.get(i);

						// Exact, case-sensitive match.
						if (exp.equals(answer)) {
							answers.get(i).correct = true;
							correctTotal++;
							correctCount++;
						}
						else {
							answers.get(i).correct = false;
						}

						answers.get(i).answered = true;
						optionId = scripts.get(currentIndex).questions.get(i).qno;
						sentenceId = scripts.get(currentIndex).questions.get(i).id;

						// Records are sentenceId|expected|answer|1 or 0|qno joined by "|~|", e.g.
						// "12|cat|cat|1|1|~|13|dog|dig|0|2".
						if(DATA.length() == 0) {
							DATA = String.format("%d|%s|%s|%d|%d", sentenceId, exp, answer, answers.get(i).correct ? 1 : 0, optionId);
						}

						else {
							DATA = DATA + "|~|" + String.format("%d|%s|%s|%d|%d", sentenceId, exp, answer,
											answers.get(i).correct ? 1 : 0, optionId);
						}
					}
					else {
						Toast.makeText(this, "Not all questions are answered.", Toast.LENGTH_SHORT).show();
						allAnswered = false;
						return;
					}
				}

				// Moves studyCount to the first blank of the next passage; loadQuestion recomputes
				// currentIndex from it.
				studyCount = studyCount + answers.size();
				currentIndex++;

				// Order matches doInBackground: user, set, passage id, test type, studyCount,
				// correctTotal, correctCount, blankCount, records.
				new FibSaveTask().execute(new String[]{String.valueOf(SharedPreferenceValues.userId), String.valueOf(ImageUtils.currentSetId),
						String.valueOf(setId), String.valueOf(testType), String.valueOf(studyCount), String.valueOf(correctTotal), String.valueOf(correctCount),
						String.valueOf(blankCount), DATA});
				break;
			case R.id.ibtnBack:
				onBackPressed();
				break;
			case R.id.ibtnMenu:
				app.openMainActivity();
				break;
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fibtest);
		optionsList = (ListView) findViewById(R.id.lvOptions);
		scriptText = (TextView) findViewById(R.id.tvScript);
		indexText = (TextView) findViewById(R.id.tvIndex);
		app = (RCApplication) this.getApplication();

		ArrayList<Grammar> grammarList = new ArrayList<>();
		// Flattens the fib scripts of every content into one list, then their questions into
		// blanks.
		for (Content content : ImageUtils.setContents) {
			grammarList.addAll(content.fibs);
		}
		scripts = grammarList;
		blanks = new ArrayList<>();

		for(Grammar sc : scripts) {
			blanks.addAll(sc.questions);
		}

		blankCount = blanks.size();

		testType = getIntent().getIntExtra("type", 0);
		correctCountExtra = getIntent().getIntExtra("correctCount", 0);
		testCount = getIntent().getIntExtra("testCount", 0);
		studyCount = getIntent().getIntExtra("indexStudyCount", 0);
		correctTotal = correctCountExtra;
	}

	@Override
	public void onResume() {
		super.onResume();
		// a confirmed block stays until its save's reply moves on
		if (!allAnswered) {
			loadQuestion();
		}
	}

	public class FibSaveTask extends
			AsyncTask {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Object doInBackground(Object[] param) {
			String[] params = (String[]) param;
			// Returned unchanged when the request throws before a reply is read.
			String saveFIB = "-1";
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("UID", params[0]));
			nameValuePairs.add(new BasicNameValuePair("SID", params[1]));
			nameValuePairs.add(new BasicNameValuePair("CID", params[2]));
			nameValuePairs.add(new BasicNameValuePair("STUDY", params[3]));
			nameValuePairs.add(new BasicNameValuePair("StudyCnt", params[4]));
			nameValuePairs.add(new BasicNameValuePair("CorCnt", params[5]));
			nameValuePairs.add(new BasicNameValuePair("Point", params[6]));
			nameValuePairs.add(new BasicNameValuePair("QCnt", params[7]));
			nameValuePairs.add(new BasicNameValuePair("Data", params[8]));

			try {
				HttpPost postSaveFIB = new HttpPost("https://www.study-portal.example/~portal_LINK/RC/updateuserfib.php");
				HttpClient httpClient = new DefaultHttpClient();

				postSaveFIB.setEntity(new UrlEncodedFormEntity(
						nameValuePairs, HTTP.UTF_8));
				HttpResponse responseSaveCompositionFIB = httpClient
						.execute(postSaveFIB);
				String responseSaveFibStr = ImageUtils.readStream(responseSaveCompositionFIB.getEntity()
						.getContent());

				saveFIB = responseSaveFibStr.trim();

				// The point and daily records are posted only when the reply is "1" and CorCnt is
				// above MIN_POINT (0); correctCount is sent as the day's points.
				if (saveFIB.trim().equals("1") && Integer.parseInt(params[5]) > MIN_POINT) {
					String urlSavePoint = String.format("https://www.study-portal.example/~portal_LOGIN/program_link/point_insert.php?user_id=%d&program_id=%d&day_point=%s", SharedPreferenceValues.userId, 8001, params[6]);
					HttpPost postSavePoint = new HttpPost(urlSavePoint);
					httpClient.getConnectionManager().shutdown();
					httpClient = new DefaultHttpClient();
					HttpResponse responseSavePoint = httpClient.execute(postSavePoint);
					responseSavePoint.getEntity().getContent();

					saveFib(params[6]);
				}

				httpClient.getConnectionManager().shutdown();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return saveFIB;
		}

		/**
		 * Posts the daily study record with correctCount as fillintheblanks; every exception is
		 * caught, so this post cannot change the task's result.
		 */
		public final void saveFib(String param) {
			String urlProgramInsert = "https://www.study-portal.example/~portal_LOGIN/program_link/study_daily_insert.php";
			List<NameValuePair> programParams = new ArrayList<>();
			programParams.add(new BasicNameValuePair("user_id", String.valueOf(SharedPreferenceValues.userId)));
			programParams.add(new BasicNameValuePair("program_id", String.valueOf(8001)));
			programParams.add(new BasicNameValuePair("set_id", String.valueOf(ImageUtils.currentSetId)));
			programParams.add(new BasicNameValuePair("category_id", String.valueOf(ImageUtils.currentCategoryId)));

			try {
				programParams.add(new BasicNameValuePair(
						"category_title", URLEncoder.encode(
						ImageUtils.pendingText, "utf-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			programParams.add(new BasicNameValuePair("start_date", ImageUtils.serverDate));
			programParams.add(new BasicNameValuePair("fillintheblanks", param));

			try {
				HttpPost postProgram = new HttpPost(urlProgramInsert);
				HttpClient httpClientProgram = new DefaultHttpClient();
				postProgram.setEntity(new UrlEncodedFormEntity(programParams));
				HttpResponse responseProgram = httpClientProgram.execute(postProgram);
				responseProgram.getEntity().getContent();
				httpClientProgram.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute(Object param) {
			String result = (String) param;
			super.onPostExecute(result);

			// allAnswered is true after a confirm, so the refresh shows each blank's mark.
			if (allAnswered) {
                optionsAdapter.notifyDataSetChanged();

                // On failure allAnswered stays true, so the block stays on screen and Confirm is
                // ignored.
                if (!result.equals("1")) {
                    ProgressDialogHelper.showAlert(FIBTest.this, getString(R.string.warning), getString(R.string.saving_unsuccessful), null);
                    return;
                }

                // Every blank is done when studyCount equals blankCount; otherwise
                // StartFibTestRunnable runs after 1.5 seconds.
                if (studyCount == blankCount) {
                    ProgressDialogHelper.showAlert(FIBTest.this, "Congratulations", "You have finished the test", new FinishFibDialogListener(FIBTest.this));
                    return;
                }

                handler.postDelayed(new StartFibTestRunnable(FIBTest.this), 1500L);
            }
		}
	}
}
