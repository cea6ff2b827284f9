/*
 * Signs a user in: it prefills the user name from the last stored login, checks that both fields
 * are non-empty, and starts UserLoginProcess with a LoginReqBean. While the request runs,
 * loginStart swaps the login button for an animated loading panel. The LoginResultEvent handler
 * reverses this with loginEnd and then either shows the error or opens CarManageActivity. Other
 * handlers open the register and forgot-password pages and highlight the row of whichever text
 * field has focus.
 */
package com.brinevan.ptbox.views;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.requestBeans.LoginReqBean;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.LoginResultEvent;
import com.brinevan.ptbox.events.base.EventBusUtil;
import com.brinevan.ptbox.pojo.LoginInfo;
import com.brinevan.ptbox.process.UserLoginProcess;
import com.brinevan.ptbox.views.base.BaseActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    /**
     * loginStart and loginEnd cast this image's drawable to AnimationDrawable, so the layout must
     * give it an animation-list drawable or both calls throw ClassCastException.
     */
    @ViewInject(R.id.login_wait_image)
    private ImageView loginWaitImage;
    /**
     * Shown only while a login request is pending, in place of loginButton, so the button cannot
     * be tapped again until loginEnd runs.
     */
    @ViewInject(R.id.loading_panel)
    private View loadingPanel;
    @ViewInject(R.id.login_btn)
    private Button loginButton;

    @ViewInject(R.id.user_name)
    private EditText userName;
    @ViewInject(R.id.user_pwd)
    private EditText userPwd;

    /**
     * Row containers around the two fields; their selected state mirrors the field's focus so the
     * layout can restyle the active row.
     */
    @ViewInject(R.id.user_name_line)
    private LinearLayout userNameLine;
    @ViewInject(R.id.user_pwd_line)
    private LinearLayout userPwdLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // If init throws, the page stays open with a warning dialog instead of crashing.
            init();
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onCreate", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
        }
    }

    /**
     * Receives the outcome of the process started in doLoginBtnClick; isResponseToMe filters out
     * result events not addressed to this activity.
     */
    public void onEventMainThread(LoginResultEvent event) {
        try {
            if ( EventBusUtil.isResponseToMe(this, event) ) {
                // The loading state is undone before branching, so the button comes back on both
                // success and failure.
                loginEnd();

                // A negative errorCode means failure and event.msg is shown as is; zero or any
                // positive value counts as success.
                if ( event.errorCode < 0 ) {
                    showAlertDialog(AlertDialogType.Warning, event.msg);
                    LogUtil.w(String.format("%s,%s", getString(R.string.login_failed), event.msg));
                } else {
                    // jump to car management page
                    Intent intent = new Intent(this, CarManageActivity.class);
                    startActivity(intent);
                    // Finishing removes the login page from the back stack, so Back from car
                    // management does not return here.
                    finish();
                }
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onEventMainThread", throwable);
        }
    }

    private void init() {
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            actionBar.hide();
        }
        LoginInfoDao dao = new LoginInfoDao();
        // When no earlier login is stored, getLastLoginInfo returns null here and the name field
        // stays as laid out.
        LoginInfo loginInfo = dao.getLastLoginInfo();
        if ( null != loginInfo ) {
            // A stored record with a null name clears the field rather than showing the text
            // "null".
            userName.setText(loginInfo.userName == null ? "" : loginInfo.userName);
        }
    }

    @Event(R.id.login_btn)
    private void doLoginBtnClick(View view) {
        try {
            clearFocus();
            String name = userName.getText().toString();
            String pwd = userPwd.getText().toString();
            // The name is checked before the password, so with both fields empty only the name
            // warning is shown.
            if ( CommonUtil.isEmpty(name) ) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_name_is_empty);
            } else if ( CommonUtil.isEmpty(pwd) ) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_pwd_is_empty);
            } else {
                // The loading state starts before the process is launched, so if execProcess
                // throws, the catch shows an error while the panel is still visible.
                loginStart();
                LoginReqBean loginReqBean = new LoginReqBean();
                loginReqBean.user = name;
                loginReqBean.pwd = pwd;

                execProcess(UserLoginProcess.class, loginReqBean);
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".doLoginBtnClick", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
    }

    @Event(R.id.register_user)
    private void doRegisterUserClick(View view) {
        try {
            Intent it = new Intent(this, RegisterActivity.class);
            startActivity(it);
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".doRegisterUserClick", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
    }

    @Event(R.id.forget_pwd)
    private void doForgetPwdClick(View view) {
        try {
            Intent it = new Intent(this, ForgetPasswordActivity.class);
            startActivity(it);
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".doForgetPwdClick", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }

    }

    private void loginStart() {
        loginButton.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);
        AnimationDrawable ad = (AnimationDrawable) loginWaitImage.getDrawable();
        ad.start();
    }

    private void loginEnd() {
        loginButton.setVisibility(View.VISIBLE);
        loadingPanel.setVisibility(View.GONE);
        AnimationDrawable ad = (AnimationDrawable) loginWaitImage.getDrawable();
        ad.stop();
    }

    /**
     * One listener serves both fields; the switch maps each field id to its surrounding row.
     */
    @Event(type = View.OnFocusChangeListener.class,
            value = {R.id.user_name, R.id.user_pwd}
    )
    private void doOnEditTextFocusChangeEvent(View editText, boolean hasFocus) {
        try {
            int id = editText.getId();
            ViewGroup lineView = null;
            switch (id) {
                case R.id.user_name:
                    lineView = userNameLine;
                    break;
                case R.id.user_pwd:
                    lineView = userPwdLine;
                    break;
            }
            // hasFocus true marks the row selected and false clears it, so exactly the focused row
            // is highlighted.
            lineView.setSelected(hasFocus);
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".doOnEditTextFocusChangeEvent", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
    }
}
