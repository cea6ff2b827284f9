/*
 * TimerTask that makes a dialog cancellable once its Timer fires, so back or outside taps can
 * close it only after the delay the caller schedules.
 */
package com.brinevan.ptbox.common.utils;

import android.app.Dialog;

import org.xutils.common.util.LogUtil;

import java.util.TimerTask;

/**
 * 当对话框显示一定时间后，允许对话框被关闭
 */
public class DialogTimer extends TimerTask {
    private Dialog dialog = null;

    public DialogTimer(Dialog dialog) {
        if (dialog == null) {
            throw new IllegalArgumentException();
        }
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The dialog is changed only if it is still showing; any Throwable is logged, because an
        // exception escaping run would end the Timer's thread and its other tasks.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.setCancelable(true);
            }
        } catch (Throwable t) {
            LogUtil.e("DialogTimer.run: 设置对话框可取消异常", t);
        }
    }
}
