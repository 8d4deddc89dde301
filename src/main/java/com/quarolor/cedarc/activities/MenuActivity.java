/*
 * Shows the menu of tests for the current study set, styles each test button from the user's
 * progress summary, and opens the matching test activity when a button is pressed. On every
 * resume, UserSetLoadTask fetches the summary records in the background, resets the done flags and
 * sets them again, then reveals the buttons. onClick reads those flags, so a finished test goes
 * through confirmRestudy instead of starting directly. Confirming runs ClearStudyTask, which asks
 * the server to clear that test's study data. On an empty reply it reloads the summary with
 * pendingStart set, so the reload ends by calling startTest for the cleared type.
 */
package com.quarolor.cedarc.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quarolor.cedarc.R;
import com.quarolor.cedarc.RCApplication;
import com.quarolor.cedarc.activities.tests.CompositionTest;
import com.quarolor.cedarc.activities.tests.FIBTest;
import com.quarolor.cedarc.activities.tests.GrammarTest;
import com.quarolor.cedarc.activities.tests.ReadingTest;
import com.quarolor.cedarc.activities.tests.TranslationTest;
import com.quarolor.cedarc.activities.tests.WAQTest;

import app.data.ImageUtils;
import app.data.SharedPreferenceValues;
import app.layout.XmlFeedLoader;
import app.parse.SummaryXmlHandler;

import model.SummaryRecord;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.helpers.DefaultHandler;

import base.BaseActivity;

//View
//Main Menu for Reading Tests and WAQ
public class MenuActivity extends BaseActivity implements View.OnClickListener
{
    public RCApplication app;
    public AutofitTextView titleView;
    public Group contentGroup;
    public ProgressBar loadingBar;
    public Button grammarButton, understandingButton, sightButton, compositionMidButton, compositionHighButton;
    public ConstraintLayout readingButton, sentenceButton, compositionLowButton, waqButton, reviewButton;
    /**
     * Summary records parsed from the server's user-set feed. The list is replaced with a fresh
     * empty one before each load, so it stays empty when loading fails. startTest reads only the
     * first record, while the button styling walks all of them.
     */
    public ArrayList<SummaryRecord> userSets;

