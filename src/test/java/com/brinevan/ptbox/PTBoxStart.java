/*
 * Launches the app's loading screen under Robolectric and watches it until nothing on screen has
 * changed for six seconds. Each pass of the loop pauses, then joins the top activity, the open
 * dialog and their visible texts into one signature string. When that string differs from the last
 * one, the quiet timer restarts, a numbered PNG is written and the screen's texts are printed.
 * Once the screen settles, the activity left on top is reported.
 */
package com.brinevan.ptbox;

import android.app.Activity;
import android.app.Dialog;

import com.brinevan.ptbox.views.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * 应用的启动器（不是测试）：在Robolectric下打开启动界面LoadingActivity，由Host做手机其余部分的事，
 * 每到一个新画面就打印其中看得见的文字并在 target/start/ 写一张截图，停在第一个等待用户的画面。
 * 运行：mvn -q test -Dtest=PTBoxStart -Dptbox.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PTBoxStart {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        System.out.println("服务端：" + Host.SERVER);
        host.launch(LoadingActivity.class, null);
        String last = "";
        int n = 0;
        // Holds the time of the last change; the loop ends only after 6000 ms pass with no change,
        // so a screen that keeps changing keeps the run going.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 6000) {
            // The condition never holds, so the call only serves as a 100 ms pause between
            // snapshots.
            host.waitFor(() -> false, 100);
            Activity top = host.top();
            Dialog dialog = host.dialog();
            // The activity and dialog identity strings are part of the signature, so a new dialog
            // or a new instance of the same screen counts as a change even when the texts are
            // equal.
            String now = top + "/" + dialog + "/" + Host.texts(top.getWindow().getDecorView()) + Host.texts(dialog);
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
                // The counter is pre-incremented, so files are numbered from 1 in the order the
                // screens appeared, e.g. the first is 1-LoadingActivity.png.
                File png = new File("target/start/" + (++n) + "-" + top.getClass().getSimpleName() + ".png");
                host.screenshot(png);
                System.out.println("== " + top.getClass().getSimpleName());
                System.out.println("   " + Host.texts(top.getWindow().getDecorView()));
                if (dialog != null) {
                    System.out.println("   对话框：" + Host.texts(dialog));
                }
                System.out.println("   截图：" + png);
            }
        }
        System.out.println("== 停在等待用户的画面：" + host.top().getClass().getSimpleName());
    }
}
