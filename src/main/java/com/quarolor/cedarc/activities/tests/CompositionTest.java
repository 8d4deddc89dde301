/*
 * Runs a sentence-composition drill in which each sentence's words are shuffled into a grid, the
 * learner taps them in order, and Confirm checks the built answer against the sentence.
 * loadQuestion shows the sentence at index, or a closing alert when index reaches testCount or the
 * sentence's contentCount is past studyLimit. onResume calls it, so it runs only after onCreate
 * has filled the views, sentences and intent values. For userType 1 each confirmation posts a
 * record through CompositionSaveTask, and a "1" reply calls loadQuestion again. Other users get
 * StartTestRunnable after two seconds instead. index, lastCorrect, chosenWords and the words field
 * carry state between these steps.
 */
package com.quarolor.cedarc.activities.tests;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarolor.cedarc.R;
import com.quarolor.cedarc.RCApplication;

import app.adapter.OptionAdapter;
import app.data.ImageUtils;
import app.data.ProgressDialogHelper;
import app.data.SharedPreferenceValues;
import app.listeners.StartTestRunnable;
import app.listeners.UndoWordListener;

import app.callback.AnswerCallback;

import model.Sentence;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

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

/**
 * Serves as the AnswerCallback handed to OptionAdapter, so grid taps reach onWordSelected, and
 * handles Confirm, Back and Menu clicks by view id.
 */
public class CompositionTest extends BaseActivity implements AnswerCallback, View.OnClickListener {
	// General variables
	public ArrayList<Sentence> sentences;
	public TextView indexText;
	public TextView guideText;
	public TextView answerText;
	public GridView optionsGrid;
	public ImageView titleImage;
	public ConstraintLayout titleBar;
	public LinearLayout dialogLayout;
	public ImageView textImage;
	public ImageView handsImage;
	public RCApplication app;
	public Handler handler;
	/**
	 * Position in sentences of the sentence on screen; starts from the indexStudyCount extra,
	 * advances only on a right answer, and the test ends when it equals testCount.
	 */
	public int index = 0;
	/**
	 * 1 after a right answer and 0 after a wrong one; also sent as the Point field of the save.
	 */
	public int lastCorrect;
	public int testType;
	/**
	 * Largest contentCount a sentence may have and still be shown.
	 */
	public int studyLimit;
	public int testCount;
	// Maintenance variables
	public String[] words;
    public StringBuilder answerBuilder;
	/**
	 * Words tapped so far, in tap order; cleared on each load, and Confirm needs exactly one per
	 * word of the sentence.
	 */
	public List<String> chosenWords;
	/**
	 * passageId of the shown sentence, sent as CID.
	 */
	public int sentenceType;
	/**
	 * id of the shown sentence, sent as SenID.
	 */
	public int setId;
	public static final int MIN_POINT = 0;
    /**
     * Size of sentences, sent as SenCnt.
     */
    public int sentenceCount;
    public String lastWord = "";

	/**
	 * Resets the answer text and chosen words each time, so a resume in the middle of an answer
	 * drops the taps and reshuffles the grid.
	 */
	public final void loadQuestion() {
	    if(index != testCount) {
            // A sentence whose contentCount exceeds studyLimit is not shown; the alert at the else
            // branch asks for more tests and leaves through onBackPressed.
            if(sentences.get(index).contentCount <= studyLimit) {
                answerText.setText("");
                chosenWords.clear();
                sentenceType = sentences.get(index).passageId;
                setId = sentences.get(index).id;

                // Hides the previous result panel; the Confirm guard in onClick reads this
                // visibility.
                dialogLayout.setVisibility(View.GONE);

                // Guide format
                if(testType == 7) {
                    int blankCt;
                    int blankMax;
                    int randIndex;
                    String[] words;

                    blankCt = 0;
                    words = sentences.get(index).english.trim().replaceAll("[ ]+", " ").split(" ");
                    blankMax = words.length / 2;

                    words = sentences.get(index).english.trim().replaceAll("[ ]+", " ").split(" ");

                    while(blankCt < blankMax) {
                        randIndex = new Random().nextInt(words.length);

                        String sub = "___";

                        // The token is its own search text, so the whole word becomes "___".
                        words[randIndex] = words[randIndex].replace(words[randIndex], sub);

                        blankCt++;
                    }

                    StringBuilder wordsOut = new StringBuilder();

                    for(String word : words) {
                        wordsOut.append(word).append(" ");
                    }

                    guideText.setText(wordsOut.toString());
                }

                else if (testType == 6) {
                    guideText.setText(sentences.get(index).english);
                }

                else {
                    guideText.setText(R.string.no_guide);
                }

                // Assigns the field, since the local declared below is not yet in scope; this
                // unshuffled order is what onClick compares chosenWords against.
                words = sentences.get(index).english.trim().replaceAll("[ ]+", " ").split(" ");

                // Split words into shuffled array
                String[] split = sentences.get(index).english.trim().replaceAll("[ ]+", " ").split(" ");

                // Fisher-Yates shuffle: position i swaps with a random position from i to the end,
                // e.g. with 4 words and i = 1 the partner is 1, 2 or 3, so every order is equally
                // likely.
                for(int i = 0; i < split.length; i++) {
                    int remain = split.length - i;
                    int rand = i + (int) (Math.random() * remain);
                    String holder = split[i];
                    split[i] = split[rand];
                    split[rand] = holder;
                }

                List<String> words = Arrays.asList(split);
                ArrayList<String> wordArray = new ArrayList<>(words);

                OptionAdapter optionsAdapter = new OptionAdapter(this, wordArray, this);
                optionsGrid.setAdapter(optionsAdapter);
                indexText.setText(index + 1 + "/" + testCount);

                int totalItems = optionsGrid.getCount();
                // The undo listener gets the grid's item count, one item per word.
                answerText.setOnClickListener(new UndoWordListener(this, totalItems));
            }
	        else {
                ProgressDialogHelper.showAlert(this, getString(R.string.take_more_test), getString(R.string.answer_more_questions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CompositionTest.this.onBackPressed();
                    }
                });
            }
        }

