package com.quarolor.cedarc.activities;

import android.app.Activity;
import android.widget.TextView;

import com.quarolor.cedarc.AppTest;

public class MainActivityTest extends AppTest {

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
