/*
 * Lets the logged-in user change their password. Losing focus on the old or new field, and the
 * submit menu item, both run checkInputContent. That check tests length and that the confirmation
 * matches the new entry, and it marks each row through its tagged indicator and the parent's
 * selected state. When every check passes, a ChangePwdReqBean with the current user id goes to
 * execProcess. A successful ChangePwdResultEvent shows a success dialog and, two seconds later,
 * sets SetActivity.RESULT_CHANGEPWD_SUCC as the result and closes.
 */
package com.brinevan.ptbox.views;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.requestBeans.ChangePwdReqBean;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.ChangePwdResultEvent;
import com.brinevan.ptbox.events.base.EventBusUtil;
import com.brinevan.ptbox.pojo.LoginInfo;
import com.brinevan.ptbox.process.ChangePwdProcess;
import com.brinevan.ptbox.views.base.BaseActivity;

import java.util.LinkedHashMap;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity {
    @ViewInject(R.id.tv_old_pwd)
    private EditText oldPwdEt;
    @ViewInject(R.id.tv_new_pwd)
    private EditText newPwdEt;
    @ViewInject(R.id.confirm_pwd)
    private EditText confirmPwdEt;
    @ViewInject(R.id.new_pwd_indicator)
    private ImageView newPwdIndicator;
    @ViewInject(R.id.confirm_pwd_indicator)
    private ImageView confirmPwdIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs inside a guard, so a failure leaves the page open with a warning dialog
        // instead of ending the activity.
        try {
            init();
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".onCreate", ex);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
        }
    }

    private void init() {
        setActionBarTitle(R.string.change_password_title);

        // Only the new and confirm fields get indicators. The old-password field has no tag, so
        // showRowIndicator only changes its row's selected state.
        newPwdEt.setTag(newPwdIndicator);
        confirmPwdEt.setTag(confirmPwdIndicator);
    }

    /**
     * A negative errorCode shows event.msg as a warning. Any other code shows a success dialog
     * with an empty button map and starts the delayed close.
     */
    public void onEventMainThread(ChangePwdResultEvent event) {
        try {
            if (EventBusUtil.isResponseToMe(this, event)) {
                if (event.errorCode < 0) {
                    showAlertDialog(AlertDialogType.Warning, event.msg);
                    LogUtil.w(String.format("%s,%s", getString(R.string.change_pwd_failed), event.msg));
                } else {
                    LinkedHashMap<String, View.OnClickListener> buttons = new LinkedHashMap<String, View.OnClickListener>();
                    showAlertDialog(AlertDialogType.Success, R.string.change_pwd_success, buttons);
                    setDelayJump();
                }
            }
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".onEventMainThread", ex);
        }
    }

    /**
     * 延迟跳转显示提示语句
     */
    private void setDelayJump() {
        // The 2000 ms delay keeps the success dialog on screen before it is dismissed. The result
        // is set before finish so it is delivered when the activity closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAlertDialog();
                setResult(SetActivity.RESULT_CHANGEPWD_SUCC);
                finish();
            }
        }, 2000);
    }

    /**
     * Validates one password field chosen by id and marks its row. A passing new password also
     * rechecks a non-empty confirmation against it, so editing the new field refreshes the confirm
     * row. For the confirm field, length is tested first and then equality with the new field.
     * With a new password of "abcd", a confirmation of "abc" fails on length and "abce" fails on
     * mismatch.
     */
    private boolean checkInputContent(EditText view) {
        boolean checkResult = false;

        int id = view.getId();
        String content = view.getText().toString();
        switch (id) {
            case R.id.tv_old_pwd:
                checkResult = checkUserPwd(content);
                showRowIndicator(view, !checkResult);
                break;
            case R.id.tv_new_pwd:
                checkResult = checkUserPwd(content);
                showRowIndicator(view, !checkResult);

                if (checkResult && !isEditViewStrNull(confirmPwdEt)) {
                    boolean secondComfirResult = checkUserPwd(confirmPwdEt.getText().toString(), content);
                    showRowIndicator(confirmPwdEt, !secondComfirResult);
                }
                break;
            case R.id.confirm_pwd:
                checkResult = checkUserPwd(content);
                if (checkResult) {
                    checkResult = checkUserPwd(newPwdEt.getText().toString(), content);
                }
                showRowIndicator(view, !checkResult);
                break;
            default:
                break;
        }

        return checkResult;
    }

    private boolean checkUserPwd(String pwd) {
        // At least four characters pass, so an empty entry fails.
        return pwd.length() >= 4;
    }

    private boolean checkUserPwd(String pwd1, String pwd2) {
        // This is an exact, case-sensitive match. Both callers pass getText().toString() results,
        // so pwd1 is never null.
        return pwd1.equals(pwd2);
    }

    /**
     * 显示指示器
     */
    private void showRowIndicator(EditText editText, boolean isErr) {
        // The cast needs the field's parent to be a ViewGroup. The parent row's selected state
        // carries the error flag, and the null check covers the untagged old-password field.
        ViewGroup parentView = (ViewGroup) editText.getParent();
        View indicatorView = (View) editText.getTag();
        if (indicatorView != null) {
            indicatorView.setVisibility(View.VISIBLE);
        }
        parentView.setSelected(isErr);
    }

    /**
     * Bound to the old and new fields. The confirm field is checked only through the new field's
     * check and at submit.
     */
    @Event(type = View.OnFocusChangeListener.class, value = {R.id.tv_old_pwd, R.id.tv_new_pwd })
    private void doOnEditTextFocusChangeEvent(View view, boolean hasFocus) {
        try {
            EditText editText = (EditText) view;
            int indicatorViewV = View.GONE;
            if (hasFocus) {
                indicatorViewV = View.GONE;
            } else {
                if (!TextUtils.isEmpty(editText.getText())) {
                    indicatorViewV = View.VISIBLE;
                }
            }

            View indicatorView = (View) view.getTag();
            if (indicatorView != null) {
                indicatorView.setVisibility(indicatorViewV);
            }

            if (!hasFocus) {
                checkInputContent(editText);
            }

        } catch (Throwable ex) {
            LogUtil.e("ChangePasswordActivity.doOnEditTextFocusChangeEvent", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Shares its menu resource with the change-mobile page. The first item is used as the
            // always-shown submit action.
            getMenuInflater().inflate(R.menu.page_change_pwd_menu, menu);

            MenuItem submitItem = menu.getItem(0);
            MenuItemCompat.setShowAsAction(submitItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            submitItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        doSubmit();
                    } catch (Throwable ex) {
                        showAlertDialog(AlertDialogType.Warning, R.string.common_process_failed);
                        LogUtil.e("ChangePasswordActivity.onCreateOptionsMenu.onMenuItemClick", ex);
                    }
                    // Returning false leaves the click unconsumed, so normal menu handling still
                    // runs after doSubmit.
                    return false;
                }
            });
        } catch (Throwable ex) {
            LogUtil.e("ChangePasswordActivity.onCreateOptionsMenu", ex);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * True when the field's text counts as empty by CommonUtil.isEmpty.
     */
    private boolean isEditViewStrNull(EditText view) {
        String strContent = view.getText().toString();
        return CommonUtil.isEmpty(strContent);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own warning:
     * old password entered, old long enough, new entered, new long enough, confirmation matching.
     * Only after all of them pass are the login record and the request reached.
     */
    private void doSubmit() {
        clearFocus();
        CommonUtil.closeSoftKeyboard(this);

        if (isEditViewStrNull(oldPwdEt)) {
            showAlertDialog(AlertDialogType.Warning, R.string.input_old_pwd);
        } else {
            boolean checkResult = checkInputContent(oldPwdEt);
            if (!checkResult) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_pwd_input_wrong_msg);
            } else {
                if (isEditViewStrNull(newPwdEt)) {
                    showAlertDialog(AlertDialogType.Warning, R.string.please_input_new_pwd);
                } else {
                    if (!checkInputContent(newPwdEt)) {
                        showAlertDialog(AlertDialogType.Warning, R.string.user_pwd_input_wrong_msg);
                    } else {
                        if (!checkInputContent(confirmPwdEt)) {
                            showAlertDialog(AlertDialogType.Warning, R.string.user_pwd_sec_input_wrong_msg);
                        } else {
                            // The user id comes from the current login record, so without one
                            // nothing is sent.
                            LoginInfoDao dao = new LoginInfoDao();
                            LoginInfo loginInfo = dao.getCurrentLoginInfo();
                            if(loginInfo == null) {
                                showAlertDialog(AlertDialogType.Warning, R.string.no_current_login_info);
                            } else {
                                ChangePwdReqBean reqBean = new ChangePwdReqBean();
                                reqBean.oldPwd = oldPwdEt.getText().toString();
                                reqBean.newPwd = newPwdEt.getText().toString();
                                reqBean.userId = loginInfo.id;

                                // No wait dialog is shown here. The outcome is handled later in
                                // onEventMainThread.
                                execProcess(ChangePwdProcess.class, reqBean);
                            }
                        }
                    }
                }

            }
        }

    }

}
