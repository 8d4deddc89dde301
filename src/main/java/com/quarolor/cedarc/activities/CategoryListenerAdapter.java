/*
 * Implements CategoryHandler.CategoryListener and keeps, in owner, the
 * MainActivity.CategoryLoadTask it was built for.
 */
package com.quarolor.cedarc.activities;

import app.parse.CategoryHandler;

public class CategoryListenerAdapter implements CategoryHandler.CategoryListener
{
    public final MainActivity.CategoryLoadTask owner;

    public CategoryListenerAdapter(MainActivity.CategoryLoadTask owner)
    {
        this.owner = owner;
    }
}
