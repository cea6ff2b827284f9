/*
 * Robolectric tests for the insurance screen reached from the car list. They cover choosing an
 * insurer, showing one the server already knows, dialing or messaging the insurer's lines, the
 * market news list, and refusals when no insurer or no text is given. Each test uses one account,
 * registered on first need. It learns what the server stored by logging in again through
 * UserLoginProcess, whose reply carries the chosen insurer. Replies gathers insurance responses
 * from the default EventBus; only the tests that need it register it, and tearDown unregisters it.
 */
package com.brinevan.ptbox.views;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinevan.ptbox.Host;
import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.requestBeans.CarServiceReqBean;
import com.brinevan.ptbox.beans.requestBeans.LoginReqBean;
import com.brinevan.ptbox.beans.responseBeans.LoginResBean;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.InsureHelpEvent;
import com.brinevan.ptbox.events.InsureMessageEvent;
import com.brinevan.ptbox.events.InsureReportEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.process.CarServiceProcess;
import com.brinevan.ptbox.process.UserLoginProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
    private final Host host = new Host();
    private final Replies replies = new Replies();
    /**
     * Set on first use and then reused, so every later login in the same test hits the same
     * account.
     */
    private String name;

    /** 记下服务端对保险请求的答复 */
    public static class Replies {
        /**
         * onEvent runs on the posting thread, so a copy-on-write list lets the test thread read
         * while replies are still being added.
         */
        final List<ResponseEvent> got = new CopyOnWriteArrayList<>();

        public void onEvent(ResponseEvent e) {
            // Keeps only events whose class name starts with Insure; other responses on the bus
            // are ignored.
            if (e.getClass().getSimpleName().startsWith("Insure")) {
                got.add(e);
            }
        }
    }

    @After
    public void tearDown() {
        // The default bus outlives the test, so this instance must leave it before the next test
        // runs.
        EventBus.getDefault().unregister(replies);
        host.close();
    }

    /** 后续请求：登录，返回服务端的答复（含所选保险公司 bxid） */
    private LoginResBean login() {
        // Logs in again on every call, so the reply reflects what the server holds now.
        LoginReqBean bean = new LoginReqBean();
        bean.user = name;
        bean.pwd = "abcd";
        try {
            return (LoginResBean) Host.run(UserLoginProcess.class, bean).getData();
        } catch (Exception e) {
            // Turns any failure into AssertionError, so login declares no checked exception and
            // can be called inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    /** 新用户从车辆界面点保险按钮；insurer 不为空时从服务端列表中选中它 */
    private void open(String insurer) throws Exception {
        // A test that already registered (showsInsurerKnownToServer) keeps its account here.
        if (name == null) {
            name = Host.register("abcd");
        }
        host.openCars(name, "abcd");
        host.click(R.id.btn_car_insure);
        host.waitForScreen(CarInsuranceActivity.class);
        if (insurer != null) {
            choose(insurer);
        }
    }

    /** 从服务端列表中选中保险公司，等到服务端记下 */
    private void choose(String insurer) {
        host.click(R.id.btn_car_insurance_my);
        host.waitForDialog(insurer);
        host.clickText(insurer);
        // Done only when the list dialog has closed and a fresh login reports the chosen name,
        // meaning the server stored it.
        assertTrue(host.waitFor(() -> host.dialog() == null && insurer.equals(login().bxname), 10000));
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private void pick(int button, String item) {
        host.click(button);
        host.clickText(item);
    }

    @Test
    public void choosesInsurer() throws Exception {
        open(null);
        // With no insurer chosen yet, the name is empty.
        assertEquals("", text(R.id.tv_car_insure_name));
        host.click(R.id.btn_car_insurance_my);
        // waitForDialog returns the dialog showing the given text; that same list must also hold
        // the other insurers.
        String list = Host.texts(host.waitForDialog("中国人民财产保险"));
        assertTrue(list, list.contains("中国平安财产保险") && list.contains("中国太平洋财产保险"));
        host.clickText("中国人民财产保险");
        assertEquals("中国人民财产保险", text(R.id.tv_car_insure_name));
        // The call, help and complaint numbers all come from the chosen insurer's record.
        assertEquals("95518", text(R.id.tv_car_insure_call));
        assertEquals("95518", text(R.id.tv_car_insure_help));
        assertEquals("95518", text(R.id.tv_car_insure_complaint));
        // 服务端接受后存入本机的登录信息，下次启动仍显示它
        String uid = new LoginInfoDao().getCurrentLoginInfo().id;
        // The local login record must come to carry the insurer id the test expects.
        assertTrue(host.waitFor(() -> "I102".equals(new LoginInfoDao().getLoginInfoByUserId(uid).bxid), 10000));
        // 服务端记下了选择（saveserver）
        assertTrue(host.waitFor(() -> "I102".equals(login().bxid), 10000));
    }

    @Test
    public void showsInsurerKnownToServer() throws Exception {
        // 别处已选好保险公司、本机无缓存：进入时按登录所得 bxid 向服务端取（getserver）
        name = Host.register("abcd");
        // The choice is saved on the server directly, before the screen is opened, so nothing
        // about it is cached on the device.
        CarServiceReqBean bean = new CarServiceReqBean();
        bean.id = login().id;
        bean.sid = "I103";
        Host.run(CarServiceProcess.class, bean);
        open(null);
        // Done when the server fetch finishes: no dialog is left open and the expected number is
        // shown.
        assertTrue(host.waitFor(() -> host.dialog() == null && "95500".equals(text(R.id.tv_car_insure_call)), 10000));
        assertEquals("中国太平洋财产保险", text(R.id.tv_car_insure_name));
    }

    @Test
    public void callsInsurerLines() throws Exception {
        open("中国平安财产保险");
        int[] buttons = {R.id.btn_car_insurance_complain, R.id.btn_car_insurance_help, R.id.btn_car_insurance_report};
        String[] items = {"拨打投诉电话", "拨打救援电话", "拨打报案电话"};
        // Each line's menu offers a dial item. The app must send ACTION_DIAL to the insurer's
        // number and close the menu.
        for (int i = 0; i < 3; i++) {
            // Cleared each round so the wait sees this round's intent, not the last one.
            host.external = null;
            pick(buttons[i], items[i]);
            assertTrue(items[i], host.waitFor(() -> host.external != null, 5000));
            assertEquals(Intent.ACTION_DIAL, host.external.intent.getAction());
            assertEquals("tel:95511", host.external.intent.getDataString());
            assertTrue(host.dialog() == null);
        }
    }

    @Test
    public void sendsMessagesToInsurer() throws Exception {
        open("中国平安财产保险");
        // Registered after choosing, so only replies to the messages sent below are collected.
        EventBus.getDefault().register(replies);
        int[] buttons = {R.id.btn_car_insurance_complain, R.id.btn_car_insurance_help, R.id.btn_car_insurance_report};
        String[] items = {"发送投诉信息", "发送求助信息", "发送报案信息"};
        Class<?>[] events = {InsureMessageEvent.class, InsureHelpEvent.class, InsureReportEvent.class};
        int last = 0;
        for (int i = 0; i < 3; i++) {
            pick(buttons[i], items[i]);
            host.type(R.id.et_edit, "车辆在北三环追尾 " + i);
            host.clickText("发送");
            host.waitForDialog("发送成功");
            // The newest reply belongs to the message just sent, and its event type must match the
            // button used.
            ResponseEvent reply = replies.got.get(replies.got.size() - 1);
            assertEquals(events[i], reply.getClass());
            // 服务端保存了消息：答复的消息编号逐条递增
            Object bean = reply.getData();
            // Read by reflection because the data bean type differs per event; the id arrives as a
            // numeric string.
            int id = Integer.parseInt((String) bean.getClass().getField("id").get(bean));
            // The first id may be anything; each later one must be exactly one more, e.g. 7, 8, 9.
            assertTrue(last == 0 || id == last + 1);
            last = id;
        }
    }

    @Test
    public void showsMarketNews() throws Exception {
        open("中国平安财产保险");
        host.click(R.id.btn_car_insurance_market);
        CarInsuranceNewsActivity news = host.waitForScreen(CarInsuranceNewsActivity.class);
        assertEquals("保险超市", news.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) news.findViewById(R.id.listView);
        // Waits for the adapter and exactly three rows; the text checks below also require one
        // server item to be absent.
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3, 10000));
        String rows = Host.texts(list);
        assertTrue(rows, rows.contains("车险到期续保提醒") && rows.contains("保单到期前30天内即可办理续保")
                && rows.contains("夏季安全用车") && rows.contains("小额案件快速理赔") && !rows.contains("暴雨"));
        // 图片条目：从服务端异步载入
        ImageView image = (ImageView) list.getChildAt(1).findViewById(R.id.iv_content);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.layout_text_content).getVisibility());
        // The bitmap arrives later, and its width and tag show it came from the server's static
        // path.
        assertTrue(host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable, 15000));
        assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(String.valueOf(image.getTag()).endsWith("/static/pingan-summer.png"));
    }

    @Test
    public void refusesWithoutInsurerOrText() throws Exception {
        open(null);
        int[] buttons = {R.id.btn_car_insurance_complain, R.id.btn_car_insurance_help,
                R.id.btn_car_insurance_report, R.id.btn_car_insurance_market};
        for (int b : buttons) {
            // Each click must raise a new prompt, not leave the previous loop's dialog in place.
            Dialog before = host.dialog();
            host.click(b);
            assertNotSame(before, host.waitForDialog("请先选择保险公司"));
        }
        // Even the market button must not leave the screen without an insurer.
        assertTrue(host.top() instanceof CarInsuranceActivity);
        // 空白内容不发送
        choose("中国平安财产保险");
        EventBus.getDefault().register(replies);
        pick(R.id.btn_car_insurance_help, "发送求助信息");
        host.type(R.id.et_edit, "   ");
        host.clickText("发送");
        host.waitForDialog("不能发送空消息");
        // Always times out. This leaves time for a wrongly sent message to produce a reply before
        // the list is checked.
        host.waitFor(() -> false, 300);
        assertTrue(replies.got.isEmpty());
    }
}