    //Given a type and generates a new Intent of the corresponding test to be taken
    public final void startTest(int type)
    {
        Intent intent;
        Log.w("devtag Type:",String.valueOf(type));
        // Each type code picks one test activity and passes counts from the first summary record
        // as extras. For example, type 6 opens CompositionTest with the low-level correct and
        // study counts, commonTestCount as testCount and readingStudyCount as TestStudyCount.
        // userSets must hold at least one record, or get(0) throws.
        switch (type)
        {
            // Types 2 and 18 (the reading and review buttons) send identical extras to ReadingTest
            // and differ only in the type extra.
            case 2:
                intent = new Intent(this, ReadingTest.class)
                        .putExtra("type", type)
                        .putExtra("correctCount", userSets.get(0).readingCorrectCount)
                        .putExtra("wrongCount", userSets.get(0).waqTestCount)
                        .putExtra("testCount", userSets.get(0).readingTestCount)
                        .putExtra("indexStudyCount", userSets.get(0).readingStudyCount);
                break;
            // Types 6, 7 and 8 all open CompositionTest and differ only in which level's correct
            // and study counts are sent.
            case 6:
                intent = new Intent(this, CompositionTest.class)
                        .putExtra("type", type)
                        .putExtra("correctCount", userSets.get(0).compositionLowCorrectCount)
                        .putExtra("testCount", userSets.get(0).commonTestCount)
                        .putExtra("indexStudyCount", userSets.get(0).compositionLowStudyCount)
                        .putExtra("TestStudyCount", userSets.get(0).readingStudyCount);
                break;
            case 7:
                intent = new Intent(this, CompositionTest.class)
                        .putExtra("type", type)
                        .putExtra("correctCount", userSets.get(0).compositionMidCorrectCount)
                        .putExtra("testCount", userSets.get(0).commonTestCount)
                        .putExtra("indexStudyCount", userSets.get(0).compositionMidStudyCount)
                        .putExtra("TestStudyCount", userSets.get(0).readingStudyCount);
                break;
            case 8:
                intent = new Intent(this, CompositionTest.class)
                        .putExtra("type", type)
                        .putExtra("correctCount", userSets.get(0).compositionHighCorrectCount)
                        .putExtra("testCount", userSets.get(0).commonTestCount)
                        .putExtra("indexStudyCount", userSets.get(0).compositionHighStudyCount)
                        .putExtra("TestStudyCount", userSets.get(0).readingStudyCount);
                break;
            case 12:
                intent = new Intent(this, GrammarTest.class)
                        .putExtra("type", type)
                        .putExtra("correctCount", userSets.get(0).grammarCorrectCount)
                        .putExtra("testCount", userSets.get(0).grammarTestCount)
                        .putExtra("indexStudyCount", userSets.get(0).grammarStudyCount);
                break;
            case 13:
                intent = new Intent(this, FIBTest.class)
                        .putExtra("type", type)
                        .putExtra("correctCount", userSets.get(0).understandingCorrectCount)
                        .putExtra("testCount", userSets.get(0).understandingTestCount)
                        .putExtra("indexStudyCount", userSets.get(0).understandingStudyCount);
                break;
            // Types 20 and 5 both open TranslationTest, with the sight or the sentence counts
            // respectively.
            case 20:
                intent = new Intent(this, TranslationTest.class)
                        .putExtra("type", type)
                        .putExtra("correctCount", userSets.get(0).sightCorrectCount)
                        .putExtra("testCount", userSets.get(0).commonTestCount)
                        .putExtra("indexStudyCount", userSets.get(0).sightStudyCount)
                        .putExtra("TestStudyCount", userSets.get(0).readingStudyCount);
                break;
            case 18:
                intent = new Intent(this, ReadingTest.class)
                        .putExtra("type", type)
                        .putExtra("correctCount", userSets.get(0).readingCorrectCount)
                        .putExtra("wrongCount", userSets.get(0).waqTestCount)
                        .putExtra("testCount", userSets.get(0).readingTestCount)
                        .putExtra("indexStudyCount", userSets.get(0).readingStudyCount);
                break;
            case 5:
                Log.w("Devtag","Translation");
                intent = new Intent(this, TranslationTest.class)
                        .putExtra("type", type)
                        .putExtra("correctCount", userSets.get(0).sentenceCorrectCount)
                        .putExtra("testCount", userSets.get(0).commonTestCount)
                        .putExtra("indexStudyCount", userSets.get(0).sentenceStudyCount)
                        .putExtra("TestStudyCount", userSets.get(0).readingStudyCount);
                break;

            case 17:
                intent = new Intent(this, WAQTest.class)
                        .putExtra("type", type)
                        .putExtra("correctCount", userSets.get(0).waqCorrectCount)
                        .putExtra("testCount", userSets.get(0).waqTestCount)
                        .putExtra("indexStudyCount", userSets.get(0).waqStudyCount);
                break;
            // An unknown type returns without starting anything, so intent is always assigned when
            // startActivity is reached.
            default: return;
        }
        startActivity(intent);
    }

