/*
 * Turns an exception into a Chinese message that can be shown to the user. getError(Throwable)
 * walks the cause chain outward-in and returns the message for the first known type it meets:
 * timeout, no network, HTTP error or bad JSON. Otherwise it returns a generic failure text; the
 * no-argument overload covers an empty server response.
 */
package com.brinevan.ptbox.common.utils;

import com.google.gson.JsonParseException;

import org.xutils.ex.HttpException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Description: 错误信息工具，把异常转换为可以直接显示给用户的中文提示
 */
public final class ErrorUtil {
    private static final String ERR_EMPTY_RESPONSE = "服务器没有返回数据，请稍后重试";
    private static final String ERR_TIMEOUT = "网络连接超时，请稍后重试";
    private static final String ERR_NO_NETWORK = "网络连接失败，请检查网络设置";
    private static final String ERR_SERVER = "服务器异常，请稍后重试";
    private static final String ERR_BAD_DATA = "服务器返回的数据有误";
    private static final String ERR_DEFAULT = "处理失败";

    private ErrorUtil() {}

    /**
     * 服务器返回空数据时的错误信息
     */
    public static String getError() {
        return ERR_EMPTY_RESPONSE;
    }

    /**
     * 根据异常获取错误信息（沿着cause链查找已知的异常类型），不会返回null
     */
    public static String getError(Throwable throwable) {
        Throwable t = throwable;
        // 限制查找深度，防止cause链成环
        for (int i = 0; t != null && i < 10; i++) {
            // Checks run per level before descending, so a timeout wrapped inside an HttpException
            // yields the server message, not the timeout one.
            if (t instanceof SocketTimeoutException) {
                return ERR_TIMEOUT;
            }
            if (t instanceof UnknownHostException || t instanceof SocketException) {
                return ERR_NO_NETWORK;
            }
            if (t instanceof HttpException) {
                return ERR_SERVER;
            }
            if (t instanceof JsonParseException) {
                return ERR_BAD_DATA;
            }
            t = t.getCause();
        }
        return ERR_DEFAULT;
    }
}
