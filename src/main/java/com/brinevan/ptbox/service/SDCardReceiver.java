/*
 * On any broadcast it receives, shows a short toast with the SD card error string; the intent's
 * action is not checked.
 */
package com.brinevan.ptbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brinevan.ptbox.R;

/**
 * SDCard状态监听广播接收器
 */
public class SDCardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, R.string.error_on_sdcard, Toast.LENGTH_SHORT).show();
    }
}