    //asks for confirmation, then clears the study contents of a test based on type
    public final void confirmRestudy(final int type)
    {
        String title = getString(R.string.restudy);
        String message = getString(R.string.restudy_warning);

        //set the onClick callback of the dialog
        DialogInterface.OnClickListener callbackListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //clear the study contents of a test based on the given type
                new ClearStudyTask().execute(type);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so it closes only through Yes or No. No has no listener
        // and just dismisses it, leaving the study data untouched.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.yes), callbackListener);
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    //Sets a content view and gets important stuff from the application instance
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Kept so the user-set load can pass it to the feed loader and the failure toast can use
        // the application context.
        app = (RCApplication) getApplication();

        //create the shared instance and keep the application on first use
        if (ImageUtils.instance == null)
        {
            ImageUtils.instance = new ImageUtils();
        }
        if (ImageUtils.app == null)
        {
            ImageUtils.app = app;
        }

        // Views are looked up once here, and the load task later restyles and enables these same
        // button instances.
        titleView = findViewById(R.id.tvMenuTitle);
        contentGroup = findViewById(R.id.group);
        loadingBar = findViewById(R.id.pbLoad);
        readingButton = findViewById(R.id.ibtnReadingTest);
        grammarButton = findViewById(R.id.ibtnGrammarTest);
        understandingButton = findViewById(R.id.ibtnUnderstandingTest);
        sightButton = findViewById(R.id.ibtnSightTranslation);
        sentenceButton = findViewById(R.id.ibtnSentenceTranslation);
        compositionLowButton = findViewById(R.id.ibtnCompositionL);
        compositionMidButton = findViewById(R.id.ibtnCompositionM);
        compositionHighButton = findViewById(R.id.ibtnCompositionH);
        waqButton = findViewById(R.id.ibtnWAQ);
        reviewButton = findViewById(R.id.ibtnReview);


        //Will populate textview pending with the current path to imply the path taken to get to a test
        StringBuilder pending = new StringBuilder();
        // Builds the breadcrumb from ImageUtils.statusSlots with " > " separators. Slots A and B
        // give "A > B > ", and the delete below removes the trailing three characters to give "A >
        // B". At least one slot is expected for that trim.
        for (String slot: ImageUtils.statusSlots)
        {
            pending.append(slot).append(" > ");
        }
        pending.delete(pending.length()-3,pending.length());
        ImageUtils.pendingText = pending.toString();
        titleView.setText(pending);
    }

    //Show the loading bar and start loading the user's sets
    @Override
    public void onResume()
    {
        super.onResume();
        // The buttons stay hidden behind the progress bar until the load's onPostExecute reveals
        // them, so states from an earlier load are not shown in the meantime.
        loadingBar.setVisibility(View.VISIBLE);
        contentGroup.setVisibility(View.INVISIBLE);
        // Clears any pending start left from a restudy, so an ordinary resume only reloads the
        // summary. ClearStudyTask sets it again when its reload must launch a test.
        pendingStart = false;
        // Reloads on every resume, so the button states reflect the summary as it stands on return
        // from a test.
        new UserSetLoadTask().execute();
    }

    @Override
    public void onClick(View v)
    {
        int type;
        //Depending on the test pressed grab the test type
        switch (v.getId())
        {
            case R.id.ibtnBack:
                onBackPressed();
                return;
            case R.id.ibtnMenu:
                app.openMainActivity();
                return;
            case R.id.ibtnReadingTest:
                type = 2;
                // A done flag of 1, set by the last summary load, sends the press to the restudy
                // dialog instead of starting the test. The same check guards each test below
                // except WAQ and review, which always start directly.
                if (readingDone == 1)
                {
                    confirmRestudy(type);
                    return;
                }
                break;
            case R.id.ibtnUnderstandingTest:
                type = 13;
                if (understandingDone == 1)
                {
                    confirmRestudy(type);
                    return;
                }
                break;
            case R.id.ibtnGrammarTest:
                type = 12;
                if (grammarDone == 1)
                {
                    confirmRestudy(type);
                    return;
                }
                break;
            case R.id.ibtnSightTranslation:
                type = 20;
               if (sightDone == 1)
               {
                   confirmRestudy(type);
                   return;
               }
                break;
            case R.id.ibtnSentenceTranslation:
                type = 5;
                if (sentenceDone == 1)
                {
                    confirmRestudy(type);
                    return;
                }
                break;
            case R.id.ibtnCompositionL:
                type = 6;
               if (compositionLowDone == 1)
               {
                   confirmRestudy(type);
                   return;
               }
                break;
            case R.id.ibtnCompositionM:
                type = 7;
                if (compositionMidDone == 1)
                {
                    confirmRestudy(type);
                    return;
                }
                break;
            case R.id.ibtnCompositionH:
                type = 8;
                if (compositionHighDone == 1)
                {
                    confirmRestudy(type);
                    return;
                }
                break;
            case R.id.ibtnWAQ:
                type = 17;
                //WRITING_ABOUT_TEST
                break;
            case R.id.ibtnReview:
                type = 18;
                //REVIEW
                break;
            default: return;
        }
        // Reached only after a type was chosen and no restudy was needed; every other path returns
        // above.
        startTest(type);
    }

