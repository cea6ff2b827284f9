/*
 * Drives the account screens end to end through Host: start-up from LoadingActivity, the login
 * field checks, auto-login from a stored login, registration with a car and an SMS code, password
 * reset, and the guide page. Helpers wrap repeated steps: start reaches the login screen, seesCar
 * passes the guide and waits for a plate on the car screen, submitSees taps a menu item and waits
 * for a dialog, photo answers the camera and crop requests with an image file, and pick chooses a
 * row from a bottom sheet. Host.server() is called before every test and the host is closed after
 * it.
 */
package com.brinevan.ptbox.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brinevan.ptbox.Host;
import com.brinevan.ptbox.R;
import com.brinevan.ptbox.dao.LoginInfoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 启动（J1）、登录（J3）、注册（J4）、找回密码（J5）、引导页（J6） */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Host host = new Host();

    @Before
    public void setUp() {
        Host.server();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** 打开应用：无保存的登录时停在登录界面 */
    private LoginActivity start() {
        host.launch(LoadingActivity.class, null);
        // With no saved login, the loading screen is expected to move on to login.
        return host.waitForScreen(LoginActivity.class);
    }

    /** 点掉引导页后等车辆界面显示出车牌 */
    private void seesCar(String plate) {
        host.waitForScreen(GuideActivity.class);
        host.click(R.id.guide_content);
        CarManageActivity cars = host.waitForScreen(CarManageActivity.class);
        // Polls for up to 10 s because the plate shows only once the car list has been filled.
        assertTrue(host.waitFor(() -> Host.texts(cars.getWindow().getDecorView()).contains(plate), 10000));
    }

    /** 点菜单项后出现提示 */
    private void submitSees(Activity page, int item, String msg) {
        // Robolectric fires the options menu item directly, without opening the menu.
        shadowOf(page).clickMenuItem(item);
        host.waitForDialog(msg);
    }

    /** 拍照：相机、再裁剪（其它应用）把图片写到应用指定的文件并回答成功 */
    private void photo(int button) throws Exception {
        host.click(button);
        host.clickText("拍照");
        // Two rounds: the camera request, then the crop request. Each round waits up to 5 s for
        // the outgoing request, copies the test image over the file named in EXTRA_OUTPUT and
        // answers RESULT_OK; the camera gets null data and the crop an empty Intent.
        for (int i = 0; i < 2; i++) {
            assertTrue(host.waitFor(() -> host.external != null, 5000));
            Uri out = host.external.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(Host.image("photo").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            host.answer(Activity.RESULT_OK, i == 0 ? null : new Intent());
        }
    }

    /** 底部选项框中选一行 */
    private void pick(int button, String row) {
        host.click(button);
        host.clickText(row);
    }

    @Test
    public void startShowsLoginThatRefusesEmptyFields() {
        start();
        // The empty name is reported first; the password is checked only once a name is typed.
        host.click(R.id.login_btn);
        host.waitForDialog("请输入用户名");
        host.type(R.id.user_name, "nobody");
        host.click(R.id.login_btn);
        host.waitForDialog("请输入密码");
    }

    @Test
    public void startAutoLogsInWithStoredLoginUnlessLoggedOut() throws Exception {
        // Host.register returns the generated user name, which is registered with password "abcd".
        String name = Host.register("abcd");
        Host.login(name, "abcd");
        host.launch(LoadingActivity.class, null);
        seesCar("京A1234");
        // After logout, relaunching must stop at login with the last user name already filled in.
        new LoginInfoDao().logout();
        host.launch(LoadingActivity.class, null);
        LoginActivity login = host.waitForScreen(LoginActivity.class);
        assertEquals(name, ((TextView) login.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void registersWithSmsCodeAndCarThenLogsIn() throws Exception {
        String mno = "13866660001";
        start();
        host.click(R.id.register_user);
        host.waitForScreen(GuideActivity.class);
        host.click(R.id.guide_content);
        RegisterActivity reg = host.waitForScreen(RegisterActivity.class);
        // Submitting before a car is added is refused first.
        submitSees(reg, R.id.add_report, "请先添加车辆信息");
        // 车辆信息：照片、车牌、序列号，车型从车型库中选
        host.click(R.id.car_container);
        CarInfoActivity car = host.waitForScreen(CarInfoActivity.class);
        photo(R.id.btn_car_photo);
        photo(R.id.btn_car_certificate);
        host.type(R.id.et_car_number, "京A54321");
        pick(R.id.btn_device_number, "手动输入序列号");
        host.type(R.id.input_bar_code, "PTB-777001");
        host.clickText("确定");
        pick(R.id.btn_select_car_brand, "丰田");
        pick(R.id.btn_select_car_series, "卡罗拉");
        pick(R.id.btn_select_car_year, "2016");
        pick(R.id.btn_select_car_type, "1.6L CVT GL-i");
        pick(R.id.btn_select_car_oil_type, "95号");
        shadowOf(car).clickMenuItem(R.id.menu_save);
        host.waitForScreen(RegisterActivity.class);
        assertTrue(Host.texts(reg.getWindow().getDecorView()).contains("车辆信息已添加"));
        // 按代码的顺序逐项检查
        host.type(R.id.user_name, "own");
        submitSees(reg, R.id.add_report, "用户名长度不能少于4位");
        host.type(R.id.user_name, "owner01");
        submitSees(reg, R.id.add_report, "请输入密码");
        host.type(R.id.user_pwd, "abc");
        submitSees(reg, R.id.add_report, "密码长度不能少于4位");
        host.type(R.id.user_pwd, "abcd");
        host.type(R.id.user_pwd_sec, "abce");
        submitSees(reg, R.id.add_report, "两次输入的密码不一致");
        host.type(R.id.user_pwd_sec, "abcd");
        host.type(R.id.phone_no, "1386666");
        submitSees(reg, R.id.add_report, "请输入11位手机号码");
        host.type(R.id.phone_no, mno);
        submitSees(reg, R.id.add_report, "请先获取验证码");
        host.click(R.id.get_verify_code_btn);
        host.waitForDialog("验证码已发送");
        // 倒计时的字号按像素设置，高密度屏上不再放大一次
        TextView btn = reg.findViewById(R.id.get_verify_code_btn);
        // getDimension already returns pixels, so the size is expected to be set in pixels;
        // scaling it again at xhdpi (density 2) would double it, far beyond the 0.5 px tolerance.
        assertEquals(reg.getResources().getDimension(R.dimen.get_verify_code_second_text_size), btn.getTextSize(), 0.5f);
        host.clickText("确定");
        host.type(R.id.input_verify_code, "12345");
        submitSees(reg, R.id.add_report, "请输入6位验证码");
        // The valid code is the last one the server issued for this number.
        host.type(R.id.input_verify_code, Host.server().lastCode(mno));
        submitSees(reg, R.id.add_report, "注册成功");
        host.clickText("立即登录");
        host.waitForScreen(LoginActivity.class);
        // 新用户登录：错误的密码由服务端拒绝，正确的密码进入车辆界面
        host.type(R.id.user_name, "owner01");
        host.type(R.id.user_pwd, "abce");
        host.click(R.id.login_btn);
        host.waitForDialog("用户名或密码错误");
        host.type(R.id.user_pwd, "abcd");
        host.click(R.id.login_btn);
        seesCar("京A54321");
    }

    @Test
    public void resetsPasswordWithSmsCode() throws Exception {
        String name = Host.register("abcd");
        // The digits after the first four characters of the user name give the index that
        // Host.mobile turns into this user's phone number.
        String mno = Host.mobile(Integer.parseInt(name.substring(4)));
        start();
        host.click(R.id.forget_pwd);
        host.waitForScreen(ForgetPasswordActivity.class);
        host.type(R.id.et_phone, "139");
        host.click(R.id.get_verify_code_btn);
        host.waitForDialog("请输入11位手机号码");
        host.type(R.id.et_phone, mno);
        // The error dialog is dismissed so that the next click reaches the screen.
        host.dialog().cancel();
        host.clickText("提交");
        host.waitForDialog("请先获取验证码");
        host.click(R.id.get_verify_code_btn);
        host.waitForDialog("验证码已发送");
        host.clickText("确定");
        host.type(R.id.et_verify_code, Host.server().lastCode(mno));
        host.type(R.id.et_user_pwd, "wxyz");
        host.type(R.id.et_user_pwd_sec, "wxyz");
        host.clickText("提交");
        host.waitForDialog("密码重置成功");
        host.clickText("确定");
        host.waitForScreen(LoginActivity.class);
        // Logging in with the new password is the final check that the reset reached the server.
        Host.login(name, "wxyz");
    }

    @Test
    public void guideShownOncePerScreen() {
        host.launch(LoginActivity.class, null);
        host.click(R.id.register_user);
        GuideActivity guide = host.waitForScreen(GuideActivity.class);
        assertTrue(Host.texts(guide.getWindow().getDecorView()).contains("注册说明"));
        host.click(R.id.guide_content);
        RegisterActivity reg = host.waitForScreen(RegisterActivity.class);
        // Back on the register screen asks for confirmation before the form is dropped.
        reg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitForDialog("确定放弃注册吗？");
        host.clickText("确定");
        host.waitForScreen(LoginActivity.class);
        host.click(R.id.register_user);
        host.waitForScreen(RegisterActivity.class);
        // After a 300 ms pause the register screen must still be on top, so the guide did not
        // appear a second time.
        host.waitFor(() -> false, 300);
        assertTrue(host.top() instanceof RegisterActivity);
        // 没有布局的引导页立即关闭
        assertTrue(host.launch(GuideActivity.class, null).isFinishing());
    }
}
