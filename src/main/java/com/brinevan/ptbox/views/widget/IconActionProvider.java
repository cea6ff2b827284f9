/*
 * Support-library action provider that keeps its context but supplies no action view, since
 * onCreateActionView returns null.
 */
package com.brinevan.ptbox.views.widget;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;

public class IconActionProvider extends ActionProvider {
    private Context context;

    public IconActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }
}
