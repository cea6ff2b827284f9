/*
 * Plays the rest of the phone for tests running under Robolectric. Static helpers start the test
 * server once, register and log in users by running the app's own request processes synchronously
 * and capturing their ResponseEvent. An instance keeps a stack of hosted screens: pump advances
 * the main looper, delivers started service intents to one BizService, builds activities the app
 * starts inside its own package, records intents for other apps in external, and tears down
 * finished screens while passing their result to the caller. waitFor repeats pump until a
 * condition holds, and the click and text helpers act on the top dialog or screen.
 */
package com.brinevan.ptbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevan.ptbox.beans.base.RequestBean;
import com.brinevan.ptbox.beans.requestBeans.LoginReqBean;
import com.brinevan.ptbox.beans.requestBeans.RegisterReqBean;
import com.brinevan.ptbox.beans.requestBeans.RegisterVerifyCodeSmsReqBean;
import com.brinevan.ptbox.common.utils.Session;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.process.RegisterProcess;
import com.brinevan.ptbox.process.RegisterVerifyCodeProcess;
import com.brinevan.ptbox.process.UserLoginProcess;
import com.brinevan.ptbox.process.base.BaseProcess;
import com.brinevan.ptbox.pojo.Car4SCacheData;
import com.brinevan.ptbox.pojo.InsureCacheData;
import com.brinevan.ptbox.pojo.UserCacheData;
import com.brinevan.ptbox.service.BizService;
import com.brinevan.ptbox.views.CarManageActivity;
import com.brinevan.ptbox.views.GuideActivity;

import org.robolectric.Robolectric;
import org.xutils.DbManager;
import org.xutils.x;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.PTBoxServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * 宿主：在Robolectric下扮演手机的其余部分，启动器与测试共用。
 * 创建被启动的BizService，构建被启动的界面，界面结束时把结果交回启动它的界面；
 * 相机、相册、裁剪、拨号、安装程序等其它应用的请求记在 external 中，由调用者作答。
 */
public class Host {
    /** 应用所连的替代服务地址（与 WebApiUri.SERVER_URL 同一设置） */
    public static final String SERVER = System.getProperty("ptbox.server", "http://127.0.0.1:18080");
    /**
     * Shared by every Host instance in the JVM, so the server is started once and reused across
     * tests.
     */
    private static PTBoxServer server;

    /**
     * Ordered oldest first; top() searches from the end for the newest screen that is not
     * finishing.
     */
    private final List<Screen> screens = new ArrayList<>();
    private ServiceController<BizService> service;
    /** 最近一次发给其它应用的请求 */
    public ShadowActivity.IntentForResult external;
    public Activity externalCaller;

