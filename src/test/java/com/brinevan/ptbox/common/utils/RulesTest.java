/*
 * Checks the app's standalone rules: the maintenance rule against the reminder row on the car care
 * screen, plate and device number formats, MD5, Boolean parsing in two parsers, image binding on a
 * reused view, and the mapping from exceptions to user messages. Each test gets its own Host,
 * which is closed afterwards. The image test calls Host.server() before it loads images from
 * Host.SERVER.
 */
package com.brinevan.ptbox.common.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brinevan.ptbox.Host;
import com.brinevan.ptbox.R;
import com.brinevan.ptbox.dao.CarBrandDao;
import com.brinevan.ptbox.pojo.CarCacheData;
import com.brinevan.ptbox.views.CarCareActivity;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.ex.HttpException;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        // JUnit runs this after every test, even a failing one, so each Host is closed.
        host.close();
    }

    /**
     * Returns today shifted by offset days as yyyy-MM-dd, e.g. -1 gives yesterday; Calendar.add
     * rolls over month and year ends.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return CommonUtil.getDateStr(c.getTime(), "yyyy-MM-dd");
    }

    /** 保养规则：CommonUtil.isNeedMaintenance 与爱车保养界面的提醒行一致（日期已到 / 差<-50 / -50..0 / >0） */
    @Test
    public void maintenanceRuleMatchesCarCareScreen() {
        // Each row holds the stored care date, m, mtm and the expected result. With a future date,
        // m minus mtm of -51 is the only case not due, while -50, 0 and 50 are due; a past date
        // makes the -51 case due as well.
        Object[][] cases = {
                {day(-1), "1000", "1051", true},
                {day(1), "1000", "1051", false},
                {day(1), "1000", "1050", true},
                {day(1), "1050", "1050", true},
                {day(1), "1100", "1050", true}};
        for (Object[] c : cases) {
            // Committed synchronously under the key built from CARE_DATE_KEY and car id "7", so
            // the rule and the screen read the same date; each row overwrites the previous one.
            RuntimeEnvironment.getApplication().getSharedPreferences("CarCareActivity", Context.MODE_PRIVATE).edit()
                    .putString(CommonUtil.getKeyWithCarId(CarCareActivity.CARE_DATE_KEY, "7"), (String) c[0]).commit();
            CarCacheData car = new CarCacheData();
            car.id = "7";
            car.m = (String) c[1];
            car.mtm = (String) c[2];
            assertEquals(Arrays.toString(c), c[3], CommonUtil.isNeedMaintenance(car));
            // The same car is passed in the "CarCacheData" extra; the warning row must be visible
            // exactly when the rule returns true.
            CarCareActivity care = host.launch(CarCareActivity.class, new Intent().putExtra("CarCacheData", car));
            assertEquals(Arrays.toString(c), c[3], care.findViewById(R.id.car_care_warning_row).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void carNumber() {
        assertTrue(CommonUtil.isCarNumber("京A12345"));
        assertTrue(CommonUtil.isCarNumber("粤B123456"));
        // Rejected: a lowercase letter, four or seven digits where the valid plates have five or
        // six, no leading province character, and null.
        for (String bad : new String[]{"京a12345", "京A1234", "A12345", "京A1234567", null}) {
            assertFalse(bad, CommonUtil.isCarNumber(bad));
        }
    }

    @Test
    public void md5AndDeviceNumber() {
        // The lowercase hex MD5 of "abc"; null input must give null rather than throw.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.md5Encryption("abc"));
        assertNull(CommonUtil.md5Encryption(null));
        assertTrue(DeviceNumberUtil.isDeviceNumber("PTB-000001"));
        assertTrue(DeviceNumberUtil.isDeviceNumber("LSVAG2180E2100001"));
        // Both the PTB- form and a 17-character code are accepted; a missing hyphen, a space, an
        // underscore and null are rejected.
        for (String bad : new String[]{"PTB01", "PTB 00001", "PTB_00001", null}) {
            assertFalse(bad, DeviceNumberUtil.isDeviceNumber(bad));
        }
    }

    /** 字段解析：Boolean 包装类型与其它基本类型一样按文字解析 */
    @Test
    public void parsesBooleanWrapperFields() throws Exception {
        assertEquals(Boolean.TRUE, FieldUtil.parser("true", Boolean.class));
        // CarBrandDao keeps its own private static parser, reached by reflection and invoked with
        // a null receiver; both parsers must turn "true" into Boolean.TRUE.
        Method parser = CarBrandDao.class.getDeclaredMethod("parser", String.class, Class.class);
        parser.setAccessible(true);
        assertEquals(Boolean.TRUE, parser.invoke(null, "true", Boolean.class));
    }

    /** 服务器图片：没有id的视图也载入；复用的视图 A→B→A（B未载完）最后显示 A */
    @Test
    public void bindsServerImagesToTheirViews() {
        Host.server();
        String a = Host.SERVER + "/static/pingan-summer.png", b = Host.SERVER + "/static/picc-rescue.png";
        ImageView v = new ImageView(RuntimeEnvironment.getApplication());
        BitmapUtil.bind(v, a);
        // The view has no id; this waits up to 10 s for its tag to become URL a and for a drawable
        // to be set.
        assertTrue(host.waitFor(() -> a.equals(v.getTag()) && v.getDrawable() != null, 10000));
        BitmapUtil.bind(v, b);
        // B is requested and A is asked for again before B finishes loading; once the loader holds
        // no URI for the view, the tag must still be A, so B's late result did not replace it.
        BitmapUtil.bind(v, a);
        assertTrue(host.waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(v) == null, 10000));
        assertEquals(a, v.getTag());
    }

    @Test
    public void errorMessages() {
        assertEquals("网络连接超时，请稍后重试", ErrorUtil.getError(new SocketTimeoutException()));
        assertEquals("网络连接失败，请检查网络设置", ErrorUtil.getError(new UnknownHostException()));
        // The ConnectException arrives only as the cause, yet it must still map to the connection
        // failure message.
        assertEquals("网络连接失败，请检查网络设置", ErrorUtil.getError(new RuntimeException(new ConnectException())));
        assertEquals("服务器异常，请稍后重试", ErrorUtil.getError(new HttpException(500, "x")));
        assertEquals("服务器返回的数据有误", ErrorUtil.getError(new JsonParseException("x")));
        assertEquals("处理失败", ErrorUtil.getError(new IllegalStateException()));
        // The no-argument overload gives the message for a reply with no data.
        assertEquals("服务器没有返回数据，请稍后重试", ErrorUtil.getError());
    }
}
