package com.quarolor.cedarc.activities;

import app.parse.ContentParser;

public class ClearCallbackAdapter implements ContentParser.ContentListener
{
    public final MainActivity.SetDownloadTask owner;

    public ClearCallbackAdapter(MainActivity.SetDownloadTask owner)
    {
        this.owner = owner;
    }
}