    /**
     * Type to launch once the reload that follows a restudy clear finishes. It is read only while
     * pendingStart is true.
     */
    public int pendingTestType;
    /**
     * Set by ClearStudyTask and cleared on each resume. UserSetLoadTask's onPostExecute starts
     * pendingTestType only when this is true and records were loaded.
     */
    public boolean pendingStart;

    //load the user's set summaries
    public class UserSetLoadTask extends AsyncTask<Void, Void, Void>
    {
        //Will run on the ui thread right before the task runs and sets userSets to an empty list
        //and the done flags to 0, so that this load's summary sets them
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // Starting from an empty list means a failed fetch leaves it empty, which
            // onPostExecute treats as an error.
            userSets = new ArrayList<>();
            // Without this reset, a test marked finished by an earlier load would still send its
            // press to the restudy dialog after the server reports it unfinished.
            readingDone = grammarDone = understandingDone = sightDone = sentenceDone = compositionLowDone = compositionMidDone = compositionHighDone = 0;
        }

        @Override
        public Void doInBackground(Void... voids)
        {
            try //try to get a XmlFeedLoader instance and parse every Test in the set
            {
                //holds lists of records of type SummaryRecord
                DefaultHandler handler = new XmlFeedLoader(2).loadFeed(new URL(String.format("https://www.study-server.example/RC/userset.php?UID=%d&SID=%d", SharedPreferenceValues.userId, ImageUtils.currentSetId)), new SummaryXmlHandler(), app);
                userSets = ((SummaryXmlHandler) handler).summaries;
            }catch(Exception ex )
            {
                // Any failure is only logged, and userSets keeps the empty list from onPreExecute.
                ex.printStackTrace();
            }
            return null;
        }

