/*
 * Implements ContentParser.ContentListener and keeps, in owner, the MainActivity.SetDownloadTask
 * it was built for.
 */
package com.quarolor.cedarc.activities;

import app.parse.ContentParser;

public class ContentListenerAdapter implements ContentParser.ContentListener
{
    public final MainActivity.SetDownloadTask owner;

    public ContentListenerAdapter(MainActivity.SetDownloadTask owner)
    {
        this.owner = owner;
    }
}
