/*
 * When run, starts a new SetDownloadTask on the owning task's MainActivity for the current set id.
 */
package com.quarolor.cedarc.activities;

import app.data.ImageUtils;

public class ReloadRunnable implements Runnable
{
    public final MainActivity.NetworkCheckTask owner;

    public ReloadRunnable(MainActivity.NetworkCheckTask owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.mainActivity.new SetDownloadTask().execute(ImageUtils.currentSetId);
    }
}
