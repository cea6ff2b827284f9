/*
 * Static helpers for the rest of the app: the cache directory, a private SharedPreferences file
 * for global key-value pairs, MD5 hex hashing, hiding the soft keyboard, empty checks,
 * plate-number validation and date formatting. isNeedMaintenance combines several of them: it
 * reads the care date that CarCareActivity keeps under a car-specific key, parses it with
 * str2Date, and falls back to comparing the car's mileage with the maintenance mileage.
 */
package com.brinevan.ptbox.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brinevan.ptbox.PTBoxApplication;
import com.brinevan.ptbox.pojo.CarCacheData;
import com.brinevan.ptbox.views.CarCareActivity;

import org.xutils.common.util.LogUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Description: 通用工具类
 */
public final class CommonUtil {
    /**
     * 全局键值对所在的SharedPreferences文件名
     */
    private static final String GLOBAL_PREFS_NAME = "PTBoxGlobal";

    /**
     * 保养提醒的里程范围：距保养里程不超过50公里时开始提醒（与CarCareActivity一致）
     */
    private static final int CARE_NEAR_MILEAGE = 50;

    /**
     * 保养日期的格式（与CarCareActivity一致）
     */
    private static final String CARE_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * 车牌号：省份简称 + 发牌机关字母 + 5位字母数字（新能源车牌为6位），字母须大写
     */
    private static final Pattern CAR_NUMBER = Pattern.compile(
            "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$");

    /**
     * Lowercase hex characters indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private CommonUtil() {}

    /**
     * 获取应用缓存目录（优先外部存储，以便相机、裁剪等其他应用可以写入；没有外部存储时使用内部缓存目录）。
     * 目录不存在时会先创建，返回的路径末尾没有"/"。
     */
    public static String getAppCachePath() {
        Context context = PTBoxApplication.getAppContext();
        File dir = null;
        // getExternalCacheDir can still return null while storage reports mounted, so the null
        // check below covers both that case and unmounted storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // A failed mkdirs is only logged; the path is still returned and the caller's first write
        // there will fail.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.w("创建缓存目录失败: " + dir.getAbsolutePath());
        }
        return dir.getAbsolutePath();
    }

    /**
     * 获取全局的SharedPreferences
     */
    private static SharedPreferences getGlobalPreferences() {
        return PTBoxApplication.getAppContext().getSharedPreferences(GLOBAL_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存全局键值对（应用重启后仍然有效）
     */
    public static void saveGlobalKV(String key, String value) {
        // apply writes to disk asynchronously, but a later read through the same SharedPreferences
        // sees the new value at once.
        getGlobalPreferences().edit().putString(key, value).apply();
    }

    /**
     * 判断全局键是否存在（不论其值是什么）
     */
    public static boolean hasGlobalKey(String key) {
        return getGlobalPreferences().contains(key);
    }

    /**
     * 删除全局键值对
     */
    public static void removeGlobalKV(String key) {
        getGlobalPreferences().edit().remove(key).apply();
    }

    /**
     * MD5加密：对UTF-8字节求MD5，返回32位小写十六进制字符串；参数为null时返回null
     */
    public static String md5Encryption(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            char[] chars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The mask drops the sign bits that >> copies into negative bytes: byte 0xA5 (-91)
                // >> 4 is -6, and -6 & 0x0F is 10, giving 'a', then 0xA5 & 0x0F gives '5'.
                chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
                chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
            }
            return new String(chars);
        } catch (Exception e) {
            // 所有Java平台都必须支持MD5，这里不会发生
            throw new IllegalStateException("MD5不可用", e);
        }
    }

    /**
     * 关闭软键盘；没有获得焦点的View时什么也不做
     */
    public static void closeSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        IBinder token = focus.getWindowToken();
        if (token == null) {
            // Some focused views have no window token yet; the decor view's token belongs to the
            // same window and is enough for hideSoftInputFromWindow.
            token = activity.getWindow().getDecorView().getWindowToken();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * 判断字符串是否为空（null或""）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 判断Map是否为空（null或没有元素）
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 判断是否为车牌号，如"京A12345"，新能源车牌如"粤B123456"
     */
    public static boolean isCarNumber(String carNumber) {
        // matches() requires the whole string to fit, so "京A12345" and "粤B123456" pass while
        // "京a12345" with a lowercase letter or "京A1234" with only four trailing characters fail.
        return carNumber != null && CAR_NUMBER.matcher(carNumber).matches();
    }

    /**
     * 判断车辆是否需要保养，规则与爱车保养页面（CarCareActivity）一致：
     * 当前时间已到达保养日期（未设置时默认为今天），或当前里程距保养里程不足50公里、已达到或已超过保养里程。
     * 里程为空时按0计算；里程不是数字时抛出NumberFormatException。
     */
    public static boolean isNeedMaintenance(CarCacheData carCacheData) {
        // 与CarCareActivity使用同一个SharedPreferences文件和同一个key
        SharedPreferences sp = PTBoxApplication.getAppContext().getSharedPreferences(
                CarCareActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // When no date is stored the default is today's date string, which parses to today at
        // midnight, so the check below is already met and the method returns true without reading
        // the mileage.
        String careDateStr = sp.getString(
                getKeyWithCarId(CarCareActivity.CARE_DATE_KEY, carCacheData.id),
                getCurrentDateStr(CARE_DATE_PATTERN));
        Date careDate = str2Date(careDateStr, CARE_DATE_PATTERN);
        // A date that cannot be parsed comes back as null and skips straight to the mileage rule.
        if (careDate != null && new Date().compareTo(careDate) >= 0) {
            return true; // 已到保养日期
        }

        float carMileage = 0f;
        float careMileage = 0f;
        if (!isEmpty(carCacheData.m)) {
            carMileage = Float.parseFloat(carCacheData.m);
        }
        if (!isEmpty(carCacheData.mtm)) {
            careMileage = Float.parseFloat(carCacheData.mtm);
        }
        // The cast truncates toward zero: mileage 1000 with maintenance mileage 1030 gives -30,
        // which is at least -50, so true; 900 against 1030 gives -130, false; a gap of -50.5
        // becomes -50 and still counts.
        int mils = (int) (carMileage - careMileage);
        // mils < -50：无需提醒；-50到-1：即将保养；0：需要保养；大于0：已超过保养里程
        return mils >= -CARE_NEAR_MILEAGE;
    }

    /**
     * 按格式把字符串转换为日期，转换失败时返回null
     */
    public static Date str2Date(String text, String pattern) {
        try {
            // A new SimpleDateFormat is made per call because the class is not thread-safe; parse
            // uses the default locale and time zone.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            LogUtil.w("日期转换失败: " + text + " / " + pattern);
            return null;
        }
    }

    /**
     * 按格式把日期转换为字符串
     */
    public static String getDateStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按格式获取当前日期的字符串
     */
    public static String getCurrentDateStr(String pattern) {
        return getDateStr(new Date(), pattern);
    }

    /**
     * 生成与车辆ID关联的key，如"SelectedCareDate_123"（carId为null时为"SelectedCareDate_null"）
     */
    public static String getKeyWithCarId(String key, String carId) {
        return key + "_" + carId;
    }

    /**
     * 显示长时间的Toast
     */
    public static void showToastLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