		else {
            // index has reached testCount, so every sentence is done.
            ProgressDialogHelper.showAlert(this, getString(R.string.congratulations), getString(R.string.test_finished), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    CompositionTest.this.onBackPressed();
                }
            });
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
            case R.id.ibtnConfirm:
                // a right answer, once confirmed, has moved the index on and shows its mark until
                // the next sentence loads; a wrong one may be confirmed again, as after a failed save
                if(chosenWords.size() == words.length && !(dialogLayout.getVisibility() == View.VISIBLE && lastCorrect == 1)) {
					answerText.setText("");

					// Rebuilds the answer so that a chosen word differing from the sentence's word
					// at the same position shows in red bold; the HTML becomes a span, so
					// getText().toString() still yields plain words.
					for (int i = 0; i < words.length; i++) {
                        if (!words[i].equals(chosenWords.get(i))) {
                            String stg = "<font color=\"red\"><b>" + chosenWords.get(i) + "</b></font>";
                            answerText.append(Html.fromHtml(stg + " "));
                        }
                        else {
                            answerText.append(chosenWords.get(i) + " ");
                        }
                    }

                    dialogLayout.setVisibility(View.VISIBLE);

					// Id of the sentence just answered, taken before the index moves on
					int answeredSentenceId = sentences.get(index).id;

					if(sentences.get(index).english.equals(answerText.getText().toString().trim())) {
                        lastCorrect = 1;
                        ImageUtils.setResultImages(handsImage, textImage, true);
                        // index moves before the save is built, so SenDoneCnt already counts the
                        // sentence just answered.
                        index++;
                    }
                    else {
                        lastCorrect = 0;
                        ImageUtils.setResultImages(handsImage, textImage, false);
                    }

					if(SharedPreferenceValues.userType == 1) {
                        // Eleven values in the order doInBackground reads them; Data is the answer
                        // text, a bar, the sentence id and a closing bar.
                        new CompositionSaveTask().execute(new String[]{String.valueOf(SharedPreferenceValues.userId),
                                String.valueOf(ImageUtils.currentSetId), String.valueOf(sentenceType), String.valueOf(testType),
                                String.valueOf(setId), String.valueOf(index), String.valueOf(sentenceCount), String.valueOf(MIN_POINT),
                                String.valueOf(1),
                                answerText.getText().toString().trim() + "|" + answeredSentenceId + "|", String.valueOf(lastCorrect)});
                    }
					else {
                        // Without a save there is no reply to trigger loadQuestion, so a delayed
                        // runnable moves the test on.
                        handler.postDelayed(new StartTestRunnable(this), 2000L);
                    }
                }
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
        setContentView(R.layout.activity_composition_test);

        indexText = findViewById(R.id.tvIndex);
        guideText = findViewById(R.id.tvGuide);
        answerText = findViewById(R.id.tvAnswer);
        optionsGrid = findViewById(R.id.gvOptions);
        titleImage = findViewById(R.id.ivTtlTxt);
        titleBar = findViewById(R.id.clTtlBar);
        dialogLayout = findViewById(R.id.llDialog);
        textImage = findViewById(R.id.ivText);
        handsImage = findViewById(R.id.ivHands);
        // Sentences come from ImageUtils.gatherItems; onResume's loadQuestion indexes into this
        // list.
        sentences = ImageUtils.gatherItems();
        answerBuilder = new StringBuilder();
        chosenWords = new ArrayList<>();
		sentenceCount = sentences.size();
		app = (RCApplication) this.getApplication();
        handler = new Handler();
        testType = getIntent().getIntExtra("type", 0);
        index = getIntent().getIntExtra("indexStudyCount", 0);
        getIntent().getIntExtra("correctCount", 0);
        testCount = getIntent().getIntExtra("testCount", 0);

        // userType 1 takes studyLimit from the TestStudyCount extra; for others it equals
        // testCount.
        if(SharedPreferenceValues.userType == 1) {
            studyLimit = getIntent().getIntExtra("TestStudyCount", 0);
        }
        else {
			studyLimit = testCount;
		}

		// Types 7 and 8 get their own title images; any other type keeps the layout's title.
		switch(testType) {
			case 7:
				titleBar.setBackgroundResource(R.drawable.ceda_part3_ttlbar);
				titleImage.setImageResource(R.drawable.ceda_part3_ttl1);
				break;
			case 8:
				titleBar.setBackgroundResource(R.drawable.ceda_part3_ttlbar);
				titleImage.setImageResource(R.drawable.ceda_part3_ttl2);
				break;
			default:
				break;
		}
    }

	@Override
	public void onWordSelected(String word) {
		lastWord = word;
		chosenWords.add(word);
        answerBuilder.delete(0, answerBuilder.length());

        for (String wrd : chosenWords) {
			answerBuilder.append(wrd).append(" ");
		}
		answerText.setText(answerBuilder);
	}

	@Override
    public void onResume() {
        super.onResume();
        loadQuestion();
    }

    /**
     * Takes the eleven strings built in onClick and returns the server's trimmed reply, which
     * onPostExecute uses to decide whether to load the next sentence.
     */
    public class CompositionSaveTask extends
            AsyncTask {
        /**
         * Stays "0" when the request throws before any reply is read.
         */
        public String saveComposition = "0";

        public String urlSave = "https://www.study-portal.example/~portal_LINK/RC/updateusersentences.php";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] param) {
            String[] params = (String[]) param;
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("UID", params[0]));
            nameValuePairs.add(new BasicNameValuePair("SID", params[1]));
            nameValuePairs.add(new BasicNameValuePair("CID", params[2]));
            nameValuePairs.add(new BasicNameValuePair("TYP", params[3]));
            nameValuePairs.add(new BasicNameValuePair("SenID", params[4]));
            nameValuePairs.add(new BasicNameValuePair("SenDoneCnt", params[5]));
            nameValuePairs.add(new BasicNameValuePair("SenCnt", params[6]));
            nameValuePairs.add(new BasicNameValuePair("MUID", params[7]));
            nameValuePairs.add(new BasicNameValuePair("Level", params[8]));
            nameValuePairs.add(new BasicNameValuePair("Data", params[9]));
            nameValuePairs.add(new BasicNameValuePair("Point", params[10]));

            try {
                HttpPost postSaveComposition = new HttpPost(urlSave);
                HttpClient httpClient = new DefaultHttpClient();

                // The form body is encoded as UTF-8.
                postSaveComposition.setEntity(new UrlEncodedFormEntity(
                        nameValuePairs, HTTP.UTF_8));
                HttpResponse responseSaveComposition = httpClient
                        .execute(postSaveComposition);
                String responseSaveCompositionStr = ImageUtils.readStream(responseSaveComposition.getEntity()
                        .getContent());

                saveComposition = responseSaveCompositionStr.trim();

                // Only a reply of exactly "1" counts as saved; only then are the point record,
                // using Point as day_point, and the daily record posted.
                if (saveComposition.trim().equals("1")) {
                    String urlSavePoint = String.format("https://www.study-portal.example/~portal_LOGIN/program_link/point_insert.php?user_id=%d&program_id=%d&day_point=%s", SharedPreferenceValues.userId, 8001, params[10]);
                    HttpPost postSavePoint = new HttpPost(urlSavePoint);
                    // The first client is shut down and a new one is made for the point post.
                    httpClient.getConnectionManager().shutdown();
                    httpClient = new DefaultHttpClient();
                    HttpResponse responseSavePoint = httpClient.execute(postSavePoint);
                    responseSavePoint.getEntity().getContent();

                    saveDaily(params[10]);
                }

                httpClient.getConnectionManager().shutdown();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return saveComposition;
        }

        /**
         * Posts the daily study record. category_title is percent-encoded before it is added, so
         * the form entity encodes that text a second time. Every exception is caught here, so a
         * failed daily post does not change the task's result.
         */
        public final void saveDaily(String param) {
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

            // The field name follows testType: 6 gives compositionL, 7 gives compositionM, and any
            // other type gives compositionH.
            if (testType == 6) {
                programParams.add(new BasicNameValuePair("compositionL", param));
            }

            else if (testType == 7) {
                programParams.add(new BasicNameValuePair("compositionM", param));
            }

            else {
                programParams.add(new BasicNameValuePair("compositionH", param));
            }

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

            // On any reply other than "1" only an alert shows; nothing reloads until the next
            // onResume.
            if (!result.trim().equals("1")) {
                    ProgressDialogHelper.showAlert(CompositionTest.this, getString(R.string.composition), getString(R.string.saving_unsuccessful), null);
            }

			else {
                // Loads the sentence at index: the next one after a right answer, or the same one
                // reshuffled after a wrong one.
                loadQuestion();
            }
        }
    }
}
