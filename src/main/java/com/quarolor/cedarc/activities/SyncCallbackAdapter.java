package com.quarolor.cedarc.activities;

import app.parse.CategoryHandler;

public class SyncCallbackAdapter implements CategoryHandler.CategoryListener
{
    public final MainActivity.SyncResultHost owner;

    public SyncCallbackAdapter(MainActivity.SyncResultHost owner)
    {
        this.owner = owner;
    }
}
