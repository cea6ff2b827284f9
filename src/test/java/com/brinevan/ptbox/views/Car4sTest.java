/*
 * Tests the 4S shop screen against the PTBoxServer stub: choosing a shop from the server list,
 * calling its hot line, booking a date and a time in the calendar, booking when entered without a
 * car, and the warnings when no shop is chosen or the server lists none. open4s prepares each case
 * with a freshly registered user, can select a shop and place bookings on the server, and then
 * opens the screen from the car list. offered, dates and openDays compare the calendar's clickable
 * days with days worked out from the shop's opening rule.
 */
package com.brinevan.ptbox.views;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brinevan.ptbox.Host;
import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.requestBeans.Car4sOrderReqBean;
import com.brinevan.ptbox.beans.requestBeans.CarServiceReqBean;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.pojo.Car4SCacheData;
import com.brinevan.ptbox.pojo.UserCacheData;
import com.brinevan.ptbox.process.Car4sOrderProcess;
import com.brinevan.ptbox.process.CarServiceProcess;
import com.brinevan.ptbox.views.widget.PTCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import stubs.PTBoxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Car4sTest {
    /**
     * Shop names the tests look for on the screen and in the shop list dialog.
     */
    private static final String S101 = "北京恒通丰田汽车销售服务有限公司", S102 = "上海华申大众汽车4S店";
    private final Host host = new Host();
    /**
     * Set by open4s for the current test and read later by the assertions.
     */
    private String name, uid;

    @After
    public void tearDown() {
        host.close();
    }

    /** 新用户：sid不为null时先经saveserver在服务端选好该店，再按orders预约，然后从车辆界面的4S按钮进入 */
    private Car4sActivity open4s(String sid, String... orders) throws Exception {
        name = Host.register("abcd");
        Host.login(name, "abcd");
        // The id of the user just logged in, used in every request built below.
        uid = new LoginInfoDao().getLastLoginInfo().id;
        if (sid != null) {
            CarServiceReqBean bean = new CarServiceReqBean();
            bean.id = uid;
            bean.sid = sid;
            // The shop choice is stored on the server before the app opens, so the screen must
            // fetch it from there.
            Host.run(CarServiceProcess.class, bean);
        }
        host.openCars(name, "abcd");
        for (String date : orders) {
            Car4sOrderReqBean bean = new Car4sOrderReqBean();
            bean.id = uid;
            // Each order reads "SID date time": the first four characters are the shop id and
            // everything after the space is the booking time, e.g. "S104 <date> 09:00".
            bean.sid = date.substring(0, 4);
            // Read after openCars, so each booking uses the user's first car.
            bean.vid = UserCacheData.load().carCacheDataArray[0].id;
            bean.date = date.substring(5);
            Host.run(Car4sOrderProcess.class, bean);
        }
        host.click(R.id.btn_car_4s);
        return host.waitForScreen(Car4sActivity.class);
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private boolean shows(int id, String s) {
        // Polls for up to 15 s because the field is filled only after the server replies.
        return host.waitFor(() -> s.equals(text(id)), 15000);
    }

    /** 日历中可点的日子 */
    private List<View> offered() {
        List<View> days = new ArrayList<>();
        GridView grid = (GridView) host.find(R.id.gv_date);
        // Gives an empty list when the calendar grid is not shown. Each day is rebuilt through
        // getView with no view to reuse, and focusable days count as the clickable ones.
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            if (v.isFocusable()) {
                days.add(v);
            }
        }
        return days;
    }

    private static List<String> dates(List<View> days) {
        List<String> list = new ArrayList<>();
        // Each day's tag is a DatePack; its text is compared with LocalDate.toString, so the
        // yyyy-MM-dd form is expected.
        days.forEach(v -> list.add(((PTCalendar.DatePack) v.getTag()).toDateFormat()));
        return list;
    }

    /** S104（周二至周日营业）在 ym 中今天之后、未约满（除 full 外）的日子 */
    private static List<String> openDays(YearMonth ym, LocalDate full) {
        List<String> list = new ArrayList<>();
        for (int d = 1; d <= ym.lengthOfMonth(); d++) {
            LocalDate day = ym.atDay(d);
            // Strictly after today, not Monday (ISO value 1), and not the full day.
            if (day.isAfter(LocalDate.now()) && day.getDayOfWeek().getValue() > 1 && !day.equals(full)) {
                list.add(day.toString());
            }
        }
        return list;
    }

    @Test
    public void choosesShopFromServerList() throws Exception {
        // 已在S102为这辆车约好明天10:00，选中S102后显示这次预约
        String booked = LocalDate.now().plusDays(1) + " 10:00";
        open4s(null, "S102 " + booked);
        // No shop is shown before one is chosen.
        assertEquals("", text(R.id.tv_4s));
        host.click(R.id.btn_select_4s_shop);
        host.waitForDialog(S101);
        host.clickText(S102);
        assertTrue(shows(R.id.tv_4s, S102));
        assertTrue(shows(R.id.tv_hot_line, "021-64358820"));
        assertTrue(shows(R.id.tv_order_date, booked));
        // 本地缓存、登录信息与服务端（saveserver）都记下了所选的店
        assertTrue(host.waitFor(() -> "S102".equals(new LoginInfoDao().getLoginInfoByUserId(uid)._4sid), 10000));
        // Clearing the cache makes load read the stored copy.
        Car4SCacheData.clean();
        assertEquals("S102", Car4SCacheData.load(uid).def.id);
        // A fresh login shows that the server itself kept S102.
        Host.login(name, "abcd");
        assertEquals("S102", new LoginInfoDao().getLastLoginInfo()._4sid);
    }

    @Test
    public void callsHotline() throws Exception {
        // 服务端已选S101，本地无缓存：经getserver取得店的电话
        open4s("S101");
        assertTrue(shows(R.id.tv_4s, S101));
        assertTrue(shows(R.id.tv_hot_line, "010-84561230"));
        host.click(R.id.btn_hot_line);
        // The dial request is checked through host.external: ACTION_DIAL with a tel: URI for the
        // hot line.
        assertEquals(Intent.ACTION_DIAL, host.external.intent.getAction());
        assertEquals("tel:010-84561230", host.external.intent.getDataString());
    }

    @Test
    public void booksDayAfterTodayIntoNextMonth() throws Exception {
        // 下个月（12月时为次年1月）第一个营业日被约满（S104每天5个名额）
        YearMonth next = YearMonth.now().plusMonths(1);
        LocalDate full = next.atDay(1);
        // Skips Mondays, so full is the first open day; if the month starts on a Monday, full is
        // the 2nd.
        while (full.getDayOfWeek().getValue() == 1) {
            full = full.plusDays(1);
        }
        String order = "S104 " + full + " 09:00";
        // Five bookings fill that day's five places.
        open4s("S104", order, order, order, order, order);
        assertTrue(shows(R.id.tv_hot_line, "028-85567781"));
        host.click(R.id.btn_order_date);
        assertTrue(host.waitFor(() -> host.find(R.id.gv_date) != null, 15000));
        // The full day lies in next month, so the current month offers every open day after today.
        assertEquals(openDays(YearMonth.now(), null), dates(offered()));
        // 未选日子就预约
        host.click(R.id.btn_book_now);
        host.waitForDialog(host.top().getString(R.string.car_4s_select_date_first));

        host.click(R.id.btn_order_date);
        assertTrue(host.waitFor(() -> host.find(R.id.gv_date) != null, 15000));
        host.click(R.id.btn_next_month);
        // The month title is not zero-padded, e.g. "2025 年 1 月" for January.
        String title = next.getYear() + " 年 " + next.getMonthValue() + " 月";
        assertTrue(host.waitFor(() -> title.equals(text(R.id.tv_year_month)) && !offered().isEmpty(), 15000));
        List<View> days = offered();
        assertEquals(openDays(next, full), dates(days));
        days.get(0).performClick();
        // 时间从开门时间起，以30分钟为步，不出08:30-17:30
        assertEquals("08:30", text(R.id.tv_time));
        host.click(R.id.btn_time_pack_left);
        assertEquals("08:30", text(R.id.tv_time));
        for (int i = 0; i < 19; i++) {
            host.click(R.id.btn_time_pack_right);
        }
        assertEquals("17:30", text(R.id.tv_time));
        host.click(R.id.btn_time_pack_left);
        assertEquals("17:00", text(R.id.tv_time));
        host.click(R.id.btn_book_now);
        // 刷新出预约时间后，成功提示仍在
        assertTrue(shows(R.id.tv_order_date, dates(days).get(0) + " 17:00"));
        // With the " |" separators removed, the dialog text must equal the success string.
        assertEquals(host.top().getString(R.string.car_4s_succeed), Host.texts(host.dialog()).replace(" |", ""));
    }

    /** J28→J22 从车辆服务界面进入（不带车辆）也能预约 */
    @Test
    public void booksWithoutCarFromServiceScreen() throws Exception {
        open4s("S104");
        // The 4S screen is closed and the service screen is launched with no extras, so no car is
        // passed on.
        host.top().finish();
        host.launch(CarServiceActivity.class, null);
        host.click(R.id.btn_car_service_4s);
        host.waitForScreen(Car4sActivity.class);
        assertTrue(shows(R.id.tv_hot_line, "028-85567781"));
        host.click(R.id.btn_order_date);
        assertTrue(host.waitFor(() -> host.find(R.id.gv_date) != null, 15000));
        host.click(R.id.btn_next_month);
        YearMonth next = YearMonth.now().plusMonths(1);
        String title = next.getYear() + " 年 " + next.getMonthValue() + " 月";
        assertTrue(host.waitFor(() -> title.equals(text(R.id.tv_year_month)) && !offered().isEmpty(), 15000));
        // 月末一天：不占 booksDayAfterTodayIntoNextMonth 约满的那天
        List<View> days = offered();
        // The last day of the month avoids the full first open day.
        days.get(days.size() - 1).performClick();
        host.click(R.id.btn_book_now);
        host.waitForDialog(host.top().getString(R.string.car_4s_succeed));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void warnsWithoutShopOrShops() throws Exception {
        open4s(null);
        String noShop = host.top().getString(R.string.car_4s_select_shop_first);
        host.click(R.id.btn_hot_line);
        Dialog call = host.waitForDialog(noShop);
        host.click(R.id.btn_order_date);
        // The second warning must be a new dialog, and no dial request was sent.
        assertNotSame(call, host.waitForDialog(noShop));
        assertNull(host.external);
        // 服务端的4S店列表为空
        Field f = PTBoxServer.class.getDeclaredField("shops");
        f.setAccessible(true);
        List<String[]> shops = (List<String[]>) f.get(Host.server());
        List<String[]> saved = new ArrayList<>(shops);
        shops.clear();
        try {
            host.click(R.id.btn_select_4s_shop);
            host.waitForDialog(host.top().getString(R.string.car_4s_no_data));
        } finally {
            shops.addAll(saved);
        }
    }
}
