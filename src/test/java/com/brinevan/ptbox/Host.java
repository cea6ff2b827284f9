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

import com.brinevan.ptbox.common.utils.Session;
import com.brinevan.ptbox.service.BizService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
    private static PTBoxServer server;

    private final List<Screen> screens = new ArrayList<>();
    private ServiceController<BizService> service;
    /** 最近一次发给其它应用的请求 */
    public ShadowActivity.IntentForResult external;
    public Activity externalCaller;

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

    public <T extends Activity> T launch(Class<T> clazz, Intent intent) {
        Screen screen = new Screen();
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

    /** 正在显示的对话框，没有则为null */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** 处理一轮：主线程前进一步，再做宿主的事 */
    public void pump() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent serviceIntent;
        while ((serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(BizService.class, serviceIntent).create();
            }
            service.withIntent(serviceIntent).startCommand(0, 1);
        }
        Activity current = top();
        if (current == null && !screens.isEmpty()) {
            current = screens.get(screens.size() - 1).controller.get();
        }
        ShadowActivity.IntentForResult started;
        while (current != null && (started = shadowOf(current).getNextStartedActivityForResult()) != null) {
            Intent it = started.intent;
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
                controllerOf(current).pause().stop();
            }
            screens.add(screen);
            screen.controller.setup();
        }
        for (Screen screen : new ArrayList<>(screens)) {
            Activity a = screen.controller.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                screen.controller.pause().stop().destroy();
                screens.remove(screen);
                if (screen.caller != null && !screen.caller.isFinishing()) {
                    if (screen.requestCode >= 0) {
                        shadowOf(screen.caller).callOnActivityResult(screen.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    if (screen.caller == top()) {
                        controllerOf(screen.caller).restart().resume();
                    }
                }
            }
        }
    }

    /** 其它应用作答，结果交回发出请求的界面 */
    public void answer(int resultCode, Intent data) {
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
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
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

    /** 点击界面（有对话框时先在对话框中找）上的控件 */
    public void click(int id) {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("找不到控件 " + id);
        }
        v.performClick();
        pump();
    }

    public void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    public View find(int id) {
        Dialog d = dialog();
        View v = d == null ? null : d.getWindow().getDecorView().findViewById(id);
        return v != null ? v : top().findViewById(id);
    }

    /** 点击对话框里写着指定文字的按钮 */
    public void clickText(String text) {
        View v = withText(dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("找不到“" + text + "”");
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        pump();
    }

    private static View withText(View v, String text) {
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
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || !v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            boolean bottom = (d.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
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
        Session.clear();
    }
}
