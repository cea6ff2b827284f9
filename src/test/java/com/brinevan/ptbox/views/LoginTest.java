package com.brinevan.ptbox.views;

import com.brinevan.ptbox.Host;
import com.brinevan.ptbox.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void logsInToCarScreen() throws Exception {
        String name = Host.register("abcd");
        host.launch(LoadingActivity.class, null);
        host.waitForScreen(LoginActivity.class);
        host.type(R.id.user_name, name);
        host.type(R.id.user_pwd, "abcd");
        host.click(R.id.login_btn);
        host.waitForScreen(GuideActivity.class);
        host.click(R.id.guide_content);
        CarManageActivity cars = host.waitForScreen(CarManageActivity.class);
        assertTrue(host.waitFor(() -> Host.texts(cars.getWindow().getDecorView()).contains("京A1234"), 10000));
    }
}
