/*
 * Base activity that turns string-named actions into classic Bluetooth calls on the default
 * BluetoothAdapter and reports each outcome once through a CallbackContext. execute dispatches on
 * the action name, and each recognised branch first calls getAdapter, which reports its own error
 * and yields null when Bluetooth is missing or switched off. An RFCOMM connect creates a socket,
 * closes the previous one, stores the new one in the volatile socket field and runs the blocking
 * connect on a new thread, posting the result back to the UI thread. onDestroy closes whichever
 * socket is current.
 */
package com.brinevan.ptbox.bbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brinevan.ptbox.bbluetooth.tools.CallbackContext;
import com.brinevan.ptbox.views.base.BaseActivity;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 经典蓝牙操作的Activity父类：扫描、RFCOMM连接、停止扫描。
 * 结果通过CallbackContext回调，回调在主线程执行。
 */
public abstract class BCBluetooth extends BaseActivity {

    /**
     * 蓝牙状态
     */
    public enum STATE {
        /** 蓝牙已打开 */
        OPEN,
        /** 蓝牙已关闭 */
        CLOSE,
        /** 发现设备 */
        FOUND,
        /** 已连接 */
        CONNECTED,
        /** 已断开 */
        DISCONNECTED
    }

    /**
     * 当前的RFCOMM连接，页面销毁时关闭
     */
    private volatile BluetoothSocket socket;

    /**
     * 执行蓝牙操作
     * @param action startClassicalScan、rfcommConnect 或 stopScan
     * @param args rfcommConnect 时第一个元素为 {deviceAddress, secure("true"/"false"), uuid}；stopScan 时可以为null
     * @param callbackContext 结果回调
     * @return action 是否可识别
     * @throws JSONException 参数格式错误
     */
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // A recognised action returns true even when the adapter check or the Bluetooth call
        // fails; those failures reach the caller only through callbackContext.error.
        if ("startClassicalScan".equals(action)) {
            BluetoothAdapter adapter = getAdapter(callbackContext);
            if (adapter != null) {
                // true here only means discovery has started; no found devices are reported
                // through this callback.
                if (adapter.startDiscovery()) {
                    callbackContext.success();
                } else {
                    callbackContext.error("开始扫描失败");
                }
            }
            return true;
        } else if ("rfcommConnect".equals(action)) {
            JSONObject params = args.getJSONObject(0);
            String deviceAddress = params.getString("deviceAddress");
            // Only the exact string "true" selects a secure socket; "TRUE", "1" or any other value
            // gives an insecure one. A missing key makes getString throw JSONException out of
            // execute.
            boolean secure = "true".equals(params.getString("secure"));
            String uuid = params.getString("uuid");

            BluetoothAdapter adapter = getAdapter(callbackContext);
            if (adapter != null) {
                final BluetoothSocket newSocket;
                // The new socket is created before the old one is touched, so a malformed address
                // or UUID leaves any existing connection open and reports an error instead.
                try {
                    BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
                    if (secure) {
                        newSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
                    } else {
                        newSocket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(uuid));
                    }
                } catch (Exception e) {
                    // 地址或UUID格式错误、无法创建Socket
                    LogUtil.e("创建蓝牙连接异常", e);
                    callbackContext.error("创建蓝牙连接失败");
                    return true;
                }
                closeSocket();
                socket = newSocket;

                // connect()会阻塞，在工作线程中执行
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String errorMsg = null;
                        try {
                            // If closeSocket closes this socket from the UI thread, for example in
                            // onDestroy, connect throws, so the catch branch also covers an
                            // aborted attempt.
                            newSocket.connect();
                        } catch (Exception e) {
                            LogUtil.e("蓝牙连接异常", e);
                            errorMsg = "蓝牙连接失败";
                            try {
                                newSocket.close();
                            } catch (IOException ignored) {
                            }
                        }
                        final String msg = errorMsg;
                        // Results are posted to the UI thread so the callback always runs there,
                        // whether connect succeeded or threw.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (msg == null) {
                                    callbackContext.success();
                                } else {
                                    callbackContext.error(msg);
                                }
                            }
                        });
                    }
                }).start();
            }
            return true;
        } else if ("stopScan".equals(action)) {
            BluetoothAdapter adapter = getAdapter(callbackContext);
            if (adapter != null) {
                adapter.cancelDiscovery();
                callbackContext.success();
            }
            return true;
        }
        // An unrecognised action returns false and never touches the callback.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeSocket();
    }

    /**
     * 取得蓝牙适配器，没有或未打开时回调错误并返回null
     */
    private BluetoothAdapter getAdapter(CallbackContext callbackContext) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callbackContext.error("设备不支持蓝牙");
            // The error is already reported here, so callers return true without a second
            // callback.
            return null;
        }
        if (!adapter.isEnabled()) {
            callbackContext.error("蓝牙未打开");
            return null;
        }
        return adapter;
    }

    /**
     * 关闭当前的RFCOMM连接
     */
    private void closeSocket() {
        BluetoothSocket old = socket;
        // The field is cleared before close is called, so a later read sees null instead of a
        // closing socket; if close throws, the socket is still dropped and the failure is only
        // logged.
        socket = null;
        if (old != null) {
            try {
                old.close();
            } catch (IOException e) {
                LogUtil.e("关闭蓝牙连接异常", e);
            }
        }
    }
}
