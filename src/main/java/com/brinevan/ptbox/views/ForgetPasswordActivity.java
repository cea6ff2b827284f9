/*
 * Resets a user's password through a phone number and an SMS verification code. Tapping the code
 * button validates the phone, sends a VerifyCodeSmsReqBean through execProcess and starts a
 * MyTimer countdown, which re-posts itself on the shared handler once a second and keeps the
 * button disabled. The VerifyCodeResultEvent handler either cancels that countdown or sets
 * canSubmit. The action bar item runs doSubmit, which needs canSubmit and valid fields before it
 * sends a ForgetPwdReqBean. ForgetPwdResultEvent then reports the outcome, and its success dialog
 * closes the page.
 */
package com.brinevan.ptbox.views;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.requestBeans.ForgetPwdReqBean;
import com.brinevan.ptbox.beans.requestBeans.VerifyCodeSmsReqBean;
import com.brinevan.ptbox.beans.responseBeans.VerifyCodeSmsResBean;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.events.ForgetPwdResultEvent;
import com.brinevan.ptbox.events.VerifyCodeResultEvent;
import com.brinevan.ptbox.events.base.EventBusUtil;
import com.brinevan.ptbox.process.ForgetPwdProcess;
import com.brinevan.ptbox.process.VerifyCodeProcess;
import com.brinevan.ptbox.views.base.BaseActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    private EditText phoneNumberEt;
    @ViewInject(R.id.get_verify_code_btn)
    private Button getVerifyCodeBtn;
    @ViewInject(R.id.img_phone_number_indicator)
    private ImageView phoneNumberIndicator;
    @ViewInject(R.id.et_verify_code)
    private EditText verifyCodeEt;
    @ViewInject(R.id.et_user_pwd)
    private EditText userPwdEt;
    @ViewInject(R.id.img_user_pwd_indicator)
    private ImageView userPwdIndicator;
    @ViewInject(R.id.et_user_pwd_sec)
    private EditText userPwdSecEt;
    @ViewInject(R.id.img_user_pwd_sec_indicator)
    private ImageView userPwdSecIndicator;
    /**
     * Created without a Looper argument, so it posts to the thread that builds the activity;
     * MyTimer, cancelMyTimer and onDestroy all share it.
     */
    private Handler handler = new Handler();
    /**
     * The countdown most recently started by onGetVerifyCodeClick, kept so that it can be removed
     * from the handler.
     */
    private MyTimer myTimer = null;
    /**
     * Becomes true only after the server confirms the SMS was sent; doSubmit refuses to send the
     * reset request until then.
     */
    private boolean canSubmit = false;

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
        setActionBarTitle(R.string.forget_title);
        // Each field's tag holds its indicator image, which showRowIndicator and the focus handler
        // read back with getTag. The verify code field gets no tag, so its lookup returns null and
        // only its row's selected state changes.
        phoneNumberEt.setTag(phoneNumberIndicator);
        userPwdEt.setTag(userPwdIndicator);
        userPwdSecEt.setTag(userPwdSecIndicator);
    }

    /**
     * 取验证码
     */
    public void onEventMainThread(VerifyCodeResultEvent event) {
        try {
            if (EventBusUtil.isResponseToMe(this, event)) {
                // A negative errorCode or missing data counts as failure; cancelling the countdown
                // at once lets the user ask for a new code without waiting out the 60 seconds.
                if (event.errorCode < 0 || event.data == null) {
                    cancelMyTimer();
                    showAlertDialog(AlertDialogType.Warning, R.string.get_verify_code_failed);
                    LogUtil.w(String.format("%s,%s", getString(R.string.get_verify_code_failed), event.msg));
                } else {
                    VerifyCodeSmsResBean verifyCodeSmsResBean = (VerifyCodeSmsResBean) event.data;
                    // r false means the server refused to send the code, and e holds the message
                    // shown to the user.
                    if (!verifyCodeSmsResBean.r) {
                        cancelMyTimer();
                        showAlertDialog(AlertDialogType.Warning, verifyCodeSmsResBean.e);
                        LogUtil.w(String.format("%s,%s", getString(R.string.get_verify_code_failed), event.msg));
                    } else {
                        canSubmit = true;
                        // A LinkedHashMap keeps the dialog buttons in insertion order; here the
                        // only entry is the confirm text with a listener that just dismisses the
                        // dialog.
                        HashMap<String, View.OnClickListener> onClickListener = new LinkedHashMap<>();
                        onClickListener.put(getString(R.string.common_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissAlertDialog();
                            }
                        });
                        showAlertDialog(AlertDialogType.Normal, R.string.sent_verify_code_msg, onClickListener);
                    }
                }
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onEventMainThread", throwable);
        }
    }

    public void onEventMainThread(ForgetPwdResultEvent event) {
        try {
            if (EventBusUtil.isResponseToMe(this, event)) {
                // On failure the server's own message is shown. On success, confirming the dialog
                // finishes the activity.
                if (event.errorCode < 0) {
                    showAlertDialog(AlertDialogType.Warning, event.msg);
                    LogUtil.w(String.format("%s,%s", getString(R.string.reset_user_pwd_failed), event.msg));
                } else {
                    HashMap<String, View.OnClickListener> onClickListener = new LinkedHashMap<>();
                    onClickListener.put(getString(R.string.common_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    showAlertDialog(AlertDialogType.Normal, R.string.reset_user_pwd_success, onClickListener);
                }
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onEventMainThread", throwable);
        }
    }

    /**
     * Picks a rule by the field's id, runs it on the current text and marks the row through
     * showRowIndicator with the inverse of the result. An id not listed returns false. Example: a
     * new password of "abc" has length 3, so checkUserPwd fails, the method returns false and the
     * row is marked.
     */
    private boolean checkInputContent(EditText editText) {
        boolean result = false;

        int id = editText.getId();
        String s = editText.getText().toString();
        switch (id) {
            case R.id.et_phone:
                result = checkPhoneNumber(s);
                showRowIndicator(editText, !result);
                break;

            case R.id.et_verify_code:
                result = checkVerifyCode(s);
                showRowIndicator(editText, !result);
                break;

            case R.id.et_user_pwd:
                result = checkUserPwd(s);
                showRowIndicator(editText, !result);
                // When the first password is valid and the confirm field already has text, the
                // confirm row is checked again, so its mark follows edits to the first field; that
                // second result does not change the return value.
                if (result && !isEditViewStrNull(userPwdSecEt)) {
                    boolean secondComfirResult = checkUserPwd(userPwdSecEt.getText().toString(), s);
                    showRowIndicator(userPwdSecEt, !secondComfirResult);
                }
                break;

            case R.id.et_user_pwd_sec:
                // The confirm field must pass the same length rule and also equal the first
                // password; "abcd" against "abce" passes the length rule but fails the equality
                // check.
                result = checkUserPwd(s);
                if (result) {

                    result = checkUserPwd(userPwdEt.getText().toString(), s);
                }
                showRowIndicator(editText, !result);
                break;
        }

        return result;
    }

    /**
     * Only a minimum length of 4 characters is enforced; there is no upper limit or character
     * rule.
     */
    private boolean checkUserPwd(String pwd) {
        return pwd.length() >= 4;
    }

    private boolean checkUserPwd(String pwd, String pwdSec) {
        return pwd.equals(pwdSec);
    }

    /**
     * Only the length is checked, exactly 11 characters; the characters themselves are not
     * examined.
     */
    private boolean checkPhoneNumber(String s) {
        return s.length() == 11;
    }

    /**
     * A code passes when it has exactly 6 characters.
     */
    private boolean checkVerifyCode(String s) {
        return s.length() == 6;
    }

    /**
     * The error flag is carried by the parent row's selected state. A tagged indicator is set
     * visible whichever way the check went.
     */
    private void showRowIndicator(EditText editText, boolean show) {
        ViewGroup parentView = (ViewGroup) editText.getParent();
        View rowIndicatorImg = (View) editText.getTag();
        if (rowIndicatorImg != null) {
            rowIndicatorImg.setVisibility(View.VISIBLE);
        }

        // The cast in this method assumes each field sits directly inside a ViewGroup.
        parentView.setSelected(show);
    }

    /**
     * Blur validation covers only the phone and both password fields; the verify code is checked
     * only in doSubmit.
     */
    @Event(
            type = View.OnFocusChangeListener.class,
            value = {R.id.et_phone, R.id.et_user_pwd, R.id.et_user_pwd_sec})
    private void doOnEditTextFocusChangeEvent(View editText, boolean hasFocus) {
        try {
            EditText editTextView = (EditText) editText;
            int showRowIndicatorStatus = View.GONE;
            // Focus gained hides the indicator; focus lost shows it only when the field has text.
            // The check that follows on blur then calls showRowIndicator for the field.
            if (hasFocus) {
                showRowIndicatorStatus = View.GONE;
            } else {
                if (!TextUtils.isEmpty(editTextView.getText())) {
                    showRowIndicatorStatus = View.VISIBLE;
                }
            }
            View rowIndicatorImg = (View) editText.getTag();
            if (rowIndicatorImg != null) {
                rowIndicatorImg.setVisibility(showRowIndicatorStatus);
            }

            if (!hasFocus) {
                checkInputContent(editTextView);
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".doOnEditTextFocusChangeEvent", throwable);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The first item of this menu is forced into the action bar and acts as the submit
            // button.
            getMenuInflater().inflate(R.menu.page_change_pwd_menu, menu);
            MenuItem menuItem = menu.getItem(0);
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        doSubmit();
                    } catch (Throwable throwable) {
                        showAlertDialog(AlertDialogType.Warning, R.string.common_process_failed);
                        LogUtil.e(getClass().getSimpleName() + ".onCreateOptionsMenu.onMenuItemClick", throwable);
                    }

                    // Returning false lets the framework's normal menu handling continue after
                    // doSubmit.
                    return false;
                }
            });
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onCreateOptionsMenu", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private boolean isEditViewStrNull(EditText editText) {
        String userPwd = editText.getText().toString();
        return CommonUtil.isEmpty(userPwd);
    }

    /**
     * Runs the checks in a fixed order and reports only the first one that fails: phone, then
     * whether a code was received, then the code, an empty new password, password length, and the
     * confirm match.
     */
    private void doSubmit() {
        // Clearing focus and closing the keyboard first keeps a pending blur check from running
        // alongside the checks below.
        clearFocus();
        CommonUtil.closeSoftKeyboard(this);

        boolean checkResult =checkInputContent(phoneNumberEt);
        if (!checkResult) {
            showAlertDialog(AlertDialogType.Warning, R.string.user_phone_number_input_wrong_msg);
        } else if (!canSubmit) {
            showAlertDialog(AlertDialogType.Warning, R.string.get_verify_code_first);
        } else {
            checkResult = checkInputContent(verifyCodeEt);
            if (!checkResult) {
                showAlertDialog(AlertDialogType.Warning, R.string.verify_code_input_wrong_msg);
            } else if (isEditViewStrNull(userPwdEt)) {
                // An empty new password gets its own prompt before the length rule would reject
                // it.
                showAlertDialog(AlertDialogType.Warning, R.string.please_input_new_pwd);
            }else if (!checkInputContent(userPwdEt)) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_pwd_input_wrong_msg);
            } else if (!checkInputContent(userPwdSecEt)) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_pwd_sec_input_wrong_msg);
            } else {

                // Only phone, code and new password are sent; the confirm field is used only for
                // the local match check.
                ForgetPwdReqBean forgetPwdReqBean = new ForgetPwdReqBean();
                forgetPwdReqBean.phoneNumber = phoneNumberEt.getText().toString();
                forgetPwdReqBean.verifyCode = verifyCodeEt.getText().toString();
                forgetPwdReqBean.newPwd = userPwdEt.getText().toString();
                execProcess(ForgetPwdProcess.class, forgetPwdReqBean);
                showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
            }
        }
    }

    /**
     * 取验证码
     */
    @Event(R.id.get_verify_code_btn)
    private void onGetVerifyCodeClick(View view) {
        try {
            // The phone is validated before any request. The countdown starts straight away,
            // without waiting for the server's reply.
            boolean checkResult = checkInputContent(phoneNumberEt);
            if (!checkResult) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_phone_number_input_wrong_msg);
            } else {
                VerifyCodeSmsReqBean verifyCodeSmsReqBean = new VerifyCodeSmsReqBean();
                verifyCodeSmsReqBean.phoneNumber = phoneNumberEt.getText().toString();

                execProcess(VerifyCodeProcess.class, verifyCodeSmsReqBean);

                myTimer = new MyTimer();
                // The first tick runs soon after the post, so the button shows 59 seconds almost
                // immediately.
                handler.post(myTimer);
                CommonUtil.closeSoftKeyboard(this);
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onGetVerifyCodeClick", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
    }

    /**
     * Removes the pending tick, then restores the button's label and enabled state so a new code
     * can be requested.
     */
    private void cancelMyTimer() {
        try {
            handler.removeCallbacks(myTimer);
            getVerifyCodeBtn.setEnabled(true);
            getVerifyCodeBtn.setText(R.string.get_verify_code);
        } catch (Throwable throwable) {
            LogUtil.e("ForgetPasswordActivity.cancelMyTimer", throwable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removing the pending tick stops the countdown from updating the button after the
            // activity is gone.
            handler.removeCallbacks(myTimer);
        } catch (Throwable throwable) {
            LogUtil.e("ForgetPasswordActivity.onDestroy", throwable);
        }
    }

    /**
     * 验证码倒计时
     */
    private class MyTimer implements Runnable {

        /**
         * The count is decreased before it is shown. The first tick shows 59, and one tick a
         * second brings it to 1; the next tick reaches 0, restores the button and stops
         * re-posting, about 59 seconds after the click.
         */
        int count = 60;

        @Override
        public void run() {
            try {
                count--;
                if (count <= 0) {
                    getVerifyCodeBtn.setText(R.string.get_verify_code);
                    getVerifyCodeBtn.setEnabled(true);

                    // getDimension returns pixels, hence COMPLEX_UNIT_PX. The label switches
                    // between a normal text size and a separate countdown size.
                    getVerifyCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.get_verify_code_second_text_size_normal));
                } else {
                    getVerifyCodeBtn.setText(getString(R.string.get_verify_again_after_some_sec, String.valueOf(count)));
                    getVerifyCodeBtn.setEnabled(false);

                    getVerifyCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.get_verify_code_second_text_size));
                    handler.postDelayed(this, 1000);
                }
            } catch (Throwable throwable) {
                LogUtil.e(getClass().getSimpleName() + ".MyTimer.run", throwable);
            }
        }
    }
}
