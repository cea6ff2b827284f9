/*
 * Robolectric tests for the car screens: the pager of car cards, adding, editing and deleting a
 * car, choosing from the model catalogue, entering a device number, and handling photos. Every
 * test registers and logs in a fresh user through Host. Some tests also save extra cars straight
 * through CarSaveProcess. Each test then drives the UI and checks both the screens and what
 * CarListProcess reports back from the stub server. Camera, gallery and crop apps are played by
 * the test: it answers the intents Host records as external and writes a fixture image to whatever
 * output URI the app supplied.
 */
package com.brinevan.ptbox.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptbox.Host;
import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.requestBeans.CarListReqBean;
import com.brinevan.ptbox.beans.requestBeans.CarSaveReqBean;
import com.brinevan.ptbox.beans.responseBeans.CarListResBean;
import com.brinevan.ptbox.beans.responseBeans.CarSaveResBean;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.pojo.CarCacheData;
import com.brinevan.ptbox.pojo.UserCacheData;
import com.brinevan.ptbox.process.CarListProcess;
import com.brinevan.ptbox.process.CarSaveProcess;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.zxingutils.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.PTBoxServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own Host.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        // Runs after every test, pass or fail.
        host.close();
    }

    // J13 车辆界面：每辆车一页（车牌、按服务器URL载入的照片）、多于一辆时的页点、保养提示点，按钮打开当前页那辆车的各界面
    @Test
    public void showsCarsAndOpensTheirScreens() throws Exception {
        // A new account starts with one car (open(0) leaves one card in addsCarFromMenu), so
        // open(1) gives two pages.
        CarManageActivity cars = open(1);
        // The test indexes this list the same way as the pager: d[1] is expected on page 1.
        CarSaveResBean[] d = serverCars();
        ViewPager vp = cars.findViewById(R.id.vp_cars);
        assertEquals(2, vp.getAdapter().getCount());
        // card() only finds pages the pager has created; with two pages and the default offscreen
        // limit of one, both exist.
        ImageView photo = card(vp, d[0].no).findViewById(R.id.iv_car_photo);
        assertNotNull(card(vp, d[1].no));
        // The photo loads asynchronously and the loader tags the view with the URL it fetched.
        // Waiting on both tag and drawable shows that the server URL was really loaded.
        assertTrue(host.waitFor(() -> d[0].vimg.equals(photo.getTag()) && photo.getDrawable() != null, 15000));
        LinearLayout dots = cars.findViewById(R.id.layout_indicator);
        assertTrue(dots.isShown());
        // One dot per car.
        assertEquals(2, dots.getChildCount());
        // 里程未知、保养日期默认今天：需要保养
        assertTrue(cars.findViewById(R.id.iv_car_care_alert).isShown());

        // Switching to page 1 must make the buttons act on the second car.
        vp.setCurrentItem(1);
        // Lets the page change be processed before any button is clicked.
        host.pump();
        int[] buttons = {R.id.btn_car_4s, R.id.btn_car_insure, R.id.btn_car_care, R.id.btn_my_car_info};
        Class<?>[] screens = {Car4sActivity.class, CarInsuranceActivity.class, CarCareActivity.class, CarInfoActivity.class};
        // Each button must open its screen with the current page's car, passed as a serializable
        // extra under CarCacheData's simple name, and with isDeleteMode true here, where the user
        // has two cars.
        for (int i = 0; i < buttons.length; i++) {
            host.click(buttons[i]);
            Activity a = host.waitForScreen(screens[i].asSubclass(Activity.class));
            CarCacheData car = (CarCacheData) a.getIntent().getSerializableExtra(CarCacheData.class.getSimpleName());
            assertEquals(d[1].no, car.carNumber);
            assertTrue(a.getIntent().getBooleanExtra("isDeleteMode", false));
            // Finishing returns to the car list, so the next click lands on its buttons.
            a.finish();
            host.waitForScreen(CarManageActivity.class);
        }

        // 返回键：第一次只提示，1.5秒内再按才退出
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Both presses are sent back to back, well inside the exit window. The first only toasts;
        // the second finishes.
        cars.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(s(R.string.btn_click_again_to_exits), ShadowToast.getTextOfLatestToast());
        assertFalse(cars.isFinishing());
        cars.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(cars.isFinishing());
    }

    // J14 从菜单添加车辆：照片、行驶证、车牌、设备号、车型，保存后上传，车辆界面出现新车
    @Test
    public void addsCarFromMenu() throws Exception {
        CarManageActivity cars = open(0);
        // Opens the creation form from the list menu; the title must be the create variant.
        CarInfoActivity info = create();
        assertEquals(s(R.string.car_info_title_create), info.getSupportActionBar().getTitle().toString());
        // An empty form is refused first with the photo prompt, before any other field is checked.
        menu(R.id.menu_save);
        host.waitForDialog(s(R.string.car_photo_alert));

        photo(R.id.btn_car_photo, true);
        photo(R.id.btn_car_certificate, false);
        host.type(R.id.et_car_number, "粤B12345");
        // The manual-input dialog accepts AB-12; the rejection only comes at save time.
        typeDevice("AB-12");
        host.click(R.id.btn_select_car_brand);
        host.clickText("大众");
        menu(R.id.menu_save);
        // 设备号格式不对
        host.waitForDialog(s(R.string.car_info_device_number_alert));
        // This serial passes the save check, and the save then goes through.
        typeDevice("PTB77777");
        menu(R.id.menu_save);

        // On success the form closes back to the car list with the upload-succeeded toast.
        host.waitForScreen(CarManageActivity.class);
        assertEquals(s(R.string.network_update_load_succeed), ShadowToast.getTextOfLatestToast());
        ViewPager vp = cars.findViewById(R.id.vp_cars);
        assertEquals(2, vp.getAdapter().getCount());
        assertNotNull(card(vp, "粤B12345"));
        // The new car is second on the server, after the account's starting car.
        CarSaveResBean car = serverCars()[1];
        assertEquals("粤B12345", car.no);
        assertEquals("PTB77777", car.sn);
        // Type id and fuel were never typed; they come from the brand pick alone.
        assertEquals("1001", car.tid);
        assertEquals("92号", car.otype);
        // The uploaded images must equal the cropped files the app cached under these keys, so
        // what was sent is the crop output.
        assertArrayEquals(cached("_cache_photo"), fetch(car.vimg));
        assertArrayEquals(cached("_cache_certificate"), fetch(car.dimg));
    }

    // J15 查看车辆，编辑后保存
    @Test
    public void editsCar() throws Exception {
        CarManageActivity cars = open(0);
        String plate = serverCars()[0].no;
        host.click(R.id.btn_my_car_info);
        // Opened from the list, the form is in view mode with the car's plate filled in.
        CarInfoActivity info = host.waitForScreen(CarInfoActivity.class);
        assertEquals(s(R.string.car_info_title), info.getSupportActionBar().getTitle().toString());
        assertEquals(plate, text(info, R.id.et_car_number));
        // View mode hides the device number button; edit mode reveals it.
        assertFalse(info.findViewById(R.id.btn_device_number).isShown());

        menu(R.id.menu_edit);
        assertTrue(info.findViewById(R.id.btn_device_number).isShown());
        // 离开编辑要确认
        menu(android.R.id.home);
        host.waitForDialog(s(R.string.car_info_cancel));
        host.clickText(s(R.string.btn_cancel));
        // This plate is refused on save with the plate alert; the next one is accepted.
        host.type(R.id.et_car_number, "京1234");
        menu(R.id.menu_save);
        host.waitForDialog(s(R.string.car_info_car_number_alert));

        host.type(R.id.et_car_number, "津C54321");
        menu(R.id.menu_save);
        // After a successful save the form stays open and drops back to view mode, hiding the
        // device button again.
        host.waitForDialog(s(R.string.network_update_load_succeed));
        assertFalse(info.findViewById(R.id.btn_device_number).isShown());
        assertEquals("津C54321", serverCars()[0].no);
        info.onBackPressed();
        host.waitForScreen(CarManageActivity.class);
        // The list refreshes on return. The test waits until the new plate shows and the old one
        // is gone.
        assertTrue(host.waitFor(() -> texts(cars).contains("津C54321") && !texts(cars).contains(plate), 5000));
    }

    // J16 删除车辆（有多辆车时才提供）
    @Test
    public void deletesCarWhenUserHasMore() throws Exception {
        CarManageActivity cars = open(1);
        String plate = serverCars()[0].no;
        host.click(R.id.btn_my_car_info);
        CarInfoActivity info = host.waitForScreen(CarInfoActivity.class);
        // Delete is hidden in view mode even with two cars; only edit mode can show it.
        assertFalse(info.findViewById(R.id.layout_delete_car).isShown());
        menu(R.id.menu_edit);
        host.click(R.id.btn_delete_car);
        // The confirmation includes the plate through a format argument.
        host.waitForDialog(s(R.string.car_info_delete_ask, plate));
        host.clickText(s(R.string.btn_cancel));
        // Cancel closes the prompt without deleting.
        assertNull(host.dialog());
        host.click(R.id.btn_delete_car);
        host.clickText(s(R.string.btn_delete));

        host.waitForScreen(CarManageActivity.class);
        assertEquals(s(R.string.car_info_delete_succeed), ShadowToast.getTextOfLatestToast());
        // One page remains, the deleted plate is gone from the screen, and the server holds one
        // car.
        assertEquals(1, ((ViewPager) cars.findViewById(R.id.vp_cars)).getAdapter().getCount());
        assertFalse(texts(cars).contains(plate));
        assertEquals(1, serverCars().length);
        // 只剩一辆：编辑时不提供删除
        host.click(R.id.btn_my_car_info);
        info = host.waitForScreen(CarInfoActivity.class);
        menu(R.id.menu_edit);
        assertFalse(info.findViewById(R.id.layout_delete_car).isShown());
    }

    // J17 从车型库选品牌（网格，可按名称或拼音搜索）、车系、年款、车型、燃油
    @Test
    public void choosesFromCatalogue() throws Exception {
        open(0);
        CarInfoActivity info = create();
        // Series, year and type are gated in order. Each is refused until the level above is
        // chosen, and the prompt names what is missing.
        host.click(R.id.btn_select_car_series);
        host.waitForDialog(s(R.string.car_info_alert));
        host.click(R.id.btn_select_car_year);
        host.waitForDialog(s(R.string.car_info_series));
        host.click(R.id.btn_select_car_type);
        host.waitForDialog(s(R.string.car_info_year));

        host.click(R.id.btn_select_car_brand);
        // The brand grid filters as the user types. This pinyin query keeps one brand and hides
        // the other, the character query below does the reverse, and btn_clean restores the full
        // grid.
        host.type(R.id.et_search, "fengtian");
        host.pump();
        assertTrue(Host.texts(host.dialog()).contains("丰田"));
        assertFalse(Host.texts(host.dialog()).contains("大众"));
        host.type(R.id.et_search, "众");
        host.pump();
        assertFalse(Host.texts(host.dialog()).contains("丰田"));
        host.click(R.id.btn_clean);
        assertTrue(Host.texts(host.dialog()).contains("丰田"));
        host.clickText("大众");
        // 品牌带出库中第一条记录
        assertEquals("朗逸 2015 1.6L 手动风尚版 92号 6.3 55", fields(info));

        // Picking series, year and type in turn fills the dependent fields from that record.
        host.click(R.id.btn_select_car_series);
        host.clickText("速腾");
        host.click(R.id.btn_select_car_year);
        host.clickText("2016");
        host.click(R.id.btn_select_car_type);
        host.clickText("1.4T 双离合舒适型");
        assertEquals("速腾 2016 1.4T 双离合舒适型 95号 5.8 55", fields(info));
        // Fuel can still be overridden after a type is chosen.
        host.click(R.id.btn_select_car_oil_type);
        host.clickText("92号");
        assertEquals("92号", text(info, R.id.et_car_oil_type));
        // 换品牌：下级重新按新品牌带出
        host.click(R.id.btn_select_car_brand);
        host.clickText("丰田");
        assertEquals("卡罗拉 2014 1.6L 手动GL 92号 6.2 55", fields(info));
    }

    // J18 设备号：扫描二维码或手动输入，空的输入被拒绝
    @Test
    public void scansOrTypesDeviceNumber() throws Exception {
        open(0);
        CarInfoActivity info = create();
        // Tapping the field opens the same menu as the button. Confirming an empty input is
        // refused and leaves the field empty.
        host.click(R.id.et_device_number);
        host.clickText(s(R.string.input_barcode_menu));
        host.clickText(s(R.string.common_confirm));
        host.waitForDialog(s(R.string.error_on_null_device_number));
        assertEquals("", text(info, R.id.et_device_number));

        host.click(R.id.btn_device_number);
        host.clickText(s(R.string.scan_barcode));
        CaptureActivity scan = host.waitForScreen(CaptureActivity.class);
        // Feeds one synthetic 640x480 camera frame to the capture screen. Decoding it must return
        // the text to the form.
        scan.onPreviewFrame(qr("PTB-2024-0001", 640, 480), null);
        host.waitForScreen(CarInfoActivity.class);
        assertEquals("PTB-2024-0001", text(info, R.id.et_device_number));
    }

    // J19 车辆照片与行驶证：拍照或相册、裁剪、预览，保存时上传；取消的结果被忽略
    @Test
    public void takesPicksAndUploadsPhotos() throws Exception {
        open(0);
        CarSaveResBean before = serverCars()[0];
        host.click(R.id.btn_my_car_info);
        CarInfoActivity info = host.waitForScreen(CarInfoActivity.class);
        ImageView preview = info.findViewById(R.id.iv_car_photo);
        // 查看模式：点照片，用外部查看器打开磁盘缓存的服务器图片
        assertTrue(host.waitFor(() -> before.vimg.equals(preview.getTag()), 15000));
        host.click(R.id.btn_car_photo);
        // In view mode a tap hands the image to an external viewer with ACTION_VIEW instead of
        // offering the photo menu.
        assertEquals(Intent.ACTION_VIEW, host.external.intent.getAction());
        menu(R.id.menu_edit);
        // 没有裁剪应用
        host.click(R.id.btn_car_photo);
        host.clickText(s(R.string.take_photo_from_camera));
        // With checkActivities on, Robolectric only starts activities that resolve. The crop
        // intent then finds no handler, and the app must show the init-failed dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.answer(Activity.RESULT_OK, null);
        host.waitForDialog(s(R.string.common_err_page_init_failed));
        // Turned back off so the real photo flow below can launch camera and crop.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        photo(R.id.btn_car_photo, true);
        Drawable shown = preview.getDrawable();
        // The preview shows the cropped file, 600 px wide, and the hint overlay appears.
        assertEquals(600, ((BitmapDrawable) shown).getBitmap().getWidth());
        assertTrue(info.findViewById(R.id.iv_car_photo_hint).isShown());
        host.click(R.id.btn_car_photo);
        host.clickText(s(R.string.get_photo_from_gallery));
        // A cancelled gallery pick must not start a crop: nothing external is launched and the
        // preview keeps the same drawable object.
        host.answer(Activity.RESULT_CANCELED, null);
        host.pump();
        assertNull(host.external);
        assertSame(shown, preview.getDrawable());
        photo(R.id.btn_car_certificate, false);

        menu(R.id.menu_save);
        host.waitForDialog(s(R.string.network_update_load_succeed));
        // Clearing UserCacheData before load makes the paths below come from load.
        UserCacheData.clean();
        CarCacheData saved = UserCacheData.load().carCacheDataArray[0];
        CarSaveResBean after = serverCars()[0];
        // A re-uploaded photo gets a new server URL.
        assertNotEquals(before.vimg, after.vimg);
        assertArrayEquals(cached("_cache_photo"), fetch(after.vimg));
        assertArrayEquals(cached("_cache_certificate"), fetch(after.dimg));
        // 存下的车辆数据带着服务器的新图片地址
        assertEquals(after.vimg, saved.carPhotoPath);
        assertEquals(after.dimg, saved.carCertificatePath);
    }

    // J13 服务器上没有车辆（空列表）：启动后直接进入添加车辆
    @Test
    public void emptyCarListOpensCarCreation() throws Exception {
        Host.login(Host.register("abcd"), "abcd");
        // Reaches into the stub server's private cars map by reflection and empties it, so the new
        // account has no car at all.
        Field cars = PTBoxServer.class.getDeclaredField("cars");
        cars.setAccessible(true);
        ((Map<?, ?>) cars.get(Host.server())).clear();
        // Starting from the loading screen and passing the guide, the app must land on car
        // creation instead of the car list.
        host.launch(LoadingActivity.class, null);
        host.waitForScreen(GuideActivity.class);
        host.click(R.id.guide_content);
        CarInfoActivity info = host.waitForScreen(CarInfoActivity.class);
        assertEquals(s(R.string.car_info_title_create), info.getSupportActionBar().getTitle().toString());
    }

    /** 新用户（外加 more 辆车）登录后的车辆界面 */
    private CarManageActivity open(int more) throws Exception {
        // Registers and logs in a new user. It then saves more extra cars directly with
        // index-suffixed plates and serials (more=2 gives 沪B88880 and 沪B88881) and opens the car
        // list.
        String name = Host.register("abcd");
        Host.login(name, "abcd");
        for (int i = 0; i < more; i++) {
            CarSaveReqBean b = new CarSaveReqBean();
            // Uses the id of the login just made, so each car belongs to this user.
            b.id = new LoginInfoDao().getCurrentLoginInfo().id;
            b.no = "沪B8888" + i;
            b.sn = "PTB9999" + i;
            b.type = "1020";
            b.year = "2014";
            b.otype = "92号";
            b.VehicleImage = Host.image("car");
            b.RunCredImage = Host.image("licence");
            Host.run(CarSaveProcess.class, b);
        }
        return host.openCars(name, "abcd");
    }

    private CarInfoActivity create() {
        // Adds a car from the list menu and waits for the creation form.
        menu(R.id.menu_add_car);
        return host.waitForScreen(CarInfoActivity.class);
    }

    private static CarSaveResBean[] serverCars() throws Exception {
        // Lists the current user's cars through CarListProcess and unwraps d from the response
        // data.
        CarListReqBean b = new CarListReqBean();
        b.id = new LoginInfoDao().getCurrentLoginInfo().id;
        return ((CarListResBean) Host.run(CarListProcess.class, b).getData()).d;
    }

    private void menu(int id) {
        // Delivers a menu selection to the top activity as if it were tapped, then pumps so any
        // resulting dialog or screen appears.
        host.top().onOptionsItemSelected(new RoboMenuItem(id));
        host.pump();
    }

    /** 拍照或从相册选图，再裁剪（相机、相册、裁剪是其它应用，由测试作答） */
    private void photo(int button, boolean camera) throws Exception {
        host.click(button);
        host.clickText(s(camera ? R.string.take_photo_from_camera : R.string.get_photo_from_gallery));
        // The intent the app just sent out, as recorded by Host.
        Intent it = host.external.intent;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, it.getAction());
            // The camera writes to the URI the app put in EXTRA_OUTPUT, so the test copies the
            // fixture there and answers OK with no data.
            write(it.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            host.answer(Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, it.getAction());
            // Gallery answers with the picked file's URI as data.
            host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Host.image("picked"))));
        }
        host.pump();
        Intent crop = host.external.intent;
        // Either path must then start a square crop (aspectX 1) writing to its own EXTRA_OUTPUT,
        // which is filled and answered the same way.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        host.answer(Activity.RESULT_OK, new Intent());
        host.pump();
    }

    private static void write(Uri uri) throws Exception {
        // Paths.get on uri.getPath treats the URI as a file: URI; any existing file is
        // overwritten.
        Files.copy(Host.image("shot").toPath(), Paths.get(uri.getPath()), StandardCopyOption.REPLACE_EXISTING);
    }

    private void typeDevice(String sn) throws Exception {
        // Enters a serial through the manual-input dialog opened from the device button.
        host.click(R.id.btn_device_number);
        host.clickText(s(R.string.input_barcode_menu));
        host.type(R.id.input_bar_code, sn);
        host.clickText(s(R.string.common_confirm));
    }

    /** NV21 预览帧：亮度平面中央是二维码 */
    private static byte[] qr(String text, int w, int h) throws Exception {
        // The 300x300 matrix is smaller than the frame, so it fits with a margin.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 size is a w*h luminance plane plus half as much interleaved chroma: 640x480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Everything starts white, chroma included, so only the pasted matrix is dark.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Centres the matrix in the luminance plane. For 640x480 the x offset is
                // (640-300)/2 = 170 and the y offset is 90. Dark modules become 0.
                frame[(y + (h - m.getHeight()) / 2) * w + x + (w - m.getWidth()) / 2] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private static View card(ViewPager vp, String plate) {
        // Returns the pager child whose plate text matches, or null if no created page shows it.
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (plate.equals(((TextView) vp.getChildAt(i).findViewById(R.id.tv_car_name)).getText().toString())) {
                return vp.getChildAt(i);
            }
        }
        return null;
    }

    private static String fields(Activity a) {
        // Six catalogue-driven fields, in the order the expected strings are written.
        int[] ids = {R.id.et_car_series, R.id.et_car_year, R.id.et_car_model, R.id.et_car_oil_type,
                R.id.et_car_oil_pre_mile, R.id.et_car_info_oil_volume};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(' ').append(text(a, id));
        }
        // Joined by single spaces; only the ends are trimmed, so an empty middle field leaves a
        // double space.
        return sb.toString().trim();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texts(Activity a) {
        // All text under the window's decor view, as gathered by Host.texts.
        return Host.texts(a.getWindow().getDecorView());
    }

    private static byte[] cached(String key) throws Exception {
        // Reads <key>.jpg from the app cache directory, where the app keeps its cropped images.
        return Files.readAllBytes(new File(CommonUtil.getAppCachePath(), key + ".jpg").toPath());
    }

    private static byte[] fetch(String url) throws Exception {
        // Downloads the whole body at url; the stream is closed either way.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String s(int id, Object... args) {
        // Resolves a string resource, filling placeholders from args when there are any.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