        //called on the ui thread after background processing ends
        @Override
        public void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // The bar is hidden on success and failure alike, but the button group is shown only
            // when records arrived.
            loadingBar.setVisibility(View.GONE);
            if (!userSets.isEmpty()) {
                // Button styling and the done flags apply only to user type 1. For other types the
                // buttons keep their layout look and every flag stays 0, so each press starts its
                // test directly.
                if (SharedPreferenceValues.userType == 1)
                {
                    // Each record repeats the same updates, so with several records the last one
                    // decides each button's look. A flag set to 1 by an earlier record is never
                    // reset within this loop.
                    for (int i = 0; i < userSets.size(); i++)
                    {
                        // Sentence translation and low composition are enabled once reading or the
                        // secondary study has any progress; both counts at 0 disables them.
                        if (userSets.get(i).readingStudyCount == 0 && userSets.get(i).secondaryStudyCount == 0)
                        {
                            ImageUtils.applyEnabledState(MenuActivity.this, false, sentenceButton, R.drawable.ceda_study_button);
                            ImageUtils.applyEnabledState(MenuActivity.this, false, compositionLowButton, R.drawable.ceda_study_button);
                        } else {
                            ImageUtils.applyEnabledState(MenuActivity.this, true, sentenceButton, R.drawable.ceda_study_button);
                            ImageUtils.applyEnabledState(MenuActivity.this, true, compositionLowButton, R.drawable.ceda_study_button);
                        }
                        // WAQ is disabled when the set has no WAQ tests.
                        if (userSets.get(i).waqTestCount == 0) {
                            ImageUtils.applyEnabledState(MenuActivity.this, false, waqButton, R.drawable.ceda_study_button);
                        } else {
                            ImageUtils.applyEnabledState(MenuActivity.this, true, waqButton, R.drawable.ceda_study_button);
                        }
                        // Review is disabled while either reading or WAQ is incomplete. This code
                        // never enables it, so otherwise it keeps whatever state it already has.
                        if (userSets.get(i).readingStudyCount != userSets.get(i).readingTestCount || userSets.get(i).waqStudyCount != userSets.get(i).waqTestCount) {
                            ImageUtils.applyEnabledState(MenuActivity.this, false, reviewButton, R.drawable.ceda_study_button);
                        }
                        // Reading counts as done only when both the reading and WAQ study counts
                        // match their test counts, e.g. reading 4/4 and WAQ 2/2. The button then
                        // shows the restudy look, and readingDone sends the next press to the
                        // restudy dialog. Partial reading progress such as 2/4 gives the learning
                        // look instead.
                        if (userSets.get(i).readingStudyCount == userSets.get(i).readingTestCount && userSets.get(i).waqStudyCount == userSets.get(i).waqTestCount) {
                            readingButton.setBackgroundResource(R.drawable.ceda_restudy_button);
                            readingDone = 1;
                        } else if (userSets.get(i).readingStudyCount < userSets.get(i).readingTestCount && userSets.get(i).readingStudyCount != 0) {
                            readingButton.setBackgroundResource(R.drawable.ceda_study_learning_button);
                        } else if (userSets.get(i).readingStudyCount == userSets.get(i).readingTestCount && userSets.get(i).waqStudyCount < userSets.get(i).waqTestCount)
                        {
                            readingButton.setEnabled(false);
                            readingButton.setBackgroundResource(R.drawable.ceda_done_button);
                        }
                        //Grammar test Button
                        if (userSets.get(i).grammarStudyCount != 0 && userSets.get(i).grammarStudyCount < userSets.get(i).grammarTestCount) {
                            // The learning look needs some progress short of the total, e.g. 3 of
                            // 5 grammar items. Equal counts, including 0 of 0, give the restudy
                            // look and mark the test done. The same pattern repeats for
                            // understanding, sentence, sight and the three compositions; the last
                            // five compare against commonTestCount.
                            grammarButton.setBackgroundResource(R.drawable.ceda_study_learning_button);
                        } else if (userSets.get(i).grammarStudyCount == userSets.get(i).grammarTestCount) {
                            grammarButton.setBackgroundResource(R.drawable.ceda_restudy_button);
                            grammarDone = 1;
                        }
                        //Understanding test button
                        if (userSets.get(i).understandingStudyCount != 0 && userSets.get(i).understandingStudyCount < userSets.get(i).understandingTestCount) {
                            understandingButton.setBackgroundResource(R.drawable.ceda_study_learning_button);
                        } else if (userSets.get(i).understandingStudyCount == userSets.get(i).understandingTestCount) {
                            understandingButton.setBackgroundResource(R.drawable.ceda_restudy_button);
                            understandingDone = 1;
                        }
                        //Sentence translation
                        if (userSets.get(i).sentenceStudyCount != 0 && userSets.get(i).sentenceStudyCount < userSets.get(i).commonTestCount) {
                            sentenceButton.setBackgroundResource(R.drawable.ceda_study_learning_button);
                        } else if (userSets.get(i).sentenceStudyCount == userSets.get(i).commonTestCount) {
                            sentenceButton.setBackgroundResource(R.drawable.ceda_restudy_button);
                            sentenceDone = 1;
                        }
                        //Sight Translation
                        if (userSets.get(i).sightStudyCount != 0 && userSets.get(i).sightStudyCount < userSets.get(i).commonTestCount) {
                            sightButton.setBackgroundResource(R.drawable.ceda_study_learning_button);
                        } else if (userSets.get(i).sightStudyCount == userSets.get(i).commonTestCount) {
                            sightButton.setBackgroundResource(R.drawable.ceda_restudy_button);
                            sightDone = 1;
                        }

                        //Composition Low
                        if (userSets.get(i).compositionLowStudyCount != 0 && userSets.get(i).compositionLowStudyCount < userSets.get(i).commonTestCount) {
                            compositionLowButton.setBackgroundResource(R.drawable.ceda_study_learning_button);
                        } else if (userSets.get(i).compositionLowStudyCount == userSets.get(i).commonTestCount) {
                            compositionLowButton.setBackgroundResource(R.drawable.ceda_restudy_button);
                            compositionLowDone = 1;
                        }

                        //Composition Mid
                        if (userSets.get(i).compositionMidStudyCount != 0 && userSets.get(i).compositionMidStudyCount < userSets.get(i).commonTestCount) {
                            compositionMidButton.setBackgroundResource(R.drawable.ceda_study_learning_button);
                        } else if (userSets.get(i).compositionMidStudyCount == userSets.get(i).commonTestCount) {
                            compositionMidButton.setBackgroundResource(R.drawable.ceda_restudy_button);
                            compositionMidDone = 1;
                        }

                        //Composition High
                        if (userSets.get(i).compositionHighStudyCount != 0 && userSets.get(i).compositionHighStudyCount < userSets.get(i).commonTestCount) {
                            compositionHighButton.setBackgroundResource(R.drawable.ceda_study_learning_button);
                        } else if (userSets.get(i).compositionHighStudyCount == userSets.get(i).commonTestCount) {
                            compositionHighButton.setBackgroundResource(R.drawable.ceda_restudy_button);
                            compositionHighDone = 1;

                        }

                        //WAQ test button
                        if (userSets.get(i).waqStudyCount != 0 && userSets.get(i).waqStudyCount < userSets.get(i).waqTestCount) {
                            waqButton.setBackgroundResource(R.drawable.ceda_study_learning_button);
                        } else if (userSets.get(i).waqStudyCount == userSets.get(i).waqTestCount && userSets.get(i).waqTestCount != 0) {
                            // A finished WAQ with a non-zero test count disables the button with
                            // the done look instead of offering restudy. Unlike the tests above, 0
                            // of 0 does not count as finished here.
                            waqButton.setEnabled(false);
                            waqButton.setBackgroundResource(R.drawable.ceda_done_button);
                        }
                    }
                }
                contentGroup.setVisibility(View.VISIBLE);
                // Set after a successful restudy clear; it launches the cleared test now that the
                // counts passed as extras are fresh.
                if (pendingStart)
                    startTest(pendingTestType);

            } else {
                // An empty list means the fetch failed or the feed held no records, and the
                // buttons stay hidden.
                Toast.makeText(app, getString(R.string.unable_to_resolve_host), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * A value of 1 marks a test that the last summary load found complete, which makes onClick ask
     * to restudy. Each flag is reset to 0 at the start of every load.
     */
    public int readingDone = 0;
    public int grammarDone = 0;
    public int understandingDone = 0;
    public int sightDone = 0;
    public int sentenceDone = 0;
    public int compositionLowDone = 0;
    public int compositionMidDone = 0;
    public int compositionHighDone = 0;

    //AsyncTask is used to run work on a thread and update the ui thread
    public class ClearStudyTask extends AsyncTask<Integer, Integer, Integer>
    {
        /**
         * Stays "1" unless a server reply is read, so a failed request leaves a non-empty value
         * and onPostExecute does nothing.
         */
        public String response = "1";

        //Background work: to clear all of the study contents related to the given test
        @Override
        public Integer doInBackground(Integer... integer)
        {
            // Only the first argument is used: the test type code passed from confirmRestudy.
            int type = integer[0];
            try {
                // Posts the user, set and test type as query parameters. The reply body, trimmed,
                // is what onPostExecute checks.
                HttpPost url = new HttpPost(String.format("https://www.study-server.example/RC/clearstudy.php?UID=%d&SID=%d&TYP=%d", SharedPreferenceValues.userId, ImageUtils.currentSetId, type));
                HttpClient client = new DefaultHttpClient();
                HttpResponse httpresponse = client.execute(url);
                HttpEntity entity = httpresponse.getEntity();
                InputStream stream = entity.getContent();
                response = ImageUtils.readStream(stream).trim();
                client.getConnectionManager().shutdown();
                return type;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After a logged failure the type is still returned, but response keeps its default,
            // so no reload follows.
            return type;
        }

        //reload the user's sets and start the cleared test afterwards
        @Override
        public void onPostExecute(Integer integer)
        {
            super.onPostExecute(integer);
            // An empty trimmed reply is taken as success. Any other text, or a failed request,
            // leaves the screen as it was.
            if (response.equals(""))
            {
                new UserSetLoadTask().execute();
                // Setting the flags after execute() is still in time, because the load task's
                // onPostExecute runs on this UI thread only after this method returns. That task's
                // onPreExecute does not touch these flags.
                pendingStart = true;
                pendingTestType = integer;
            }
        }
    }
}
