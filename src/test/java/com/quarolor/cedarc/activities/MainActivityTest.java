package com.quarolor.cedarc.activities;

import android.app.Activity;
import android.widget.TextView;

import com.quarolor.cedarc.AppTest;

public class MainActivityTest extends AppTest {

    @org.junit.Test
    public void loadsASet() {
        android.content.Intent menu = loadSet(101);
        org.junit.Assert.assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        org.junit.Assert.assertEquals(2, app.data.ImageUtils.zoneGroups.size());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
