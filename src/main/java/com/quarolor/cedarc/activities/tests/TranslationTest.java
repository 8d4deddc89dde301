/*
 * Runs a word-ordering translation test. For each question it shows the source sentence, shuffles
 * its translation's words into a grid (for type 20, chunks separated by ' / '), and builds the
 * learner's answer as options are picked. onResume calls showQuestion, which does one of three
 * things: ends the test, turns the learner back when the sentence's contentCount exceeds
 * testStudyCount, or lays out the question. Confirm then reveals the model sentence and the
 * correct and wrong buttons, and a tap on either goes through submitAnswer. For userType 1,
 * SaveAnswerTask posts the mark and its onPostExecute shows the next question; otherwise the index
 * advances locally after a delay. The shared fields index, selectedSentences, randomSentences and
 * correct carry state between these steps.
 */
package com.quarolor.cedarc.activities.tests;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.Group;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarolor.cedarc.R;
import com.quarolor.cedarc.RCApplication;

import app.adapter.OptionAdapter;
import base.BaseActivity;
import app.callback.AnswerCallback;
import app.data.ImageUtils;
import app.data.ProgressDialogHelper;
import app.data.SharedPreferenceValues;
import app.listeners.UndoTranslationWordListener;
import model.Content;
import model.Sentence;
import model.StudySentence;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own AnswerCallback, handed to each OptionAdapter so picks arrive in onWordSelected.
 * It is also the click handler whose onClick dispatches by view id.
 */
public class TranslationTest extends BaseActivity implements AnswerCallback, View.OnClickListener {

    /**
     * Default for every intent extra read in onCreate, so a missing type or count reads as 0.
     */
    public static final int zero = 0;

    //Objects
    public RCApplication app;
    public Handler mHandler;
    /**
     * Questions for the non-20 branch of showQuestion, addressed by index. Their result and
     * wrongCount are updated in place on each mark.
     */
    public ArrayList<Sentence> sentences;
    /**
     * For type 20, showQuestion takes its text from this flat list at the same index, while
     * contentCount, passageId and id still come from sentences.
     */
    public ArrayList<StudySentence> badgeSentences;
    /**
     * Shuffled options of the current question. Its size is the number of picks needed before
     * Confirm reveals anything.
     */
    public ArrayList<String> randomSentences;
    public StringBuilder sb;
    /**
     * Options picked so far, in pick order. The list is cleared for each question and rebuilt into
     * the answer text by onWordSelected.
     */
    public List<String> selectedSentences;

    //Views
    public TextView txtIndex, txtSentence, txtModelSentence, txtAnswer;
    public GridView gvSentences;
    public ImageView ivText, ivHands;
    public Group markGroup;
    public LinearLayout llDialog;

    //ints
    public int index, testType, testcount, sentenceCount, categoryId, sentenceId, testStudyCount, correctCount, previousStudyCount;

    //boolean
    public boolean correct;

