/*
 * Settings screen that shows the logged-in user's name and phone number and sends taps to the
 * change-number, help, terms, about and change-password screens. Logout asks for confirmation in a
 * two-button dialog. On OK it clears the stored login and cached data, then restarts at the login
 * screen in a fresh task. onActivityResult reads only the result code: RESULT_OK closes this
 * screen with the same result, and RESULT_CHANGEPWD_SUCC runs the same logout path.
 */
package com.brinevan.ptbox.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.base.ResponseEvent;
import com.brinevan.ptbox.pojo.Car4SCacheData;
import com.brinevan.ptbox.pojo.InsureCacheData;
import com.brinevan.ptbox.pojo.LoginInfo;
import com.brinevan.ptbox.pojo.UserCacheData;
import com.brinevan.ptbox.views.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set)
public class SetActivity extends BaseActivity {

    /**
     * 修改密码成功
     */
    public static final int RESULT_CHANGEPWD_SUCC = 101;

    @ViewInject(R.id.tv_user_name)
    private TextView tvUserName;

    @ViewInject(R.id.tv_phone_number)
    private TextView tvPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while filling the screen is caught by checkAndRun and shown as a warning
        // dialog instead of crashing the activity.
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init() {
        setActionBarTitle(R.string.set_title);
        // The login info is read fresh on each creation and placed into the formatted name and
        // number strings.
        LoginInfo loginInfo = new LoginInfoDao().getCurrentLoginInfo();
        tvUserName.setText(getString(R.string.set_user_name, loginInfo.userName));
        tvPhoneNumber.setText(getString(R.string.set_phone_number, loginInfo.mno));
    }

    /**
     * Empty on purpose: BaseActivity registers every screen with EventBus, which requires at least
     * one onEvent method, and this screen ignores responses.
     */
    public void onEventMainThread(ResponseEvent event) {
    }

    @Event(R.id.btn_logout)
    private final void doClickLogout(View view) {
        // A LinkedHashMap keeps insertion order, so OK lands on the dialog's left button and
        // Cancel on the right one.
        Map<String, View.OnClickListener> map = new LinkedHashMap<>();
        map.put(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog with buttons cannot be cancelled by back or an outside tap, so each
                // listener must dismiss it itself.
                dismissAlertDialog();
                logOut();
            }
        });
        map.put(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
            }
        });
        showAlertDialog(AlertDialogType.Normal, R.string.set_check_logout, map);
    }

    private void logOut() {
        // The login record and the three caches are cleared before the login screen starts, so it
        // never sees the old session.
        new LoginInfoDao().logout();
        UserCacheData.clean();
        Car4SCacheData.clean();
        InsureCacheData.clean();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK only works together with NEW_TASK: the existing task is wiped, so back from
        // the login screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The starter of this screen receives CarManageActivity.RESULT_FINISH alongside the
        // finish.
        setResult(CarManageActivity.RESULT_FINISH);
        finish();
    }

    @Event({R.id.btn_phone, R.id.tv_phone_number})
    private final void doClickChangeNumber(View view) {
        // This starts without checkAndRun, so a launch failure here produces no warning dialog.
        startActivity(new Intent(this, ChangeMobileActivity.class));
    }

    @Event({R.id.btn_services_introduction, R.id.tv_services_introduction})
    private final void doClickHelp(View view) {
        checkAndRun(new Intent(this, HelpActivity.class));
    }

    @Event({R.id.btn_terms_of_use, R.id.tv_terms_of_use})
    private final void doClickTermsOfUse(View view) {
        checkAndRun(new Intent(this, TermsOfUserActivity.class));
    }

    @Event({R.id.btn_about, R.id.tv_about})
    private void doClickAbout(View view) {
        // About and change password both use request code 0; their results are told apart only by
        // result code.
        checkAndRunForResult(new Intent(this, AboutActivity.class), 0);
    }

    /**
     * 跳到修改密码页面
     */
    @Event(R.id.change_password)
    private void doClickChangePassword(View view) {
        checkAndRunForResult(new Intent(this, ChangePasswordActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is passed on to this screen's own caller and this screen closes. Only
        // resultCode is checked, whatever the requestCode.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (RESULT_CHANGEPWD_SUCC == resultCode) {
            // A successful password change ends the session the same way as a confirmed logout.
            logOut();
        }
    }
}
