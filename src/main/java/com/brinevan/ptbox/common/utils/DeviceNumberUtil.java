/*
 * Checks whether a string is a plausible device number: the whole string must be 6 to 32 ASCII
 * letters, digits or hyphens. null gives false, and any space, including a leading or trailing
 * one, fails the match.
 */
package com.brinevan.ptbox.common.utils;

import java.util.regex.Pattern;

/**
 * Description: 设备编号工具
 */
public final class DeviceNumberUtil {
    /**
     * 设备编号：6到32位的字母、数字或短横线（大小写均可）
     */
    private static final Pattern DEVICE_NUMBER = Pattern.compile("^[A-Za-z0-9-]{6,32}$");

    private DeviceNumberUtil() {}

    /**
     * 判断是否为设备编号（扫码或手动输入的设备二维码）。
     * 设备编号的正式格式未知，这里采用宽松规则：6到32位的字母、数字或短横线，
     * 不允许空白（输入原样发送给服务器，所以不做trim），17位的车架号(VIN)也能通过。
     *
     * @param deviceNumber 设备编号
     * @return true：格式正确
     */
    public static boolean isDeviceNumber(String deviceNumber) {
        if (deviceNumber == null) {
            return false;
        }
        // For example "AB-12" has five characters and fails, while "PTB00001" passes.
        return DEVICE_NUMBER.matcher(deviceNumber).matches();
    }
}
