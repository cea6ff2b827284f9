/*
 * Bluetooth test screen built on BCBluetooth: a test button sends a scan command and a connect
 * command for one hard-coded device, and onDestroy sends stopScan. Every command reports back
 * through one callback object that only logs the results.
 */
package com.brinevan.ptbox.views;

import android.os.Bundle;
import android.view.View;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.bbluetooth.BCBluetooth;
import com.brinevan.ptbox.bbluetooth.tools.CallbackContext;
import com.brinevan.ptbox.bbluetooth.tools.Tools;
import com.brinevan.ptbox.events.ForgetPwdResultEvent;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_bletest)
public class BLETestActivity extends BCBluetooth {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    public void onEventMainThread(ForgetPwdResultEvent e) {
    }

    @Event(R.id.btn_test_01)
    private void doTestClick(View view) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("serviceUUIDs", UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

        // Both commands below get the same one-element array holding the device address, a secure
        // flag passed as the string true, and Tools.GENERIC_ACCESS_UUID.
        JSONArray array = new JSONArray();
        JSONObject deviceParams = new JSONObject();
        deviceParams.put("deviceAddress", "0D:C1:15:E9:30:6B");
        deviceParams.put("secure", "true");
        deviceParams.put("uuid", Tools.GENERIC_ACCESS_UUID);
        array.put(deviceParams);

        // The connect command is issued straight after the scan command within the same click.
        execute("startClassicalScan", array, callbackContext);
        execute("rfcommConnect", array, callbackContext);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // stopScan takes no arguments, so null is passed; a JSONException is only printed so
            // teardown continues.
            execute("stopScan", null, callbackContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Field initialisers run at construction, so this is set before any click handler or onDestroy
     * uses it; successes go to the info log and errors to the error log.
     */
    CallbackContext callbackContext = new CallbackContext() {

        @Override
        public void success(JSONObject message) {
            LogUtil.i(message.toString());
        }

        @Override
        public void success(JSONArray message) {
            LogUtil.i(message.toString());
        }

        @Override
        public void success() {
            LogUtil.i("success");
        }

        @Override
        public void error(String message) {
            LogUtil.e(message);
        }

        @Override
        public void error(JSONObject message) {
            LogUtil.e(message.toString());
        }
    };
}
