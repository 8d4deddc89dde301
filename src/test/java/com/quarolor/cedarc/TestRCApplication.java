package com.quarolor.cedarc;

import host.StudyServer;

/**
 * Robolectric runs this in place of RCApplication: the study-server stand-in is up before the app
 * starts, as the real servers would be.
 */
public class TestRCApplication extends RCApplication {

    @Override
    public void onCreate() {
        StudyServer.start();
        super.onCreate();
    }
}
