/*
 * Splash screen that decides where the app starts. init hides the action bar, goes immersive full
 * screen and starts BizService. Once the service reports that it has started, a stored logout flag
 * sends the user to login; otherwise the app version is checked through DownloadActivity. When no
 * update is needed, the last saved login is replayed; its result opens CarManageActivity or
 * LoginActivity. With no saved login, LoginActivity opens after a 2-second delay. Navigation from
 * the result handler and from the delayed InternalHider is synchronized on the activity.
 */
package com.brinevan.ptbox.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.requestBeans.LoginReqBean;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.BizServiceStartedEvent;
import com.brinevan.ptbox.events.LoginResultEvent;
import com.brinevan.ptbox.events.base.EventBusUtil;
import com.brinevan.ptbox.pojo.LoginInfo;
import com.brinevan.ptbox.process.UserLoginProcess;
import com.brinevan.ptbox.service.BizService;
import com.brinevan.ptbox.views.base.BaseActivity;
import com.brinevan.ptbox.views.base.DownloadActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_loading)
public class LoadingActivity extends DownloadActivity implements DownloadActivity.AppUpdateListener {

    @ViewInject(R.id.loading_content)
    private View loadingContent;
    /**
     * Splash time in milliseconds, used as the delay before opening login and passed to the login
     * request as waitTime.
     */
    private final int SHOW_DURATION = 2000;
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            init();
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onCreate", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
        }
    }

    private void init() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Intent serviceIt = new Intent(this, BizService.class);
        startService(serviceIt);
        // Hides the status and navigation bars; the sticky immersive flag lets them reappear
        // briefly on a swipe and hide again.
        loadingContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void doAutoLogin() {

        LoginInfoDao loginInfoDao = new LoginInfoDao();
        // A null result means no saved login, so the splash simply times out into LoginActivity.
        LoginInfo loginInfo = loginInfoDao.getLastLoginInfo();
        if (loginInfo == null) {
            mHandler.postDelayed(new InternalHider(LoginActivity.class), SHOW_DURATION);
        } else {
            LoginReqBean loginReqBean = new LoginReqBean();
            loginReqBean.user = loginInfo.userName;
            loginReqBean.pwd = loginInfo.pwd;
            // The login request receives the same 2000 ms so that the auto-login path has a
            // matching splash duration.
            loginReqBean.waitTime = SHOW_DURATION;
            execProcess(UserLoginProcess.class, loginReqBean);
        }
    }

    public void onEventMainThread(BizServiceStartedEvent event) {
        // While the logoutFlag global key is set, the version check and auto-login are skipped.
        if(CommonUtil.hasGlobalKey("logoutFlag")){
            gotoNext(LoginActivity.class);
        }else {
            // Registering this activity as the update listener means checkAppVersion reports back
            // through onUpdate and onInstall.
            setAppUpdateListener(this);
            setBackgroundProcess(true);
            checkAppVersion();
        }
    }

    public void onEventMainThread(LoginResultEvent event) {
        synchronized (this) {
            try {
                if (EventBusUtil.isResponseToMe(this, event)) {
                    boolean loginFlg = true;
                    // A negative errorCode is only logged; the user is sent to the login screen
                    // without a dialog.
                    if (loginFlg && event.errorCode < 0) {
                        LogUtil.w(String.format("%s,%s", getString(R.string.login_failed), event.msg));
                        loginFlg = false;
                    }
                    if (loginFlg) {
                        gotoNext(CarManageActivity.class);
                    } else {
                        gotoNext(LoginActivity.class);
                    }
                }
            } catch (Throwable throwable) {
                LogUtil.e(getClass().getSimpleName() + ".onEventMainThread", throwable);
            }
        }
    }

    private void gotoNext(Class<? extends Activity> clazz) {
        Intent it = new Intent(this, clazz);
        // Finishing right after starting the next screen keeps the back button from returning to
        // the splash.
        startActivity(it);
        finish();
    }

    @Override
    public void onUpdate(boolean needUpdate) {
        try {
            if (needUpdate) {
                // When an update is needed, the download wait dialog stays up and auto-login does
                // not run.
                showAlertDialog(AlertDialogType.Wait, R.string.common_downloading_wait);
            } else {
                doAutoLogin();
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onUpdate", throwable);
        }
    }

    @Override
    public void onInstall() {
        // After installation the process is killed, and System.exit follows in case the kill has
        // not ended it yet.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Runnable posted with a delay that opens the given activity. It locks LoadingActivity.this,
     * the same monitor the login result handler uses, so the two navigations do not run at the
     * same time.
     */
    private class InternalHider implements Runnable{

        private Class<? extends Activity> activityClass;

        private InternalHider(Class<? extends Activity> activityClass){
            this.activityClass = activityClass;
        }

        @Override
        public void run() {
            synchronized (LoadingActivity.this) {
                try {
                    gotoNext(activityClass);
                } catch (Throwable throwable) {
                    LogUtil.e("跳转主界面失败", throwable);
                }
            }
        }
    }
}
