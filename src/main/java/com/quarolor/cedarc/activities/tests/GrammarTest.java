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

import app.adapter.GrammarAdapter;
import base.BaseActivity;
import app.data.ImageUtils;
import app.data.ProgressDialogHelper;
import app.data.SharedPreferenceValues;
import app.listeners.FinishGrammarDialogListener;
import app.listeners.StartGrammarTestRunnable;
import model.Content;
import model.Grammar;
import model.GrammarItem;
import model.Question;
import util.HtmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runs the grammar test one group at a time. Each group shows its script and its questions, the
 * answers are checked on confirm, and the result is uploaded before the next group or the finish
 * alert.
 */
public class GrammarTest extends BaseActivity implements View.OnClickListener {

    /**
     * UI components
     * */
    public TextView scriptView, indexView;
    public ListView optionsList;

    public GrammarAdapter adapter;

    /**
     * Members
     * */
    public ArrayList<String> correctAnswers;
    public ArrayList<GrammarItem> items;
    public ArrayList<Question> allQuestions;
    public ArrayList<Grammar> groups;

    public String promptText, answerText;
    public boolean allAnswered;
    public int studyIndex, testCount, totalCount;
    public static final int DEFAULT_INDEX = 0;
    public int categoryId, questionId, questionPoint, pointValue,
    sessionCorrect, sessionPoint, correctCount, studyType;
    public int groupIndex;

    public RCApplication application;
    public GrammarItem currentItem;