    /**
     * caller stays null and requestCode 0 for screens created by launch, so finishing them
     * delivers no result.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        int requestCode;
    }

    /** 测试用：在本进程内启动替代服务（已在运行则沿用） */
    public static PTBoxServer server() {
        if (server == null) {
            try {
                server = PTBoxServer.start(Integer.parseInt(SERVER.replaceAll(".*:(\\d+).*", "$1")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Counts users registered in this JVM; each new user gets the next number in its name, phone,
     * plate and serial, so user 3 is "user3", "13900000003", "京A12343" and "PTB00003".
     */
    private static int users;

    /** 经应用自己的注册流程（短信验证码、注册并登记一辆车）在替代服务上建一个用户，返回用户名；手机号为 139000000xx */
    public static String register(String pwd) throws Exception {
        server();
        users++;
        String name = "user" + users;
        RegisterVerifyCodeSmsReqBean sms = new RegisterVerifyCodeSmsReqBean();
        sms.phoneNumber = mobile(users);
        run(RegisterVerifyCodeProcess.class, sms);
        RegisterReqBean bean = new RegisterReqBean();
        // The code is read back from the server for this phone number, because
        // RegisterVerifyCodeProcess must have made it send one.
        bean.sms = server().lastCode(sms.phoneNumber);
        bean.user = name;
        bean.pwd = pwd;
        bean.mno = sms.phoneNumber;
        // Only the last digit of the counter is used, so user 10 and user 20 get the same plate
        // "京A12340".
        bean.no = "京A1234" + users % 10;
        bean.sn = "PTB0000" + users;
        bean.type = "1001";
        bean.year = "2015";
        bean.otype = "92号";
        bean.vehicleImage = image("car");
        bean.runCredImage = image("licence");
        run(RegisterProcess.class, bean);
        return name;
    }

    public static String mobile(int n) {
        // Zero-padded to eight digits: 12 gives "13900000012".
        return String.format("139%08d", n);
    }

    /** 经应用自己的登录流程登录（登录信息存入数据库与Session） */
    public static void login(String name, String pwd) throws Exception {
        LoginReqBean bean = new LoginReqBean();
        bean.user = name;
        bean.pwd = pwd;
        run(UserLoginProcess.class, bean);
    }

    /** 一张小的JPEG图片文件 */
    public static File image(String name) throws Exception {
        File f = File.createTempFile(name, ".jpg");
        // A 40x30 bitmap filled with one opaque colour, compressed at quality 80, keeps the upload
        // small.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f;
    }

    /** 在当前线程上执行一个请求过程，返回其结果事件；失败则抛出 */
    public static ResponseEvent run(Class<? extends BaseProcess> processClass, RequestBean bean) throws Exception {
        RequestEvent event = new RequestEvent();
        event.processClazz = processClass;
        event.data = bean;
        Catcher catcher = new Catcher();
        // The catcher must be registered before run, because run posts its ResponseEvent on this
        // thread and onEvent receives it before run returns.
        EventBus.getDefault().register(catcher);
        try {
            processClass.getDeclaredConstructor(RequestEvent.class).newInstance(event).run();
        } finally {
            // Unregistering in finally keeps a catcher from a failed run from collecting later
            // tests' events.
            EventBus.getDefault().unregister(catcher);
        }
        // Missing events and a non-zero errorCode are both reported as AssertionError with the
        // process name and the server message, or null if no event arrived.
        if (catcher.result == null || catcher.result.errorCode != 0) {
            throw new AssertionError(processClass.getSimpleName() + ": " + (catcher.result == null ? null : catcher.result.msg));
        }
        return catcher.result;
    }

    public static class Catcher {
        /**
         * If a process posts several events, only the last one is kept.
         */
        ResponseEvent result;

        public void onEvent(ResponseEvent e) {
            result = e;
        }
    }

    /** 以已登录的用户打开车辆管理界面：启动BizService，点掉一次性的引导，等到车辆列表载入 */
    public CarManageActivity openCars(String name, String pwd) throws Exception {
        login(name, pwd);
        // The service is created but not started; pump sends it the start intents the app issues
        // later.
        service = Robolectric.buildService(BizService.class).create();
        launch(CarManageActivity.class, null);
        waitForScreen(GuideActivity.class);
        // The guide screen appears first and must be dismissed before the car list screen comes
        // back to the top.
        click(R.id.guide_content);
        final CarManageActivity cars = waitForScreen(CarManageActivity.class);
        // Every plate from register starts with "京A", so that text shows the list has loaded at
        // least one car.
        if (!waitFor(() -> texts(cars.getWindow().getDecorView()).contains("京A"), 15000)) {
            throw new AssertionError("车辆列表未载入：" + texts(cars.getWindow().getDecorView()) + texts(dialog()));
        }
        return cars;
    }

    public <T extends Activity> T launch(Class<T> clazz, Intent intent) {
        Screen screen = new Screen();
        // setup drives the activity through create, start and resume and makes it visible, so it
        // is ready for clicks when this returns.
        screen.controller = Robolectric.buildActivity(clazz, intent).setup();
        screens.add(screen);
        return clazz.cast(screen.controller.get());
    }

    /** 最上层仍在运行的界面 */
    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).controller.get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /** 最上层界面正在显示的对话框，没有则为null */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog with no owner is accepted, while one owned by a screen under the top is
        // ignored, so finding controls does not reach into hidden screens.
        return d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top()) ? d : null;
    }

    /** 处理一轮：主线程前进一步，再做宿主的事 */
    public void pump() {
        // Looper time moves 50 ms per pump regardless of real time, which lets posted delays and
        // timeouts in the app elapse.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent serviceIntent;
        while ((serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(BizService.class, serviceIntent).create();
            }
            // Every start intent goes to the same controller, as with a real service that stays
            // alive between starts.
            service.withIntent(serviceIntent).startCommand(0, 1);
        }
        Activity current = top();
        // When every screen is finishing, the newest one is still checked, because it may have
        // started a new screen just before finishing.
        if (current == null && !screens.isEmpty()) {
            current = screens.get(screens.size() - 1).controller.get();
        }
        ShadowActivity.IntentForResult started;
        while (current != null && (started = shadowOf(current).getNextStartedActivityForResult()) != null) {
            Intent it = started.intent;
            // An intent with no component, such as an implicit camera or dial request, or one
            // aimed at another package, is kept as the pending external request; a later one
            // overwrites it.
            if (it.getComponent() == null || !it.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                external = started;
                externalCaller = current;
                continue;
            }
            Screen screen = new Screen();
            screen.caller = current;
            screen.requestCode = started.requestCode;
            try {
                screen.controller = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (!current.isFinishing()) {
                // The caller is stopped before the new screen is set up, matching the order in
                // which a real screen goes to the background.
                controllerOf(current).pause().stop();
            }
            screens.add(screen);
            screen.controller.setup();
        }
        // Iterating over a copy allows removing finished screens from the list inside the loop.
        for (Screen screen : new ArrayList<>(screens)) {
            Activity a = screen.controller.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                screen.controller.pause().stop().destroy();
                screens.remove(screen);
                if (screen.caller != null && !screen.caller.isFinishing()) {
                    // Activity.startActivity records request code -1, so only screens opened for a
                    // result deliver one.
                    if (screen.requestCode >= 0) {
                        shadowOf(screen.caller).callOnActivityResult(screen.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    if (screen.caller == top()) {
                        // The caller is brought back to the foreground only if it is now the top
                        // screen; a caller still covered by another screen stays stopped.
                        controllerOf(screen.caller).restart().resume();
                    }
                }
            }
        }
    }

    /** 其它应用作答，结果交回发出请求的界面 */
    public void answer(int resultCode, Intent data) {
        // Must follow a recorded external request; with none pending, external is null and this
        // throws NullPointerException.
        shadowOf(externalCaller).callOnActivityResult(external.requestCode, resultCode, data);
        external = null;
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (Screen screen : screens) {
            if (screen.controller.get() == activity) {
                return screen.controller;
            }
        }
        throw new IllegalStateException("not hosted: " + activity);
    }

    /** 一边处理，一边等待条件成立，最多 timeoutMs 毫秒 */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline uses the real clock, so a 15000 ms wait covers many more than 15000 ms of
        // looper time, since each pump adds 50 ms and each round sleeps only 20 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Pumping comes before the first check, so even a zero or negative timeout pumps once
            // and then checks the condition.
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** 等到最上层是指定界面，并返回它 */
    public <T extends Activity> T waitForScreen(final Class<T> clazz) {
        if (!waitFor(() -> clazz.isInstance(top()), 15000)) {
            throw new AssertionError("未到达 " + clazz.getSimpleName() + "，当前 " + top() + " " + texts(dialog()));
        }
        return clazz.cast(top());
    }

    /** 等到显示的对话框中出现指定文字 */
    public Dialog waitForDialog(final String text) {
        if (!waitFor(() -> texts(dialog()).contains(text), 15000)) {
            throw new AssertionError("对话框未出现“" + text + "”，当前 " + top() + " " + texts(dialog()));
        }
        return dialog();
    }

    /**
     * Static, so the 310 ms spacing holds across Host instances as well.
     */
    private static long lastClick;

    /** 点击界面（有对话框时先在对话框中找）上的控件；xUtils 忽略300毫秒内的连续点击，所以先等够 */
    public void click(int id) {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("找不到控件 " + id);
        }
        // A condition that is never true turns waitFor into a pumping delay: with the last click
        // 100 ms ago it waits about 210 ms, and if 310 ms have already passed the timeout is
        // negative and it pumps just once.
        waitFor(() -> false, lastClick + 310 - System.currentTimeMillis());
        lastClick = System.currentTimeMillis();
        v.performClick();
        pump();
    }

    public void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    public View find(int id) {
        Dialog d = dialog();
        View v = d == null ? null : d.getWindow().getDecorView().findViewById(id);
        // A dialog control wins when both the dialog and the screen have the same id.
        return v != null ? v : top().findViewById(id);
    }

    /** 点击对话框里写着指定文字的按钮 */
    public void clickText(String text) {
        View v = withText(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("找不到“" + text + "”");
        }
        // The matching text is often a TextView inside a clickable row, so the search climbs to
        // the nearest clickable ancestor before clicking.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        pump();
    }

    private static View withText(View v, String text) {
        // Only shown views match, and contentEquals compares the full text, so a partial match is
        // not found.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 对话框中看得见的文字 */
    public static String texts(Dialog d) {
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** 看得见的文字，输入框为空时显示其提示 */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        // Each text ends with " | " and trim removes only the final space, so two labels give "a |
        // b |".
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || !v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty EditText contributes its hint in brackets, such as "[hint]", so empty
            // fields still show in assertion messages.
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "[" + ((EditText) v).getHint() + "]";
            }
            if (t.length() > 0) {
                sb.append(t).append(" | ");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** 把当前画面（含对话框）写成PNG */
    public void screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        // The top screen must be laid out with a nonzero size, because Bitmap.createBitmap rejects
        // zero widths and heights.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // A translucent black layer over the screen imitates the dim shown behind a dialog.
            canvas.drawColor(0x66000000);
            canvas.save();
            boolean bottom = (d.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
            // The dialog is centred horizontally and placed either against the bottom edge or in
            // the vertical centre, according to its window gravity.
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, bottom ? root.getHeight() - dv.getHeight() : (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 关闭全部界面与服务，清掉进程内的登录状态 */
    public void close() {
        // Screens are closed newest first, as they would leave the stack on a device.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = screens.get(i).controller;
            if (!c.get().isDestroyed()) {
                c.get().finish();
                c.pause().stop().destroy();
            }
        }
        screens.clear();
        if (service != null) {
            service.destroy();
        }
        // These static caches outlive the Host, so they are cleared to keep one test's login from
        // leaking into the next.
        Session.clear();
        UserCacheData.clean();
        Car4SCacheData.clean();
        InsureCacheData.clean();
        try {
            // xUtils按库名缓存打开的数据库，关掉它，下一个测试用自己的数据目录
            x.getDb(new DbManager.DaoConfig().setDbName("ptbox.db").setDbVersion(1)).close();
            // x.Ext.init只记下第一个Application（其数据目录）：清掉，下一个测试的Application重新初始化
            java.lang.reflect.Field app = x.Ext.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
