/*
 * Starts a one-second countdown for a ReadingTest that writes the remaining milliseconds back into
 * test.timeLimit on each tick, so a timer built later resumes from there. On expiry it shows
 * 00:00, calls checkAnswer(1) and makes the confirm button a next button tagged 2.
 */
package app.listeners;

import android.os.CountDownTimer;

import com.quarolor.cedarc.R;
import com.quarolor.cedarc.activities.tests.ReadingTest;

import java.util.concurrent.TimeUnit;

public class ReadingTestTimerStarter implements Runnable{
    public final ReadingTest test;

    public ReadingTestTimerStarter(ReadingTest test) {
        this.test = test;
    }

    @Override
    public void run() {
        test.timer = new CountDownTimer(test.timeLimit,1000)
        {
            @Override
            public void onTick(long delta)
            {
                test.timeLimit = delta;
                // Seconds are the total seconds minus the whole minutes: 125000 ms gives 2 minutes
                // and 125 - 120 = 5, shown as 02:05.
                test.timerView.setText(String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(delta),
                        TimeUnit.MILLISECONDS.toSeconds(test.timeLimit)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(test.timeLimit))));
            }
            @Override
            public void onFinish()
            {
                test.timerView.setText("00:00");
                test.checkAnswer(1);
                test.confirmButton.setImageResource(R.drawable.ceda_next_button);
                test.confirmButton.setTag(Integer.valueOf(2));
            }
        }.start();
    }
}
