package com.brinevan.ptbox.bbluetooth.tools;

import com.brinevan.ptbox.bbluetooth.BCBluetooth;

import org.json.JSONObject;

/**
 * 蓝牙状态改变事件
 */
public interface BCBluetoothListener {
    /**
     * 蓝牙状态改变
     * @param state
     */
        void onStateChange(BCBluetooth.STATE  state,JSONObject jsonobj);

}
