/*
 * Robolectric tests for the remaining screens and jobs: the car-care reminder and its picked date,
 * the two car-service entry buttons, the fuel record title, the Bluetooth test screen's scan and
 * connect callbacks, and the SD card removal broadcast. Screens are reached either through the car
 * list after registering and logging in, or by launching the activity directly through Host.
 * Checks mostly read the visible text gathered from the window.
 */
package com.brinevan.ptbox.views;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brinevan.ptbox.Host;
import com.brinevan.ptbox.R;
import com.brinevan.ptbox.bbluetooth.tools.CallbackContext;
import com.brinevan.ptbox.service.SDCardReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    private static String text(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /** J27 爱车保养：里程差、日历中选的保养日期（再打开仍在）、提醒行 */
    @Test
    public void carCareKeepsPickedDate() throws Exception {
        String name = Host.register("abcd");
        host.openCars(name, "abcd");
        host.click(R.id.btn_car_care);
        CarCareActivity care = host.waitForScreen(CarCareActivity.class);
        // 服务端不给m/mtm：里程差0；保养日期默认今天，已到保养时间
        String t = text(care);
        // Today's date in the same format the screen prints.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(t, t.contains("0 公里") && t.contains(today) && t.contains("已到保养时间，请尽快保养"));
        // Opens the calendar, moves one month ahead and picks day 15.
        host.click(R.id.btn_car_care_edit);
        host.click(R.id.btn_next_month);
        host.clickText("15");
        host.clickText("确定");
        // Builds the expected date the same way: day 1, plus one month, then day 15, which always
        // lands on the 15th of next month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, 15);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        t = text(care);
        // A future date clears the date alert, but the mileage alert stays because the mileage gap
        // is 0.
        assertTrue(t, t.contains(date) && t.contains("已到达保养里程，请及时保养") && !t.contains("已到保养时间"));
        care.onBackPressed();
        host.waitForScreen(CarManageActivity.class);
        // Reopening must show the same date, so the pick is stored outside the activity.
        host.click(R.id.btn_car_care);
        t = text(host.waitForScreen(CarCareActivity.class));
        assertTrue(t, t.contains(date) && t.contains("已到达保养里程，请及时保养"));
    }

    /** J28 车辆服务：两个按钮分别打开4S店与保险界面，界面正常载入 */
    @Test
    public void carServiceOpensShopAndInsurance() throws Exception {
        Host.login(Host.register("abcd"), "abcd");
        host.launch(CarServiceActivity.class, null);
        host.click(R.id.btn_car_service_4s);
        Car4sActivity shop = host.waitForScreen(Car4sActivity.class);
        // A wait that always times out gives the shop screen time to load and raise any error
        // dialog.
        host.waitFor(() -> false, 500);
        assertTrue(text(shop), text(shop).contains("我的4S店") && host.dialog() == null);
        shop.onBackPressed();
        host.waitForScreen(CarServiceActivity.class);
        host.click(R.id.btn_service_insurance);
        CarInsuranceActivity insurance = host.waitForScreen(CarInsuranceActivity.class);
        host.waitFor(() -> false, 500);
        assertTrue(text(insurance), text(insurance).contains("我的保险"));
        assertEquals(null, host.dialog());
    }

    /** J29 加油记录界面显示标题 */
    @Test
    public void oilRecordShowsTitle() {
        // Launches the screen directly and checks its title text.
        assertTrue(text(host.launch(CarOilRecordActivity.class, null)).contains("加油记录"));
    }

    /** J30 蓝牙测试：按钮开始扫描并RFCOMM连接，结果经回调；离开界面停止扫描 */
    @Test
    public void bluetoothTestScansAndConnects() throws Exception {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Switches the shadow adapter on so scanning can start.
        shadowOf(adapter).setEnabled(true);
        BLETestActivity ble = host.launch(BLETestActivity.class, null);
        final List<String> calls = new ArrayList<>();
        // Swaps in a callback that records every call; success() also records whether discovery is
        // running at that moment.
        ble.callbackContext = new CallbackContext() {
            public void success() {
                calls.add("ok " + adapter.isDiscovering());
            }
            public void success(JSONObject o) {
                calls.add("" + o);
            }
            public void success(JSONArray a) {
                calls.add("" + a);
            }
            public void error(JSONObject o) {
                calls.add("" + o);
            }
            public void error(String s) {
                calls.add(s);
            }
        };
        host.click(R.id.btn_test_01);
        // 扫描已开始，连接成功；离开页面时停止扫描
        assertTrue(calls.toString(), host.waitFor(() -> calls.size() == 2, 5000));
        // Both successes, scan started and connection made, arrive while discovery is running.
        assertEquals("[ok true, ok true]", calls.toString());
        ble.onBackPressed();
        host.pump();
        // Leaving the screen adds a third success, after discovery has stopped.
        assertEquals("[ok true, ok true, ok false]", calls.toString());
    }

    /** J31 SD卡被移除的广播显示提示 */
    @Test
    public void sdCardRemovalShowsToast() {
        Context app = RuntimeEnvironment.getApplication();
        // 清单按action与file:数据登记接收器；Robolectric登记时只取action，所以广播不带数据发出
        Intent removed = new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard"));
        // The manifest query with file: data must resolve to SDCardReceiver.
        assertEquals(SDCardReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo.name);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED));
        host.pump();
        // The receiver shows the SD card error as a toast.
        assertEquals(app.getString(R.string.error_on_sdcard), ShadowToast.getTextOfLatestToast());
    }
}
