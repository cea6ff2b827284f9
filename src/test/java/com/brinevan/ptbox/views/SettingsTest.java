package com.brinevan.ptbox.views;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinevan.ptbox.Host;
import com.brinevan.ptbox.R;
import com.brinevan.ptbox.common.utils.Session;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.views.base.DownloadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Host host = new Host();
    private CarManageActivity cars;

    @After
    public void tearDown() {
        host.close();
    }

    /** 已登录的用户在车辆界面经菜单进入设置 */
    private SetActivity openSettings(String name, String pwd) throws Exception {
        cars = host.openCars(name, pwd);
        shadowOf(cars).clickMenuItem(R.id.menu_set_account);
        return host.waitForScreen(SetActivity.class);
    }

    private String screen() {
        return Host.texts(host.top().getWindow().getDecorView());
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** 点菜单的第一项“提交” */
    private void submit() {
        host.click(R.id.menu_submit);
    }

    @Test
    public void settingsShowUserNameAndMobile() throws Exception {
        String name = Host.register("abcd");
        openSettings(name, "abcd");
        String mno = new LoginInfoDao().getCurrentLoginInfo().mno;
        assertTrue(mno, mno.matches("139\\d{8}"));
        assertTrue(screen(), screen().contains("用户名：" + name) && screen().contains("手机号：" + mno));
    }

    @Test
    public void aboutChecksVersionAndDownloadsNewer() throws Exception {
        openSettings(Host.register("abcd"), "abcd");
        host.click(R.id.btn_about);
        AboutActivity about = host.waitForScreen(AboutActivity.class);
        assertTrue(screen(), screen().contains("当前版本：1.0"));
        host.click(R.id.layout_app_update);
        host.waitForDialog("当前已经是最新版本");
        host.clickText("确定");
        assertNull(host.dialog());
        // 版本名带后缀时按各段开头的数字比较
        Host.server().setVersion("1.1-rc");
        try {
            host.click(R.id.layout_app_update);
            host.waitForDialog("发现新版本");
            host.clickText("立即更新");
            assertNull(host.dialog());
            assertEquals("新版本正在后台下载", ShadowToast.getTextOfLatestToast());
            // 宿主扮演DownloadManager：取回aurl写到请求的目标位置，置为成功并广播下载完成
            DownloadManager dm = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = Session.<Long>get(DownloadActivity.DOWNLOAD_ID_KEY);
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
            assertEquals("PTBox 1.1-rc", request.getTitle().toString());
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        } finally {
            Host.server().setVersion("1.0");
        }
        assertTrue(host.waitFor(() -> host.external != null, 5000));
        Intent install = host.external.intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(read(Files.newInputStream(new File(install.getData().getPath()).toPath())).contains("PTBox 1.1"));
    }

    @Test
    public void logoutGoesToLoginAndNextStartToo() throws Exception {
        String name = Host.register("abcd");
        openSettings(name, "abcd");
        host.click(R.id.btn_logout);
        host.waitForDialog("确定要退出当前账号吗？");
        host.clickText("确定");
        LoginActivity login = host.waitForScreen(LoginActivity.class);
        assertTrue(cars.isFinishing());
        // 登录界面在清空的新任务中，返回键回不到已登录的界面
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, login.getIntent().getFlags() & flags);
        assertNull(new LoginInfoDao().getCurrentLoginInfo());
        // 再次启动：登录记录仍在，但因已退出而不自动登录
        login.finish();
        host.pump();
        host.launch(LoadingActivity.class, null);
        assertNotSame(login, host.waitForScreen(LoginActivity.class));
        assertTrue(screen(), screen().contains(name));
    }

    @Test
    public void changePasswordStoresNewPassword() throws Exception {
        String name = Host.register("abcd");
        openSettings(name, "abcd");
        String id = new LoginInfoDao().getCurrentLoginInfo().id;
        host.click(R.id.change_password);
        host.waitForScreen(ChangePasswordActivity.class);
        host.type(R.id.tv_old_pwd, "abcd");
        host.type(R.id.tv_new_pwd, "efgh");
        host.type(R.id.confirm_pwd, "efgh");
        submit();
        host.waitForDialog("密码修改成功");
        host.waitForScreen(LoginActivity.class);
        assertEquals("efgh", new LoginInfoDao().getLoginInfoByUserId(id).pwd);
        host.type(R.id.user_name, name);
        host.type(R.id.user_pwd, "efgh");
        host.click(R.id.login_btn);
        assertNotSame(cars, host.waitForScreen(CarManageActivity.class));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void changeMobileWithSmsCode() throws Exception {
        String name = Host.register("abcd");
        openSettings(name, "abcd");
        String mno = "137" + new LoginInfoDao().getCurrentLoginInfo().mno.substring(3);
        host.click(R.id.tv_phone_number);
        host.waitForScreen(ChangeMobileActivity.class);
        host.type(R.id.et_phone, mno);
        host.click(R.id.get_verify_code_btn);
        host.waitForDialog("验证码已发送");
        // 倒计时的字号按像素设置，高密度屏上不再放大一次
        TextView btn = (TextView) host.find(R.id.get_verify_code_btn);
        assertEquals(btn.getResources().getDimension(R.dimen.get_verify_code_second_text_size), btn.getTextSize(), 0.5f);
        host.clickText("确定");
        host.type(R.id.et_verify_code, Host.server().lastCode(mno));
        submit();
        host.waitForDialog("手机号更换成功");
        host.clickText("确定");
        host.waitForScreen(SetActivity.class);
        // 服务端已换绑：重新登录取回的手机号是新号
        Host.login(name, "abcd");
        assertEquals(mno, new LoginInfoDao().getCurrentLoginInfo().mno);
    }

    /** 登录后直接打开设置界面（无请求的链接） */
    private void launchSettings() throws Exception {
        Host.login(Host.register("abcd"), "abcd");
        host.launch(SetActivity.class, null);
    }

    @Test
    public void helpPageLoadsFromServer() throws Exception {
        launchSettings();
        host.click(R.id.btn_services_introduction);
        HelpActivity help = host.waitForScreen(HelpActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(Host.SERVER + "/help.html", url);
        assertTrue(read(new URL(url).openStream()).contains("服务介绍"));
    }

    @Test
    public void termsOfUseFromAsset() throws Exception {
        launchSettings();
        host.click(R.id.tv_terms_of_use);
        TermsOfUserActivity terms = host.waitForScreen(TermsOfUserActivity.class);
        String url = shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/terms_of_use.html", url);
        assertTrue(read(terms.getAssets().open("terms_of_use.html")).contains("使用条款"));
    }

    /** 各设置页的输入检查与分支：未登录、取消退出、改密码、换手机号 */
    @Test
    public void inputChecks() throws Exception {
        host.launch(SetActivity.class, null);
        host.waitForDialog("处理失败，请稍后重试");
        host.top().finish();
        launchSettings();
        host.click(R.id.btn_logout);
        host.clickText("取消");
        assertNull(host.dialog());
        assertTrue(host.top() instanceof SetActivity && new LoginInfoDao().getCurrentLoginInfo() != null);

        host.click(R.id.change_password);
        host.waitForScreen(ChangePasswordActivity.class);
        submit();
        host.waitForDialog("请输入原密码");
        host.type(R.id.tv_old_pwd, "abcd");
        host.type(R.id.tv_new_pwd, "efgh");
        host.type(R.id.confirm_pwd, "efgx");
        submit();
        host.waitForDialog("两次输入的密码不一致");
        host.top().finish();

        host.click(R.id.btn_phone);
        host.waitForScreen(ChangeMobileActivity.class);
        host.type(R.id.et_phone, "1370000");
        host.click(R.id.get_verify_code_btn);
        host.waitForDialog("请输入11位手机号码");
        host.type(R.id.et_phone, "13700000000");
        submit();
        host.waitForDialog("请先获取验证码");
    }
}
