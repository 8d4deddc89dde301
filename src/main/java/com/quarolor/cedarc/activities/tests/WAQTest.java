/*
 * Shows again, one at a time, the questions of the current set whose group ids the server lists
 * for this user and set, each with radio-button options and a picture or HTML guide. On creation,
 * LoadWrongQuestionsTask fetches that id list in the background and then picks the matching
 * questions and review items out of ImageUtils.setContents. The confirm button has two states,
 * held in its tag: 1 checks the chosen option, 2 moves on. When userType is 1, each correct answer
 * is posted by SaveTestResultTask and its question is dropped from the list, so the list cycles
 * until it is empty and a congratulations alert ends the run. The click handler and
 * SaveTestResultTask.onPreExecute both change questions, currentIndex and totalQuestions on the
 * main thread.
 */
package com.quarolor.cedarc.activities.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.Group;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.quarolor.cedarc.R;
import com.quarolor.cedarc.RCApplication;

import app.data.ImageUtils;
import app.data.ProgressDialogHelper;
import app.data.SharedPreferenceValues;
import app.layout.XmlFeedLoader;
import app.listeners.WAQTestMenuListener;
import app.listeners.WAQTestTimerStarter;
import app.parse.ContentXmlHandler;
import model.Option;
import model.Question;
import model.Sentence;
import model.ContentRecord;

import util.HtmlUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.helpers.DefaultHandler;

import base.BaseActivity;

/**
 * Is its own click listener for the menu, back and confirm buttons, but those listeners are only
 * set once the question list has loaded.
 */
public class WAQTest extends BaseActivity implements View.OnClickListener {

    public RCApplication app;

    public TextView indexText;
    public AutofitTextView questionText;
    public AutofitTextView timerText;
    public ImageView guideImage;
    public ImageView zoomImage;
    public ImageView resultIcon;
    public ImageView resultText;
    public ImageView handImage;
    public ImageButton menuButton;
    public ImageButton backButton;
    public ImageButton confirmButton;
    public WebView guideWebView;
    public Group feedbackGroup;
    public RadioGroup answerGroup;

    public CountDownTimer timer;
    /**
     * Put back to 60500 after each answer, both when the confirm step passes and when
     * checkAnswer(1) runs.
     */
    public long timeLimit = 60500;

    public int correctCount;
    public int testType;
    public int testCount;
    public int studyCount;
    public int totalQuestions;
    public int currentIndex;
    public static final int initialIndex = 0;
    public int questionCount;
    public int reviewCount;
    /**
     * Set to 1 by the first correct answer and never cleared, so every upload after it sends Point
     * as 1.
     */
    public int answeredFlag = 0;
    public int imageId;
    public int imageFileId;
    public int guideIndex;
    public String selectedAnswer;
    public String answerMark;
    /**
     * Always sent as the WrongTest field, which sets these uploads apart from those of a normal
     * test.
     */
    public int wrongTest = 1;

