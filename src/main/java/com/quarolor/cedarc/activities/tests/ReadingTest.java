/*
 * Runs a timed multiple-choice reading test, or a review of one, over the questions of every
 * loaded content flattened into one list. onCreate reads the mode and the carried counters from
 * the intent. onResume and the confirm button redraw the current question through showQuestion,
 * which builds the option buttons and shows either a zipped image or the passage as HTML. The
 * confirm button's tag holds its state: tag 1 checks the chosen answer through checkAnswer, and
 * tag 2 moves to the next question. For userType 1, each checked answer is posted by
 * SaveAnswerTask, which may then post a point record and a daily study record.
 */
package com.quarolor.cedarc.activities.tests;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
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

import app.listeners.ReadingTestExitListener;
import app.listeners.ReadingTestMenuListener;
import app.listeners.ReadingTestTimerStarter;
import app.listeners.ReadingTestToggleListener;

import model.Content;
import model.Option;
import model.Question;
import model.Sentence;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import util.HtmlUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import base.BaseActivity;

/**
 * In type 18 every option button is disabled with the right answer pre-checked, no timer runs, and
 * the Korean and English script of the passage can be shown.
 */
public class ReadingTest extends BaseActivity implements View.OnClickListener {
    public RCApplication app;
    public ArrayList<Question> questions;
    public ArrayList<Sentence> scriptLines;
    public RadioGroup optionsGroup;
    public AutofitTextView questionView;
    public ImageButton menuButton;
    public ImageButton backButton;
    public ImageButton confirmButton;
    public ImageButton scriptButton;
    public ImageView handImage;
    public ImageView xoImage;
    public ImageView textImage;
    public ImageView titleTextImage;
    public AutofitTextView timerView;
    public TextView indexView;
    public CountDownTimer timer;
    public ConstraintLayout titleLayout;
    public WebView sampleWebView;
    public ImageView guideImage, zoomImage;
    public TextView engScriptView, korScriptView;
    public TextView correctCountView, wrongCountView;
    public Group resultGroup;
    public StringBuilder engBuffer, korBuffer;

    /**
     * questionIndex indexes the flattened questions list, while testCount comes from the intent
     * and is only displayed and posted; the two totals are posted with each saved answer.
     */
    public int type, correctCount, wrongCount, testCount, questionIndex, questionTotal, scriptTotal, imageId, scriptId, contentId;
    /**
     * Set back to this starting value whenever a question is resolved, whether answered,
     * unanswered or confirmed.
     */
    public long timeLimit = 60500;
    /**
     * answerMark is "O" or "X"; selectedAnswer is the chosen button's one-based tag as text, or
     * "-1" when no answer was given.
     */
    public String selectedAnswer, answerMark;
    /**
     * Counts only correct answers made in this activity, unlike correctCount, which may start from
     * the intent: resuming with correctCount 3 and answering one question correctly gives
     * correctCount 4 but points 1.
     */
    public int points = 0;
    public boolean toggled = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtnMenu:
                app.openMainActivity();
                break;
            case R.id.ibtnBack:
                onBackPressed();
                break;
            // The guide and zoom views show the same bitmap, so tapping either one only swaps
            // which of them is visible.
            case R.id.ivGuide:
                zoomImage.setVisibility(View.VISIBLE);
                guideImage.setVisibility(View.GONE);
                break;
            case R.id.ivZoomImage:
                zoomImage.setVisibility(View.GONE);
                guideImage.setVisibility(View.VISIBLE);
                break;
            case R.id.ibtnConfirm:
                // The tag is a boxed Integer, so equals(1) matches only the Integer 1 set in
                // showQuestion; in review mode the tag is already 2 and a press always advances.
                if (confirmButton.getTag().equals(1)) {
                    checkAnswer(0);
                    // nothing chosen: the question stays open, its timer running
                    if (optionsGroup.getCheckedRadioButtonId() == -1) {
                        break;
                    }

                    // Switching the tag to 2 makes the next press advance instead of checking the
                    // answer again.
                    confirmButton.setImageResource(R.drawable.ceda_next_button);
                    confirmButton.setTag(2);
                    cancelTimer();
                    timeLimit = 60500;
                } else {
                    // For example, with 5 questions, passing index 4 makes questionIndex 5, which
                    // equals the size, so the dialog is shown; the index is left at 5, and
                    // onResume's bound check then keeps the dialog in place.
                    questionIndex++;

                    if (questionIndex == questions.size()) {
                        // last question passed: show the closing dialog
                        String title, message;
                        DialogInterface.OnClickListener listener;

                        // Review mode closes with a listener that leads back to the study menu,
                        // and a test closes with one that exits.
                        if (type == 18) {
                            title = getString(R.string.done_studying);
                            message = getString(R.string.select_other_study);
                            listener = new ReadingTestMenuListener(this);
                        } else {
                            title = getString(R.string.congratulations);
                            message = getString(R.string.test_finished);
                            listener = new ReadingTestExitListener(this);
                        }

                        ProgressDialogHelper.showAlert(this, title, message, listener);
                    } else {
                        showQuestion();
                    }
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_test);

