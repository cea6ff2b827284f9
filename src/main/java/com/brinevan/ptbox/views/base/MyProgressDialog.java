/*
 * ProgressDialog subclass that adds no behaviour; it only passes the context to the parent
 * constructor.
 */
package com.brinevan.ptbox.views.base;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 应用内使用的进度对话框
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
    }
}