    /**
     * Shrinks as correct answers are saved; currentIndex must stay a valid index into it whenever
     * showQuestion runs.
     */
    public ArrayList<Question> questions;
    public ArrayList<Sentence> reviewItems;
    public ArrayList<ContentRecord> wrongAnswers;
    public ArrayList<Integer> wrongQuestionIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waqtest);

        // The views below are found before the task's onPostExecute uses them, because that
        // callback is posted to the main thread and cannot run until onCreate returns.
        new LoadWrongQuestionsTask().execute();

        feedbackGroup = (Group) findViewById(R.id.group2);
        answerGroup = (RadioGroup) findViewById(R.id.group);

        questionText = (AutofitTextView) findViewById(R.id.tvQuestion);

        guideImage = (ImageView) findViewById(R.id.ivGuide);
        zoomImage = (ImageView) findViewById(R.id.ivZoomImage);
        guideWebView = (WebView) findViewById(R.id.wvGuide);

        menuButton = (ImageButton) findViewById(R.id.ibtnMenu);
        backButton = (ImageButton) findViewById(R.id.ibtnBack);
        confirmButton = (ImageButton) findViewById(R.id.ibtnConfirm);

        handImage = (ImageView) findViewById(R.id.ivHand);
        resultIcon = (ImageView) findViewById(R.id.ivXO);
        resultText = (ImageView) findViewById(R.id.ivText);

        timerText = (AutofitTextView) findViewById(R.id.tvTimer);
        indexText = (TextView) findViewById(R.id.tvIndex);
    }

    /**
     * Runs on creation and builds the question list from the contents of the current set whose ids
     * the server lists as answered wrong. Nothing in the screen is wired up until onPostExecute
     * has run.
     */
    public class LoadWrongQuestionsTask extends AsyncTask<Integer, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Starts empty so that onPostExecute still finds a list when the download throws,
            // which then ends in the finished alert.
            wrongAnswers = new ArrayList<ContentRecord>();
        }

        @Override
        public Void doInBackground(Integer... urls) {
            try {
                // The request is keyed by the stored user id and the open set id; both must be set
                // before this activity starts.
                URL url = new URL(String.format("https://www.school.example/~site_LINK/RC/userwronganswered.php?UID=%d&SID=%d",
                        SharedPreferenceValues.userId, ImageUtils.currentSetId));

                XmlFeedLoader asyncLoader = new XmlFeedLoader(2);
                DefaultHandler handler = asyncLoader.loadFeed(url, new ContentXmlHandler(), (RCApplication) getApplication());
                // Replaces the empty list from onPreExecute only when loading succeeds.
                wrongAnswers = ((ContentXmlHandler) handler).contents;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            app = (RCApplication) getApplication();
            wrongQuestionIds = new ArrayList<Integer>();

            for (int i = 0; i < wrongAnswers.size(); i++) {
                wrongQuestionIds.add(wrongAnswers.get(i).id);
            }

            // Gather the questions of every group that was answered wrong
            ArrayList<Question> wrongQuestions = new ArrayList<Question>();
            // Groups are the outer loop, so questions keep the order of ImageUtils.setContents, not
            // the order of the server list. A group id listed twice adds its questions twice.
            for (int i = 0; i < ImageUtils.setContents.size(); i++) {
                for (int j = 0; j < wrongQuestionIds.size(); j++) {
                    if (wrongQuestionIds.get(j).intValue() == ImageUtils.setContents.get(i).id) {
                        wrongQuestions.addAll(ImageUtils.setContents.get(i).questions);
                    }
                }
            }
            questions = wrongQuestions;

            // Gather the review items of the same groups, in wrong-answer order
            ArrayList<Sentence> wrongReviewItems = new ArrayList<Sentence>();
            for (int i = 0; i < wrongQuestionIds.size(); i++) {
                for (int j = 0; j < ImageUtils.setContents.size(); j++) {
                    if (wrongQuestionIds.get(i).intValue() == ImageUtils.setContents.get(j).id) {
                        wrongReviewItems.addAll(ImageUtils.setContents.get(j).sentences);
                    }
                }
            }
            reviewItems = wrongReviewItems;

            totalQuestions = questions.size();
            reviewCount = reviewItems.size();
            questionCount = questions.size();

            menuButton.setOnClickListener(WAQTest.this);
            backButton.setOnClickListener(WAQTest.this);
            confirmButton.setOnClickListener(WAQTest.this);

            // The extras come from the launching screen; each defaults to 0 when absent.
            testType = getIntent().getIntExtra("type", 0);
            correctCount = getIntent().getIntExtra("correctCount", 0);
            testCount = getIntent().getIntExtra("testCount", 0);
            currentIndex = getIntent().getIntExtra("indexStudyCount", 0);
            // studyCount continues from the caller's indexStudyCount, while the question position
            // always starts at initialIndex.
            studyCount = currentIndex;
            currentIndex = initialIndex;
            // nothing to ask again (or the list could not be had): the replay is over
            if (questions.isEmpty()) {
                ProgressDialogHelper.showAlert(WAQTest.this, getString(R.string.congratulations),
                        getString(R.string.test_finished), new WAQTestMenuListener(WAQTest.this));
            } else {
                showQuestion();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtnMenu:
                app.openMainActivity();
                break;
            case R.id.ibtnBack:
                onBackPressed();
                break;
            case R.id.ibtnConfirm:
                // Tag 1 is the confirm state set by showQuestion; any other tag means feedback is
                // showing and the click moves on.
                if (confirmButton.getTag().equals(1)) {
                    checkAnswer(0);
                    // nothing chosen: the question stays open
                    if (answerGroup.getCheckedRadioButtonId() == -1) {
                        break;
                    }
                    // Switching to the next state stops a second confirm from scoring the same
                    // question twice.
                    confirmButton.setImageResource(R.drawable.ceda_next_button);
                    confirmButton.setTag(2);
                    cancelTimer();
                    timeLimit = 60500;
                } else {
                    // After a saved correct answer, SaveTestResultTask.onPreExecute has already
                    // removed the question and stepped currentIndex back, so this increment lands
                    // on the question that slid into its slot. With three questions and index 1
                    // answered, size becomes 2 and index 0, then 1, the old third question.
                    currentIndex++;

                    if (questions.isEmpty()) {
                        ProgressDialogHelper.showAlert(this, getString(R.string.congratulations),
                                getString(R.string.test_finished), new WAQTestMenuListener(this));
                    } else {
                        // Wraps to the start, so wrong answers come round again. Answering the
                        // last of three: size 2, index 1, then 2, which equals the total and
                        // becomes 0.
                        if (currentIndex == totalQuestions) {
                            currentIndex = 0;
                        }
                        showQuestion();
                    }
                }
                break;
            case R.id.ivGuide:
                zoomImage.setVisibility(View.VISIBLE);
                guideImage.setVisibility(View.GONE);
                break;
            case R.id.ivZoomImage:
                zoomImage.setVisibility(View.GONE);
                guideImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Draws the question at currentIndex and puts the confirm button back in its first state;
     * callers must make sure the list is not empty and the index is in range.
     */
    public final void showQuestion() {
        feedbackGroup.setVisibility(View.GONE);
        // the group keeps the last checked id after its buttons are removed; clear it first
        answerGroup.clearCheck();
        answerGroup.removeAllViews();

        // Add answers to radio button group
        ArrayList<Option> answers = questions.get(currentIndex).options;

        for (int i = 0; i < answers.size(); i++) {
            String answerText = answers.get(i).text;
            RadioButton answerButton = new RadioButton(this);
            answerButton.setId(View.generateViewId());
            // Tags run from 1, and checkAnswer compares the tag as text with the question's
            // answer, so the third option matches an answer of "3".
            answerButton.setTag(i + 1);
            answerButton.setText(answerText);

            answerButton.setBackgroundResource(R.drawable.reading_option);
            answerButton.setButtonDrawable(R.color.transparent);
            answerButton.setPaddingRelative(32, 0, 0, 0);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, 0, 2);
            params.weight = 1;
            answerButton.setLayoutParams(params);


            // The scroller and movement method let long option text scroll sideways inside its
            // button instead of wrapping.
            answerButton.setScroller(new Scroller(this));
            answerButton.setHorizontallyScrolling(true);
            answerButton.setMovementMethod(new ScrollingMovementMethod());

            answerGroup.addView(answerButton);
        }

        String html = questions.get(currentIndex).text;
        questionText.setText(HtmlUtils.fromHtml(html, 0));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory treats a sample size below 1 as 1, so the picture is decoded at full size.
        options.inSampleSize = 0;
        try {
            // These fields are set before the file is opened so the catch block below reads this
            // question's passageId, not the last one's.
            imageId = questions.get(currentIndex).contentId;
            imageFileId = questions.get(currentIndex).contentCount;
            guideIndex = questions.get(currentIndex).passageId;
            zoomImage.setVisibility(View.GONE);
            guideImage.setVisibility(View.VISIBLE);
            guideWebView.setVisibility(View.GONE);
            // The picture is looked up by the question's contentCount within the current set; any
            // failure here, including a missing entry, falls through to the HTML guide.
            FileInputStream imageStream = ImageUtils.openZipImage(imageFileId, ImageUtils.currentSetId, this);
            Bitmap bmp = BitmapFactory.decodeFileDescriptor(imageStream.getFD(), null, options);
            imageStream.close();
            guideImage.setImageBitmap(bmp);
            zoomImage.setImageBitmap(bmp);
        } catch (Exception e) {
            guideImage.setVisibility(View.GONE);
            guideWebView.setVisibility(View.VISIBLE);
            // passageId is taken as a 1-based position in setContents, so passage 1 is element 0.
            guideWebView.loadDataWithBaseURL("", ImageUtils.setContents.get(guideIndex - 1).media, "text/html", "UTF-8", "");
        }

        // Posting to the main looper runs the timer starter after the current message, once the
        // new question is on screen.
        new Handler(Looper.getMainLooper())
                .post(new WAQTestTimerStarter(this));

        confirmButton.setTag(1);
        confirmButton.setImageResource(R.drawable.ceda_confirm_button);

        // Shown 1-based against the current list size, for example "2/5" at index 1 of five.
        indexText.setText((currentIndex + 1) + "/" + totalQuestions);
    }


    /**
     * Saves one correct answer; the caller passes twelve strings in the order read by
     * doInBackground, and the result text "1" means the save succeeded.
     */
    public class SaveTestResultTask extends AsyncTask<String, Void, String> {

        /**
         * Stays "-1" when the request throws, which onPostExecute reports as a failed save.
         */
        public String result = "-1";
        public String uploadUrl = "https://www.school.example/~site_LINK/RC/updateusertestquestions.php";

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Runs on the calling thread inside execute(), so the question is gone and the index
            // stepped back before checkAnswer returns, whatever the server later answers.
            questions.remove(currentIndex);
            totalQuestions = questions.size();
            currentIndex--;

            ProgressDialogHelper.showProgress(WAQTest.this, getString(R.string.saving));
        }

        @Override
        public String doInBackground(String... values) {
            try {

                // values[10] is the "id|answer|mark" string; its last character is the mark.
                String jsonData = values[10];

                ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("UID", values[0]));
                nvps.add(new BasicNameValuePair("SID", values[1]));
                nvps.add(new BasicNameValuePair("CID", values[2]));
                nvps.add(new BasicNameValuePair("TYP", values[3]));
                nvps.add(new BasicNameValuePair("SCnt", values[4]));
                nvps.add(new BasicNameValuePair("CorCnt", values[5]));
                nvps.add(new BasicNameValuePair("Point", values[6]));
                nvps.add(new BasicNameValuePair("SenCnt", values[7]));
                nvps.add(new BasicNameValuePair("TestStudyCnt", values[8]));
                nvps.add(new BasicNameValuePair("QCnt", values[9]));
                nvps.add(new BasicNameValuePair("Data", values[10]));
                nvps.add(new BasicNameValuePair("WrongTest", values[11]));

                HttpPost httpPost = new HttpPost(uploadUrl);
                HttpClient httpClient = new DefaultHttpClient();
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                String jsonResult = ImageUtils.readStream(entity.getContent()).trim();
                result = jsonResult;
                result = result.trim();
                // Saved and answered correctly: award the day's point and log the study
                if (result.trim().equals("1") && jsonData.substring(jsonData.length() - 1).equals("O")) {

                    // The point request uses program 8001 and a day point of 1; it is sent only
                    // after the save returned "1".
                    HttpPost httpPoint = new HttpPost(
                            String.format("https://www.school.example/~site_LOGIN/program_link/point_insert.php?user_id=%d&program_id=%d&day_point=%s",
                                    SharedPreferenceValues.userId, 8001, 1));
                    // The first client is shut down and replaced before the second request.
                    httpClient.getConnectionManager().shutdown();
                    httpClient = new DefaultHttpClient();
                    HttpResponse pointResponse = httpClient.execute(httpPoint);
                    InputStream pointStream = pointResponse.getEntity().getContent();

                    uploadDailyStudy();
                }

                httpClient.getConnectionManager().shutdown();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the background thread, only after a saved correct answer, and logs the day's
         * study for the current set and category with the wrongansweredQS flag set to 1.
         */
        public final void uploadDailyStudy() {
            String pendingUrl = "https://www.school.example/~site_LOGIN/program_link/study_daily_insert.php";

            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("user_id", String.valueOf(SharedPreferenceValues.userId)));
            nvps.add(new BasicNameValuePair("program_id", String.valueOf(8001)));
            nvps.add(new BasicNameValuePair("set_id", String.valueOf(ImageUtils.currentSetId)));
            nvps.add(new BasicNameValuePair("category_id", String.valueOf(ImageUtils.currentCategoryId)));
            try {
                // The title is URL-encoded here and then form-encoded again by the entity; if
                // encoding throws, the field is left out and the post still goes ahead.
                nvps.add(new BasicNameValuePair("category_title", URLEncoder.encode(ImageUtils.pendingText, "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            nvps.add(new BasicNameValuePair("start_date", ImageUtils.serverDate));
            nvps.add(new BasicNameValuePair("wrongansweredQS", "1"));

            try {
                HttpPost httpPost = new HttpPost(pendingUrl);
                HttpClient httpClient = new DefaultHttpClient();
                httpPost.setEntity(new UrlEncodedFormEntity(nvps));
                HttpResponse response = httpClient.execute(httpPost);

                InputStream ins = response.getEntity().getContent();

                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the main thread after doInBackground, so the progress dialog opened in
         * onPreExecute is dismissed here whether the save worked or not.
         */
        @Override
        public void onPostExecute(String value) {
            super.onPostExecute(value);

            ProgressDialogHelper.requestDismiss();

            // Only "1" is a save; the "-1" left by a request that threw is a failure too.
            if (!result.trim().equals("1")) {
                ProgressDialogHelper.showAlert(WAQTest.this,
                        getString(R.string.waq), getString(R.string.saving_unsuccessful), null);
            }
        }
    }

    /**
     * A code of 1 marks the question wrong without reading the selection; any other code scores
     * the checked option. Either way the feedback group is shown, except when no option is
     * checked.
     */
    public final void checkAnswer(int code) {
        // Stops the countdown first, so it cannot fire while the answer is being scored.
        cancelTimer();

        int checkedId = answerGroup.getCheckedRadioButtonId();
        RadioButton selectedAnswerButton = (RadioButton) answerGroup.findViewById(checkedId);
        if (code == 1) {
            timeLimit = 60500;
            handImage.setImageResource(R.drawable.wrong_hand);
            resultIcon.setImageResource(R.drawable.ceda_x_icon);
            resultText.setImageResource(R.drawable.wrong_text);
        } else {
            // With no option checked, only a toast is shown. No counter or field changes in that
            // case, and the timer stopped above goes on from the time left.
            if (selectedAnswerButton == null) {
                Toast.makeText(this, getString(R.string.select_answer), Toast.LENGTH_LONG).show();
                new WAQTestTimerStarter(this).run();
                return;
            } else {

                // The tag is the option's 1-based position, turned to text to match the stored
                // answer.
                selectedAnswer = selectedAnswerButton.getTag().toString();

                if (selectedAnswer.equals(questions.get(currentIndex).answer)) {
                    handImage.setImageResource(R.drawable.best_hand);
                    resultIcon.setImageResource(R.drawable.ceda_o_icon);
                    resultText.setImageResource(R.drawable.best_text);
                    answerMark = "O";
                    answeredFlag = 1;
                    // Both counters rise before the upload so the server gets the new totals.
                    studyCount++;
                    correctCount++;
                    // Results are uploaded only when SharedPreferenceValues.userType is 1.
                    // Otherwise a correct answer is counted locally, and the question stays in the
                    // list.
                    if (SharedPreferenceValues.userType == 1) {
                        // The mark is always "O" on this path, which is what lets doInBackground
                        // award the point.
                        String resultData = questions.get(currentIndex).id + "|" + selectedAnswer + "|" + answerMark;
                        new SaveTestResultTask().execute(String.valueOf(SharedPreferenceValues.userId),
                                String.valueOf(ImageUtils.currentSetId),
                                String.valueOf(imageId),
                                String.valueOf(testType),
                                String.valueOf(studyCount),
                                String.valueOf(correctCount),
                                String.valueOf(answeredFlag),
                                String.valueOf(reviewCount),
                                String.valueOf(testCount),
                                String.valueOf(questionCount),
                                resultData, String.valueOf(wrongTest));
                    }

                } else {
                    // A wrong answer changes no counter and uploads nothing; the question stays in
                    // the list to be asked again.
                    handImage.setImageResource(R.drawable.wrong_hand);
                    resultIcon.setImageResource(R.drawable.ceda_x_icon);
                    resultText.setImageResource(R.drawable.wrong_text);

                }
            }
            feedbackGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * timer stays null until something assigns it; the guard lets pausing or confirming before any
     * countdown do nothing.
     */
    public final void cancelTimer() {
        if (timer != null) timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here keeps the countdown from firing while the screen is hidden.
        cancelTimer();
    }

    /**
     * Nothing is restarted on return, so a countdown stopped in onPause stays stopped until
     * something else starts one.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