        new ImageUtils.ServerDateTask().execute();

        resultGroup = findViewById(R.id.group2);
        titleTextImage = findViewById(R.id.ivTtlBarText);
        optionsGroup = findViewById(R.id.group);
        questionView = findViewById(R.id.tvQuestion);
        guideImage = findViewById(R.id.ivGuide);
        zoomImage = findViewById(R.id.ivZoomImage);
        menuButton = findViewById(R.id.ibtnMenu);
        backButton = findViewById(R.id.ibtnBack);
        confirmButton = findViewById(R.id.ibtnConfirm);
        scriptButton = findViewById(R.id.ibtnScript);
        handImage = findViewById(R.id.ivHand);
        xoImage = findViewById(R.id.ivXO);
        textImage = findViewById(R.id.ivText);
        timerView = findViewById(R.id.tvTimer);
        correctCountView = findViewById(R.id.tvTotalCorrect);
        wrongCountView = findViewById(R.id.tvTotalWrong);
        indexView = findViewById(R.id.tvIndex);

        titleLayout = findViewById(R.id.clTItle);
        sampleWebView = findViewById(R.id.wvSample);
        engScriptView = findViewById(R.id.tvScriptEng);
        korScriptView = findViewById(R.id.tvScriptKor);

        app = (RCApplication) getApplication();
        // Rebuilt on every onCreate from the shared ImageUtils.setContents, so it reflects
        // whatever set is loaded at that moment.
        questions = new ArrayList<>();

        // Questions are flattened in content order, and questionIndex counts positions in this
        // combined list.
        for (Content content : ImageUtils.setContents) {
            questions.addAll(content.questions);
        }

        // Every script line of the set is collected here; showQuestion later filters them by
        // passage, and their count is posted as SenCnt.
        scriptLines = ImageUtils.gatherItems();

        scriptTotal = scriptLines.size();
        questionTotal = questions.size();

        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Each missing extra defaults to 0, so a test opened without extras starts with zero
        // counts and shows a total of 0.
        type = getIntent().getIntExtra("type", 0);
        correctCount = getIntent().getIntExtra("correctCount", 0);
        wrongCount = getIntent().getIntExtra("wrongCount", 0);
        testCount = getIntent().getIntExtra("testCount", 0);
        // Resuming at a saved position from the intent happens only when userType is 1.
        // Otherwise the test starts at the first question.
        questionIndex = SharedPreferenceValues.userType == 1 ? getIntent().getIntExtra("indexStudyCount", 0) : 0;

        // Review always starts from the first question with cleared counts, whatever the intent
        // carried, and the confirm tag is set to 2 so the first press advances.
        if (type == 18) {
            questionIndex = correctCount = wrongCount = 0;

            timerView.setVisibility(View.GONE);
            titleLayout.setBackgroundResource(R.drawable.ceda_part4_ttlbar);
            titleTextImage.setImageResource(R.drawable.ceda_part4_ttl2);
            confirmButton.setTag(2);
            scriptButton.setVisibility(View.VISIBLE);

            scriptButton.setOnClickListener(new ReadingTestToggleListener(this));
        }