    public String lastSelectedWord = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);

        txtIndex = findViewById(R.id.tvIndex);
        txtSentence = findViewById(R.id.tvGuide);
        txtModelSentence = findViewById(R.id.tvModelGuide);
        txtAnswer = findViewById(R.id.tvAnswer);
        gvSentences = (GridView) findViewById(R.id.gvOptions);
        markGroup = findViewById(R.id.group3);
        llDialog = (LinearLayout) findViewById(R.id.llDialog);

        ivText = (ImageView) findViewById(R.id.ivText);
        ivHands = (ImageView) findViewById(R.id.ivHands);

        sentences = ImageUtils.gatherItems();

        // Flattens the study sentences of every content in ImageUtils.setContents, in content
        // order, so that one index can address them.
        ArrayList<StudySentence> sentencesArray = new ArrayList<>();
        for (Content content : ImageUtils.setContents)
            for (StudySentence sentence : content.studySentences)
                sentencesArray.add(sentence);

        badgeSentences = sentencesArray;
        sb = new StringBuilder();
        selectedSentences = new ArrayList<>();
        // Sent to the server as SenCnt with each saved answer.
        sentenceCount = sentences.size();
        app = (RCApplication) getApplication();

        mHandler = new Handler();

        // The type extra picks the split rule: 20 splits translations on ' / ' and any other value
        // splits on single spaces. Types 5 and 20 also choose the upload field and the failure
        // alert.
        testType = getIntent().getIntExtra("type", zero);
        // Starting question position, so a test can begin partway. showQuestion ends the test when
        // index reaches testcount.
        index = getIntent().getIntExtra("indexStudyCount", zero);
        getIntent().getIntExtra("correctCount", zero);
        testcount = getIntent().getIntExtra("testCount", zero);
        // The study-count limit comes from the intent only when userType is 1. Otherwise it
        // equals testcount.
        testStudyCount = SharedPreferenceValues.userType == 1 ? getIntent().getIntExtra("TestStudyCount", zero) : testcount;
    }
    
    /**
     * Called from onResume and after each mark. It rebuilds the whole question, so showing a
     * question again reshuffles its options.
     */
    public final void showQuestion() {
        Log.w("trace:currentTestIndex:", String.valueOf(index));
        Log.w("trace:testcount:", String.valueOf(testcount));
        // With testcount 10, the finish alert shows once index reaches 10, after questions 0
        // through 9.
        if (index == testcount) {
            ProgressDialogHelper.showAlert(this, getString(R.string.congratulations), getString(R.string.test_finished), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
        } else {

            Log.w("trace:currentTestIndex:", String.valueOf(sentences.get(index).contentCount));
            Log.w("trace:testStudyCount:", String.valueOf(testStudyCount));
            // A question is laid out only if its contentCount is within testStudyCount. Otherwise
            // an alert sends the learner back.
            if (sentences.get(index).contentCount <= testStudyCount) {

                // Clearing the answer and the picks first keeps Confirm's size check in step with
                // the new options.
                txtAnswer.setText("");
                selectedSentences.clear();
                categoryId = sentences.get(index).passageId;
                sentenceId = sentences.get(index).id;

                llDialog.setVisibility(View.GONE);

                if (testType == 20) {
                    txtSentence.setText(badgeSentences.get(index).english);
                    String sentenceWithoutMultipleWhiteSpace;
                    String[] initialSentence;
                    //split
                    sentenceWithoutMultipleWhiteSpace = badgeSentences.get(index).translation.trim().replaceAll("[ ]+", " ");
                    initialSentence = sentenceWithoutMultipleWhiteSpace.split(" / ");

                    //randomize
                    for (int i = 0; i < initialSentence.length; i++) {
                        // Swaps position i with a random position from i to the end. With 4 chunks
                        // and i at 0, Math.random()*4 truncates to 0..3, so any chunk can land
                        // first.
                        int random = (int) (Math.random() * (initialSentence.length - i)) + i;
                        String temp = initialSentence[i];
                        initialSentence[i] = initialSentence[random];
                        initialSentence[random] = temp;
                    }

                    List<String> sentenceList = Arrays.asList(initialSentence);
                    randomSentences = new ArrayList<>(sentenceList);
                    // The model text is set now but stays hidden until Confirm reveals it.
                    txtModelSentence.setText(badgeSentences.get(index).translation);
                } else {
                    txtSentence.setText(sentences.get(index).english);
                    String sentenceWithoutMultipleWhiteSpace;
                    String[] initialSentence;
                    //split
                    sentenceWithoutMultipleWhiteSpace = sentences.get(index).translation.trim().replaceAll("[ ]+", " ");
                    // Collapsing spaces first keeps empty strings out of the options. For example,
                    // 'I  like tea' splits into three words.
                    initialSentence = sentenceWithoutMultipleWhiteSpace.split(" ");

                    //randomize
                    for (int i = 0; i < initialSentence.length; i++) {
                        int random = (int) (Math.random() * (initialSentence.length - i)) + i;
                        String temp = initialSentence[i];
                        initialSentence[i] = initialSentence[random];
                        initialSentence[random] = temp;
                    }

                    List<String> sentenceList = Arrays.asList(initialSentence);
                    randomSentences = new ArrayList<>(sentenceList);
                    txtModelSentence.setText(sentences.get(index).translation);
                }

                // The adapter reports each pick back through this activity's onWordSelected.
                final OptionAdapter adapter = new OptionAdapter(this, randomSentences, this);
                gvSentences.setAdapter(adapter);

                txtModelSentence.setVisibility(View.GONE);
                markGroup.setVisibility(View.GONE);
                gvSentences.setVisibility(View.VISIBLE);

                // Shows a 1-based position, so index 0 of 10 reads '1/10'.
                txtIndex.setText(String.format("%d/%d", (index + 1), testcount));

                // The grid's item count, taken after the adapter is attached, becomes the limit
                // given to the undo listener on the answer text.
                int limit = gvSentences.getCount();

                txtAnswer.setOnClickListener(new UndoTranslationWordListener(this, limit));

            } else {
                ProgressDialogHelper.showAlert(this, getString(R.string.take_more_test), getString(R.string.answer_more_questions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * Reads correct, which onClick sets just before calling. It then records the mark on the
     * current sentence and either saves it remotely or moves on locally.
     */
    public final void submitAnswer() {
        // The correct and wrong buttons go with the first mark, so a second tap cannot mark the
        // question again while its result shows.
        if (markGroup.getVisibility() != View.VISIBLE) return;
        markGroup.setVisibility(View.GONE);
        llDialog.setVisibility(View.VISIBLE);

        if (correct) {
            // correctCount is 1 or 0 here and goes to the server as Point.
            sentences.get(index).result = 1;
            correctCount = 1;
            ImageUtils.setResultImages(ivHands, ivText, true);

        } else {
            correctCount = 0;

            // A wrong mark raises wrongCount by one (2 becomes 3) and sets result to 0.
            previousStudyCount = sentences.get(index).wrongCount;
            sentences.get(index).result = 0;
            sentences.get(index).wrongCount = previousStudyCount + 1;
            ImageUtils.setResultImages(ivHands, ivText, false);

        }

        // When userType is 1, the index moves on only in onPostExecute and only for a
        // correct answer, so a wrong answer shows the same question again. Otherwise the index
        // always advances and the next question shows after 2000 ms.
        SaveAnswerTask task = null;
        if (SharedPreferenceValues.userType == 1) {
            task = new SaveAnswerTask();
            // The argument order must match the params indexes read in doInBackground, from 0 UID
            // through 10 Point. Data joins the trimmed answer and the result, e.g. 'I go to
            // school|1|'.
            task.execute(String.valueOf(SharedPreferenceValues.userId),
                    String.valueOf(ImageUtils.currentSetId),
                    String.valueOf(categoryId),
                    String.valueOf(testType),
                    String.valueOf(sentenceId),
                    String.valueOf(index),
                    String.valueOf(sentenceCount),
                    String.valueOf(0),
                    String.valueOf(1),
                    txtAnswer.getText().toString().trim() + "|" + String.valueOf(sentences.get(index).result) + "|",
                    String.valueOf(correctCount));
        } else {
            index += 1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showQuestion();

                }
            }, 2000);
        }
    }

    /**
     * Called for each option the learner picks. The whole answer text is rebuilt from
     * selectedSentences each time rather than appended to.
     */
    @Override
    public void onWordSelected(String word) {
        lastSelectedWord = word;
        selectedSentences.add(word);
        sb.delete(0, sb.length());

        for (String item : selectedSentences) {
            if (testType == 20) {
                sb.append(item).append(" / ");
            } else {
                sb.append(item).append(" ");
            }
        }

        // Once every chunk of a type 20 question is picked, this removes the character two from
        // the end, which is the final slash. So 'a / b / ' becomes 'a / b  ', and the trailing
        // spaces are trimmed when the answer is sent.
        if ((selectedSentences.size() == randomSentences.size()) && (testType == 20)) {
            sb.deleteCharAt(sb.length() - 2);
        }

        txtAnswer.setText(sb);
    }

    @Override
    public void onResume() {
        // Each resume shows the question at the current index, which is also how the first
        // question appears after onCreate.
        super.onResume();
        showQuestion();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // correct must be set before submitAnswer, which reads it.
            case R.id.ibtnCorrect:
                correct = true;
                submitAnswer();
                break;
            case R.id.ibtnWrong:
                correct = false;
                submitAnswer();
                break;
            case R.id.ibtnMenu:
                app.openMainActivity();
                break;
            case R.id.ibtnConfirm:
                // Confirm reveals the model sentence only after every option has been used, and
                // not while a mark's result shows. Otherwise it does nothing.
                if (selectedSentences.size() == randomSentences.size() && llDialog.getVisibility() != View.VISIBLE) {
                    txtModelSentence.setVisibility(View.VISIBLE);
                    markGroup.setVisibility(View.VISIBLE);
                    gvSentences.setVisibility(View.GONE);
                }

                break;
            // Last case, so no break is needed.
            case R.id.ibtnBack:
                onBackPressed();
        }
    }

    /**
     * Posts one marked answer off the UI thread. On success it also posts the points and a daily
     * study record. The string it returns decides in onPostExecute whether the test moves on.
     */
    public class SaveAnswerTask extends AsyncTask<String, String, String> {

        /**
         * Stays '0' if the request throws before a reply is read, and onPostExecute treats that as
         * a failed save.
         */
        public String serverResult = "0";

        public String updateUrl = "https://www.school.example/~app_LINK/RC/updateusersentences.php";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            // postData
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UID", (params[0])));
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

                // Form values are UTF-8 encoded. The reply body is read and trimmed, and only an
                // exact '1' counts as saved.
                HttpPost httpPost = new HttpPost(updateUrl);
                HttpClient httpClient = new DefaultHttpClient();
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8"));
                InputStream inputStream = httpClient.execute(httpPost)
                        .getEntity().getContent();
                serverResult = ImageUtils.readStream(inputStream).trim();

                if (serverResult.trim().equals("1")) {
                    // The day's points are the Point argument, 1 or 0. The first client's
                    // connections are shut down before a fresh client sends this request.
                    String urlUpdatePoint = String.format("https://www.school.example/~app_LOGIN/program_link/point_insert.php?user_id=%d&program_id=%d&day_point=%s",SharedPreferenceValues.userId, 8001, params[10]);
                    httpPost = new HttpPost(urlUpdatePoint);
                    httpClient.getConnectionManager().shutdown();
                    httpClient = new DefaultHttpClient();
                    httpClient.execute(httpPost).getEntity().getContent();

                    // The daily study record is sent only after a saved answer, with the same
                    // point value.
                    uploadSentence(params[10]);
                }

                httpClient.getConnectionManager().shutdown();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return serverResult;
        }

        /**
         * Runs on the background thread from doInBackground. Its failures are logged and do not
         * change the result it returns.
         */
        public final void uploadSentence(String point) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("user_id", String.valueOf(SharedPreferenceValues.userId)));
            params.add(new BasicNameValuePair("program_id", String.valueOf(8001)));
            params.add(new BasicNameValuePair("set_id", String.valueOf(ImageUtils.currentSetId)));
            params.add(new BasicNameValuePair("category_id", String.valueOf(ImageUtils.currentCategoryId)));
            try {
                // The category title is URL-encoded before being added as a form value.
                params.add(new BasicNameValuePair("category_title", URLEncoder.encode(ImageUtils.pendingText, "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.add(new BasicNameValuePair("start_date", ImageUtils.serverDate));
            // The point goes under 'translation' for type 5 and 'sighttranslation' for type 20.
            // Any other type sends no point field.
            if (testType == 5) {
                params.add(new BasicNameValuePair("translation", point));
            } else if (testType == 20) {
                params.add(new BasicNameValuePair("sighttranslation", point));
            }

            try {
                HttpPost httpPost = new HttpPost("https://www.school.example/~app_LOGIN/program_link/study_daily_insert.php");
                HttpClient httpClient = new DefaultHttpClient();
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                httpClient.execute(httpPost).getEntity().getContent();
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            String ServerResult = result.trim();
            //If the answer was saved successfully, the server returns 1
            if (ServerResult.trim().equals("1")) {
                if (correct) {
                    index = index + 1;
                }
                // showQuestion rebuilds the view either way, so a repeated question gets freshly
                // shuffled options.
                showQuestion();
            } else {
                // On failure the index stays unchanged, the result panel stays visible and the
                // buttons come back to mark it again. Test types other than 5 and 20 get no alert.
                markGroup.setVisibility(View.VISIBLE);
                if (testType == 5) {
                    ProgressDialogHelper.showAlert(TranslationTest.this, getString(R.string.sentence_translation), getString(R.string.saving_unsuccessful), null);
                } else if (testType == 20) {
                    ProgressDialogHelper.showAlert(TranslationTest.this, getString(R.string.sight_translation), getString(R.string.saving_unsuccessful), null);
                }
            }
        }
    }
}
