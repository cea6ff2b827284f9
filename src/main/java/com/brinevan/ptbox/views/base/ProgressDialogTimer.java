/*
 * Timer task that, once run, makes a still-showing progress dialog cancelable so the user can
 * dismiss it after a delay; failures are logged, not thrown.
 */
package com.brinevan.ptbox.views.base;

import android.app.ProgressDialog;
import android.util.Log;

import java.util.TimerTask;

/**
 * 当对话框显示一定时间后，允许对话框被关闭
 */
public class ProgressDialogTimer extends TimerTask {
    private static final String TAG = "ProgressDialogTimer";
    private ProgressDialog pd = null;

    public ProgressDialogTimer(ProgressDialog pd) {
        // Null is rejected here, so the check in run only guards a dialog that is no longer
        // showing.
        if (pd == null) {
            throw new IllegalArgumentException();
        }
        this.pd = pd;
    }

    @Override
    public void run() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.setCancelable(true);
            }
        } catch (Throwable t) {
            Log.e("ProgressDialogTimer" + "run", "Set progress dialog canelabel exception.", t);
        }
    }
}
