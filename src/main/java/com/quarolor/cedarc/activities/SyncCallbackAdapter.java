package com.quarolor.cedarc.activities;

import app.parse.CategoryHandler;

public class SyncCallbackAdapter implements CategoryHandler.CategoryListener
{
    public final MainActivity.CategoryLoadTask owner;

    public SyncCallbackAdapter(MainActivity.CategoryLoadTask owner)
    {
        this.owner = owner;
    }
}