        // Shows the counters carried in from the intent, or the zeros set for review.
        correctCountView.setText(String.valueOf(correctCount));
        wrongCountView.setText(String.valueOf(wrongCount));
    }

    public final void showQuestion() {
        resultGroup.setVisibility(View.GONE);

        // the group keeps the last checked id after its buttons are removed; clear it first
        optionsGroup.clearCheck();
        optionsGroup.removeAllViews();
        // Options are rebuilt from scratch each time, so a selection never survives a redraw.
        ArrayList<Option> options = questions.get(questionIndex).options;

        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i).text;

            RadioButton button = new RadioButton(this);
            // A fresh unique id lets the group's checked id be mapped back to this button in
            // checkAnswer.
            button.setId(View.generateViewId());
            // The one-based tag is what checkAnswer compares with the question's answer string:
            // the third option has tag 3 and matches answer "3".
            button.setTag(i + 1);
            button.setText(option);
            button.setBackgroundResource(R.drawable.reading_option);
            button.setButtonDrawable(R.color.transparent);
            button.setPaddingRelative(32, 0, 0, 0);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 2);
            params.weight = 1;

            button.setLayoutParams(params);

            // A scroller and horizontal scrolling let an option that is longer than its row be
            // scrolled sideways instead of wrapping.
            button.setScroller(new Scroller(this));
            button.setHorizontallyScrolling(true);
            button.setMovementMethod(new ScrollingMovementMethod());

            // In review the choice is shown, not taken: every option is disabled and only the one
            // whose position equals the answer is checked.
            if (type == 18) {
                button.setEnabled(false);

                if (questions.get(questionIndex).answer.equals(String.valueOf(i + 1))) {
                    button.setChecked(true);
                }
            }

            optionsGroup.addView(button);
        }

        String question = questions.get(questionIndex).text;
        questionView.setText(HtmlUtils.fromHtml(question, 0));

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // BitmapFactory treats an inSampleSize below 1 as 1, so the image is decoded at full size.
        bitmapOptions.inSampleSize = 0;

        try {
            // contentId is posted with the answer as CID, contentCount picks the zip entry for the
            // image, and passageId selects the script lines and the HTML fallback.
            contentId = questions.get(questionIndex).contentId;

            imageId = questions.get(questionIndex).contentCount;
            scriptId = questions.get(questionIndex).passageId;

            // in review mode, collect the script lines of this passage
            if (type == 18) {
                engBuffer = new StringBuilder();
                korBuffer = new StringBuilder();

                // The views are set again on each match, so the final text holds every line of
                // this passage in list order, each one ending in a newline.
                for (int i = 0; i < scriptLines.size(); i++) {
                    if (scriptLines.get(i).passageId == scriptId) {
                        engBuffer.append(scriptLines.get(i).english).append("\n");
                        korBuffer.append(scriptLines.get(i).translation).append("\n");

                        engScriptView.setText(engBuffer.toString());
                        korScriptView.setText(korBuffer.toString());
                    }
                }
            }

            // Visibility is reset before loading, so a question that follows a zoomed one or an
            // HTML passage starts from the plain image view.
            zoomImage.setVisibility(View.GONE);
            guideImage.setVisibility(View.VISIBLE);
            sampleWebView.setVisibility(View.GONE);

            // Any exception thrown while opening or reading the zipped image ends in the catch
            // below, which swaps the image for the HTML passage.
            FileInputStream imageStream = ImageUtils.openZipImage(imageId, ImageUtils.currentSetId, this);
            Bitmap questionImage = BitmapFactory.decodeFileDescriptor(imageStream.getFD(), null, bitmapOptions);
            imageStream.close();
            guideImage.setImageBitmap(questionImage);
            zoomImage.setImageBitmap(questionImage);
        } catch (Exception e) {
            // no image available: show the passage as HTML instead
            guideImage.setVisibility(View.GONE);
            sampleWebView.setVisibility(View.VISIBLE);
            // This treats passageId as one-based into setContents: passage 1 reads
            // setContents.get(0).
            sampleWebView.loadDataWithBaseURL("", ImageUtils.setContents.get(scriptId - 1).media, "text/html", "UTF-8", "");
        }

        //check if start or review
        if (type == 18) {
            // Review has no countdown, so any timer left from earlier is stopped.
            cancelTimer();
        } else {
            // Each test question starts in the confirm state; the timer starter is posted to the
            // main looper, so it runs only after this redraw returns.
            confirmButton.setTag(1);
            confirmButton.setImageResource(R.drawable.ceda_confirm_button);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ReadingTestTimerStarter(this));
        }

        // The total shown is testCount from the intent, not the size of the list: with
        // questionIndex 0 and testCount 10 this reads "1/10".
        indexView.setText((questionIndex + 1) + "/" + testCount);
    }

    public final void cancelTimer() {
        // The timer is null until one has been started, so the null check lets this be called from
        // onPause or review at any time.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping the countdown while the activity is hidden keeps it from running out in the
        // background.
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, including the first one after onCreate. A question that waits
        // for its answer (any question in review) is redrawn: the options are rebuilt, so any
        // choice not yet confirmed is lost, and the timer starts again. An answered question keeps
        // its result for the next press, and once the last one is passed the closing dialog stays.
        if (questionIndex < questions.size() && (type == 18 || !Integer.valueOf(2).equals(confirmButton.getTag()))) {
            showQuestion();
        }
    }

    public final void checkAnswer(int result) {
        // With nothing checked the id is -1, for which findViewById returns null, so control falls
        // to the toast below.
        int radioButtonID = optionsGroup.getCheckedRadioButtonId();

        RadioButton radioButton = optionsGroup.findViewById(radioButtonID);

        // 1: no answer given, counted as wrong
        if (result == 1) {
            timeLimit = 60500;
            showResultImages(false);

            answerMark = "X";
            selectedAnswer = "-1";
            wrongCount++;
        } else if (radioButton == null) {
            // Returning here leaves the counters, the result images and the tag unchanged, and
            // onClick's own check keeps the question open.
            Toast.makeText(this, "Please select an answer", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The tag of the chosen button holds its one-based position, so choosing the second
            // option gives "2".
            selectedAnswer = radioButton.getTag().toString();

            if (selectedAnswer.equals(questions.get(questionIndex).answer)) {
                showResultImages(true);
                answerMark = "O";
                points++;
                correctCount++;
            } else {
                showResultImages(false);
                answerMark = "X";
                wrongCount++;
            }

        }

        // Reached for a correct, a wrong and an unanswered result, but never when no option was
        // chosen and a result of 0 was given.
        resultGroup.setVisibility(View.VISIBLE);
        correctCountView.setText(String.valueOf(correctCount));
        wrongCountView.setText(String.valueOf(wrongCount));

        // Answers are saved to the server only when userType is 1.
        if (SharedPreferenceValues.userType == 1) {
            // The record is id, choice and mark joined by "|", for example "42|3|X";
            // SaveAnswerTask reads its last character to decide on a point.
            String data = questions.get(questionIndex).id + "|" + selectedAnswer + "|" + answerMark;
            // The order of these twelve values must match the strings indices in doInBackground;
            // the final "0" is sent as WrongTest.
            new SaveAnswerTask().execute(String.valueOf(SharedPreferenceValues.userId), String.valueOf(ImageUtils.currentSetId),
                    String.valueOf(contentId), String.valueOf(type), String.valueOf((questionIndex + 1)), String.valueOf(correctCount),
                    String.valueOf(points), String.valueOf(scriptTotal), String.valueOf(testCount),
                    String.valueOf(questionTotal), data, String.valueOf(0));
        }
    }

    /**
     * best selects the correct-answer hand, O icon and text; false selects the wrong-answer set.
     */
    public final void showResultImages(boolean best) {
        if (best) {
            handImage.setImageResource(R.drawable.best_hand);
            xoImage.setImageResource(R.drawable.ceda_o_icon);
            textImage.setImageResource(R.drawable.best_text);
        } else {
            handImage.setImageResource(R.drawable.wrong_hand);
            xoImage.setImageResource(R.drawable.ceda_x_icon);
            textImage.setImageResource(R.drawable.wrong_text);
        }
    }

    /**
     * Shows a progress dialog on the UI thread, posts the answer record in the background, then
     * dismisses the dialog and alerts on any reply other than "1".
     */
    public class SaveAnswerTask extends AsyncTask<String, Void, String> {
        /**
         * Starts at "-1", so a request that throws before a reply is read leaves a value that
         * onPostExecute treats as a failed save.
         */
        public String lastResult = "-1";
        public String updateUrl = "https://www.study-portal.example/~link/RC/updateusertestquestions.php";

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            ProgressDialogHelper.showProgress(ReadingTest.this, getString(R.string.saving));
        }

        @Override
        public String doInBackground(String... strings) {
            // The record is kept apart so its last character can be checked after the save.
            String data = strings[10];

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            // Positions 0 to 11 of the arguments map one-to-one onto these form fields, in the
            // order checkAnswer passes them.
            nameValuePairs.add(new BasicNameValuePair("UID", strings[0]));
            nameValuePairs.add(new BasicNameValuePair("SID", strings[1]));
            nameValuePairs.add(new BasicNameValuePair("CID", strings[2]));
            nameValuePairs.add(new BasicNameValuePair("TYP", strings[3]));
            nameValuePairs.add(new BasicNameValuePair("SCnt", strings[4]));
            nameValuePairs.add(new BasicNameValuePair("CorCnt", strings[5]));
            nameValuePairs.add(new BasicNameValuePair("Point", strings[6]));
            nameValuePairs.add(new BasicNameValuePair("SenCnt", strings[7]));
            nameValuePairs.add(new BasicNameValuePair("TestStudyCnt", strings[8]));
            nameValuePairs.add(new BasicNameValuePair("QCnt", strings[9]));
            nameValuePairs.add(new BasicNameValuePair("Data", strings[10]));
            nameValuePairs.add(new BasicNameValuePair("WrongTest", strings[11]));

            try {
                HttpPost postSession = new HttpPost(updateUrl);
                HttpClient clientSession = new DefaultHttpClient();
                // The form is URL-encoded as UTF-8, so non-ASCII values in the fields are sent
                // intact.
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");

                postSession.setEntity(formEntity);

                HttpResponse responseSession = clientSession.execute(postSession);
                HttpEntity entitySession = responseSession.getEntity();

                // The whole reply body is read and trimmed, so surrounding whitespace does not
                // stop the comparison with "1".
                lastResult = ImageUtils.readStream(entitySession.getContent());
                lastResult = lastResult.trim();

                // a correct answer that was saved earns a point
                if (lastResult.trim().equals("1") && data.substring(data.length() - 1).equals("O")) {
                    String urlPoint = "https://www.study-portal.example/~login/program_link/point_insert.php?user_id=%d&program_id=%d&day_point=%s";
                    // The user id and the fixed program number fill the two %d slots, and %s
                    // formats 1 as "1".
                    HttpPost httpPost = new HttpPost(String.format(urlPoint, SharedPreferenceValues.userId, 8001, 1));
                    // The first client is shut down, and a new one sends the point request.
                    clientSession.getConnectionManager().shutdown();
                    clientSession = new DefaultHttpClient();

                    HttpResponse response = clientSession.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();

                    // Runs on the same background thread, only after the point request has
                    // returned.
                    insertDailyStudy();
                }

                // Shuts down whichever client is current, the first one or its replacement.
                clientSession.getConnectionManager().shutdown();
            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return lastResult;

        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closes the progress dialog opened in onPreExecute whatever the outcome.
            ProgressDialogHelper.requestDismiss();

            // Uses lastResult directly; the value passed in is the same string. Only "1" is a
            // save, so the "-1" of a request that threw is reported too.
            if (!lastResult.trim().equals("1")) {
                ProgressDialogHelper.showAlert(ReadingTest.this, getString(R.string.reading_test), getString(R.string.saving_unsuccessful), null);
            }
        }

        /**
         * Posts the user, the set, the category, the category title, the server date and a fixed
         * flag of 1 as one form.
         */
        public final void insertDailyStudy() {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(SharedPreferenceValues.userId)));
            nameValuePairs.add(new BasicNameValuePair("program_id", String.valueOf(8001)));
            nameValuePairs.add(new BasicNameValuePair("set_id", String.valueOf(ImageUtils.currentSetId)));
            nameValuePairs.add(new BasicNameValuePair("category_id", String.valueOf(ImageUtils.currentCategoryId)));

            try {
                // The title is URL-encoded before it goes into the form; if the encoding throws,
                // the field is left out and the request still goes ahead.
                nameValuePairs.add(new BasicNameValuePair("category_title", URLEncoder.encode(ImageUtils.pendingText, "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            nameValuePairs.add(new BasicNameValuePair("start_date", ImageUtils.serverDate));
            nameValuePairs.add(new BasicNameValuePair("listeningtest", "1"));

            try {
                HttpPost httpPost = new HttpPost("https://www.study-portal.example/~login/program_link/study_daily_insert.php");
                HttpClient client = new DefaultHttpClient();

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse httpResponse = client.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();

                // The reply stream is opened but not read before the connection is shut down.
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
