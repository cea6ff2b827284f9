/*
 * Callback contract that reports a finished operation as success, optionally with a JSON object or
 * array, or as an error.
 */
package com.brinevan.ptbox.bbluetooth.tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 正确或者错误的时候回调的接口
 */
public interface CallbackContext {
    void success(JSONObject jsonObject);

    void success();

    void success(JSONArray jsonArray);

    void error(JSONObject jsonObject);

    void error(String message);
}