    public Handler handler = new Handler();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_test);

        scriptView = (TextView) findViewById(R.id.tvScript);
        indexView = (TextView) findViewById(R.id.tvIndex);
        optionsList = (ListView) findViewById(R.id.lvOptions);

        application = (RCApplication) getApplication();

        // initial loading
        // get list of grammar components initially
        groups = new ArrayList<Grammar>();
        // Groups are flattened in content order, and allQuestions keeps that order. A flat index into
        // allQuestions therefore lines up with consecutive groups.
        for (Content content : ImageUtils.setContents) {
            groups.addAll(content.grammars);
        }
        allQuestions = new ArrayList<Question>();
        for (Grammar grammar : groups) {
            allQuestions.addAll(grammar.questions);
        }
        // This is sent as QCnt, so it counts questions across every content, not just the
        // current one.
        totalCount = allQuestions.size();



        // get current study count from passed intent data
        studyType = getIntent().getIntExtra("type", 0);
        correctCount = getIntent().getIntExtra("correctCount", 0);
        testCount = getIntent().getIntExtra("testCount", 0);
        studyIndex = getIntent().getIntExtra("indexStudyCount", 0);
        // Starts from the previous session's count, so the CorCnt uploaded later is cumulative.
        sessionCorrect = correctCount; // loads previous session result


    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so items, correctAnswers and allAnswered are rebuilt each time the
        // screen returns, except while the group shown is confirmed: it stays, and its upload's
        // reply moves on to the next group or the finish alert, or says the save failed.
        if (!allAnswered) {
            loadQuestions();
        }
    }

    public final void loadQuestions() {
        items = new ArrayList<GrammarItem>();
        correctAnswers = new ArrayList<String>();
        allAnswered = false;

        if (!allQuestions.isEmpty()) {
            // get current set of questions
            for (int i = 0; i < groups.size(); i++) {
                // studyIndex indexes the flat allQuestions list and must be below its size. The
                // first group owning that question becomes current. If no group matches,
                // groupIndex and categoryId keep their earlier values.
                if (allQuestions.get(studyIndex).passageId == groups.get(i).passageId) {
                    categoryId = groups.get(i).passageId;
                    groupIndex = i;
                    break;
                }
            }
        } else { // allQuestions is empty

            ProgressDialogHelper.showAlert(this, getString(R.string.warning),
                    "No grammar test available", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // The dialog button only closes the activity.
                            finish(); // end of test
                        }
                    });
            return;
        }

        // get dialog script value
        String script = groups.get(groupIndex).script;
        scriptView.setText(HtmlUtils.fromHtml(script, 0));
        // process first fib question(s)
        for (int i = 0; i < groups.get(groupIndex).questions.size(); i++) {
            pointValue = groups.get(groupIndex).questions.get(i).qno;
            // The prompt is the first option's text, so every question needs at least one option.
            promptText = groups.get(groupIndex).questions.get(i).options.get(0).text;

            answerText = groups.get(groupIndex).questions.get(i).answer;
            // correctAnswers, items and the group's questions share positions. Index i in onClick
            // refers to the same question in all three.
            correctAnswers.add(answerText);

            String optionText = promptText;
            String correctText = answerText;
            int currentPoint = pointValue;

            currentItem = new GrammarItem();
            currentItem.point = currentPoint;

            // show the two texts in random order
            if(new Random().nextInt(2) == 1){
                currentItem.first = optionText;
                currentItem.second = correctText;
            } else {
                currentItem.first = correctText;
                currentItem.second = optionText;
            }

            currentItem.answered = false;

            items.add(currentItem);
        }

        adapter = new GrammarAdapter(this, items);
        optionsList.setAdapter(adapter);

        // Shows a one-based position, e.g. studyIndex 2 and testCount 10 show "3/10".
        indexView.setText((studyIndex + 1) + "/" + testCount);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                if (allAnswered) {
                    break; // this group is already confirmed
                }
                allAnswered = true;
                // process answers (check all selections)
                String dataStr = "";
                for (int i = 0; i < correctAnswers.size(); i++) {
                    // selections is a static list in the adapter, in the same order as
                    // correctAnswers. An empty string means nothing has been chosen for that row;
                    // then nothing is marked, saved or advanced.
                    if (GrammarAdapter.selections.contains("")) {
                        // a question is unanswered yet
                        Toast.makeText(this, "Not all questions are answered.",
                                Toast.LENGTH_SHORT).show();
                        allAnswered = false;
                        return;
                    }

                    String correctAnswer = correctAnswers.get(i);
                    String myAnswer = GrammarAdapter.selections.get(i);
                    if (correctAnswers.get(i).equals(
                            GrammarAdapter.selections.get(i))) {
                        // right answer
                        // mark on the adapter data list
                        items.get(i).correct = true;
                        sessionCorrect++;
                        sessionPoint++;

                    } else {
                        // wrong answer
                        items.get(i).correct = false;
                    }
                    // mark the item as answered
                    items.get(i).answered = true;

                    questionPoint = groups.get(groupIndex).questions.get(i).qno;
                    questionId = groups.get(groupIndex).questions.get(i).id;
                    boolean result = items.get(i).correct;
                    // generate data string for uploading
                    if (dataStr.length() == 0) {
                        // One record per question, e.g. id 12, answer "was", choice "is", flag 0
                        // (wrong) and point 5 give "12|was|is|0|5". Later records are joined with
                        // "|~|".
                        dataStr = String.format("%d|%s|%s|%d|%d", questionId,
                                correctAnswer, myAnswer, result ? 1 : 0,
                                questionPoint);
                    } else {
                        // from second item
                        dataStr += "|~|"
                                + String.format("%d|%s|%s|%d|%d", questionId,
                                correctAnswer, myAnswer, result ? 1 : 0,
                                questionPoint);
                    }
                }

                // Advancing by the group's question count moves studyIndex to the first question
                // of the next group in allQuestions. After the last question it equals totalCount,
                // which onPostExecute uses to detect the end of the test.
                studyIndex += items.size();
                groupIndex++;

                // upload the answering result
                new SubmitGrammarTask()
                        .execute(
                                String.valueOf(SharedPreferenceValues.userId), // user id
                                String.valueOf(ImageUtils.currentSetId), // set id
                                String.valueOf(categoryId), // category id
                                String.valueOf(studyType), // study type
                                String.valueOf(studyIndex), // study index
                                String.valueOf(sessionCorrect), // total correct count
                                String.valueOf(sessionPoint),
                                String.valueOf(totalCount), // total questions
                                dataStr);

                break;

            case R.id.ibtnMenu:
                application.openMainActivity();
                break;

            case R.id.ibtnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Parameters are positional and must match the order passed to execute in onClick. It returns
     * the trimmed server reply, or "-1" if the request failed before a reply was read.
     */
    public class SubmitGrammarTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            String response = "-1";

            String user_id = params[0];
            String sub_category = params[1];
            String categoryId = params[2];
            String type = params[3];
            String study_index = params[4];
            String totalCorrectCount = params[5];
            String totalPoint = params[6];
            String QCntStr = params[7];
            String dataStr = params[8];

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UID", user_id));
            nameValuePairs.add(new BasicNameValuePair("SID", sub_category));
            nameValuePairs.add(new BasicNameValuePair("CID", categoryId));
            nameValuePairs.add(new BasicNameValuePair("STUDY", type));
            nameValuePairs.add(new BasicNameValuePair("StudyCnt", study_index));
            nameValuePairs.add(new BasicNameValuePair("CorCnt",
                    totalCorrectCount));
            nameValuePairs.add(new BasicNameValuePair("Point", totalPoint));
            nameValuePairs.add(new BasicNameValuePair("QCnt", QCntStr));
            nameValuePairs.add(new BasicNameValuePair("Data", dataStr));

            try {
                HttpPost httpPost = new HttpPost(
                        "https://www.study-server.example/~app_LINK/RC/updateuserfib.php");
                HttpClient httpClient = new DefaultHttpClient();

                // The form is sent as UTF-8 so answer text outside ASCII survives.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8"));

                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream is = httpResponse.getEntity().getContent();

                response = ImageUtils.readStream(is).trim();

                // upload to point and study
                if (response.trim().equals("1")
                        && Integer.parseInt(totalCorrectCount) > 0) {
                    HttpPost pointPost = new HttpPost(String.format(
                            "https://www.study-server.example/~app_LOGIN/program_link/point_insert.php?user_id=%d&program_id=%d&day_point=%s",
                            SharedPreferenceValues.userId, 8001, totalPoint));
                    httpClient.getConnectionManager().shutdown();
                    httpClient = new DefaultHttpClient();
                    // The reply body is opened but not read. Only sending the request matters
                    // here.
                    httpClient.execute(pointPost).getEntity().getContent();
                    studyUploadToServer(totalPoint);
                }

                // This shuts down the client last assigned, which is the point-upload client when
                // that branch ran; the first one was shut down before it.
                httpClient.getConnectionManager().shutdown();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * Called from doInBackground, so it runs off the UI thread. Any failure is printed and
         * otherwise ignored, and the caller's response is unaffected.
         */
        public final void studyUploadToServer(String aPoint){

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("user_id",String.valueOf(SharedPreferenceValues.userId)));
            // Uses the same program id as the point upload above.
            nameValuePairs.add(new BasicNameValuePair("program_id",String.valueOf(8001)));
            nameValuePairs.add(new BasicNameValuePair("set_id",String.valueOf(ImageUtils.currentSetId)));
            nameValuePairs.add(new BasicNameValuePair("category_id",String.valueOf(ImageUtils.currentCategoryId)));
            try {
                nameValuePairs.add(new BasicNameValuePair("category_title", URLEncoder.encode(ImageUtils.pendingText, "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            nameValuePairs.add(new BasicNameValuePair("start_date",ImageUtils.serverDate));
            nameValuePairs.add(new BasicNameValuePair("grammar",aPoint));

            try {
                HttpPost httpPost = new HttpPost("https://www.study-server.example/~app_LOGIN/program_link/study_daily_insert.php");
                HttpClient httpClient = new DefaultHttpClient();
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                httpClient.getConnectionManager().shutdown();

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // show alert from UI thread
            if (allAnswered) {
                adapter.notifyDataSetChanged();

                // a result the server did not take is said so, and the test goes no further
                if (!result.equals("1")) {
                    ProgressDialogHelper.showAlert(GrammarTest.this, getString(R.string.warning),
                            getString(R.string.saving_unsuccessful), null);
                } else if (studyIndex == totalCount) { // the last question was answered
                    ProgressDialogHelper.showAlert(GrammarTest.this,
                            "Congratulations", "You have finished the test", new FinishGrammarDialogListener(GrammarTest.this));
                } else {
                    // The delay keeps the marked answers visible for 1.5 seconds before the next
                    // group starts.
                    handler.postDelayed(new StartGrammarTestRunnable(GrammarTest.this), 1500);
                }


            }
        }
    }
}
