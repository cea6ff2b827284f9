/*
 * Collects registration data (user name, password twice, phone number, SMS code) plus car
 * information returned by CarInfoActivity, and submits it all through RegisterProcess. Each field
 * is validated when it loses focus and again on submit by checkInputContent, which marks the
 * invalid field's parent row as selected. Requesting an SMS code starts RegisterVerifyCodeProcess
 * and a MyTimer countdown that keeps the button disabled. A successful code response sets
 * canSubmit, and doSubmit refuses to proceed without it. Leaving the page by Back or by a
 * non-submit menu item goes through a confirmation dialog.
 */
package com.brinevan.ptbox.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.requestBeans.CarSaveReqBean;
import com.brinevan.ptbox.beans.requestBeans.RegisterReqBean;
import com.brinevan.ptbox.beans.requestBeans.RegisterVerifyCodeSmsReqBean;
import com.brinevan.ptbox.beans.responseBeans.RegisterVerifyCodeSmsResBean;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.events.RegisterResultEvent;
import com.brinevan.ptbox.events.RegisterVerifyCodeResultEvent;
import com.brinevan.ptbox.events.base.EventBusUtil;
import com.brinevan.ptbox.pojo.CarCacheData;
import com.brinevan.ptbox.process.RegisterProcess;
import com.brinevan.ptbox.process.RegisterVerifyCodeProcess;
import com.brinevan.ptbox.views.base.BaseActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.register_tips)
    private TextView registerTips;

    @ViewInject(R.id.user_name)
    private EditText userNameEdit;
    @ViewInject(R.id.user_name_indicator)
    private ImageView userNameIndicator;
    @ViewInject(R.id.user_pwd)
    private EditText userPwdEdit;
    @ViewInject(R.id.user_pwd_indicator)
    private ImageView userPwdIndicator;
    @ViewInject(R.id.user_pwd_sec)
    private EditText userPwdSecEdit;
    @ViewInject(R.id.user_pwd_sec_indicator)
    private ImageView userPwdSecIndicator;
    @ViewInject(R.id.phone_no)
    private EditText phoneNoEdit;
    @ViewInject(R.id.phone_no_indicator)
    private ImageView phoneNoIndicator;
    @ViewInject(R.id.input_verify_code)
    private EditText inputVerifyCodeEdit;
    @ViewInject(R.id.input_verify_code_indicator)
    private ImageView inputVerifyCodeIndicator;
    @ViewInject(R.id.get_verify_code_btn)
    private Button getVerifyCodeBtn;

    /**
     * Set together only by a RESULT_OK return from CarInfoActivity; doSubmit requires both
     * non-null and copies the car fields from carInfoBean.
     */
    private CarSaveReqBean carInfoBean = null;
    private CarCacheData carCacheData = null;
    /**
     * The countdown currently posted on handler; cancelMyTimer removes callbacks for this
     * instance, and each verify-code click replaces it.
     */
    private MyTimer myTimer = null;
    /**
     * Becomes true only after a verify-code response whose r flag is true; nothing in this class
     * sets it back to false.
     */
    private boolean canSubmit = false;
    /**
     * Created when the activity is constructed on the main thread, so MyTimer runs there and may
     * update the button directly.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            init();

            // The guide layout is shown only after init has succeeded, because an init failure
            // jumps to the catch.
            showGuide(R.layout.activity_register_guide);
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onCreate", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops the countdown so MyTimer does not keep posting itself and touching views after
            // the page is destroyed.
            cancelMyTimer();
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onDestroy", throwable);
        }
    }

    private void init() {
        setActionBarTitle(R.string.register_activity_title);

        // Each field carries its indicator image as its tag; doOnEditTextFocusChangeEvent and
        // showLineIndicator read it back, which is why there is no id-to-indicator lookup.
        userNameEdit.setTag(userNameIndicator);
        userPwdEdit.setTag(userPwdIndicator);
        userPwdSecEdit.setTag(userPwdSecIndicator);
        phoneNoEdit.setTag(phoneNoIndicator);
    }

    /**
     * On gaining focus the indicator is hidden; on losing it, the indicator is shown for non-empty
     * text and the field is validated, which re-marks its row.
     */
    @Event(type = View.OnFocusChangeListener.class,
            value = {R.id.user_name, R.id.user_pwd, R.id.user_pwd_sec, R.id.phone_no}
    )
    private void doOnEditTextFocusChangeEvent(View editText, boolean hasFocus) {
        try {
            EditText editTextView = (EditText) editText;
            int indicatorVisible = View.GONE;
            if ( hasFocus ) {
                indicatorVisible = View.GONE;
            } else {
                if ( !TextUtils.isEmpty(editTextView.getText()) ) {
                    indicatorVisible = View.VISIBLE;
                }
            }
            View indicator = (View) editText.getTag();
            if ( indicator != null ) {
                indicator.setVisibility(indicatorVisible);
            }

            // Validation runs only on focus loss, so a field is never flagged while the user is
            // still typing in it.
            if ( !hasFocus ) {
                checkInputContent(editTextView);
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".doOnEditTextFocusChangeEvent", throwable);
        }
    }

    @Event(R.id.get_verify_code_btn)
    private void doOnGetVerifyCodeBtnClick(View getCodeBtn) {
        try {
            // The phone number must be exactly 11 characters before a code can be requested;
            // checkInputContent also marks the row on failure.
            if ( !checkInputContent(phoneNoEdit) ) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_phone_number_input_wrong_msg);
            } else {
                RegisterVerifyCodeSmsReqBean registerVerifyCodeSmsReqBean = new RegisterVerifyCodeSmsReqBean();
                registerVerifyCodeSmsReqBean.phoneNumber = phoneNoEdit.getText().toString();
                execProcess(RegisterVerifyCodeProcess.class, registerVerifyCodeSmsReqBean);
                // The countdown starts as soon as the request is sent, not when it succeeds; the
                // result handler cancels it on failure.
                myTimer = new MyTimer();
                handler.post(myTimer);
                CommonUtil.closeSoftKeyboard(this);
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".doOnGetVerifyCodeBtnClick", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
    }

    /**
     * Countdown for re-enabling the code button. The first run comes right after handler.post and
     * drops count from 60 to 59, showing 59; each later run, one second apart, lowers it by one.
     * The run that reaches 0 restores the normal text and size and does not reschedule, so the
     * button stays disabled for about 59 seconds.
     */
    private class MyTimer implements Runnable {
        int count = 60;

        MyTimer() {}
        @Override
        public void run() {
            try {
                --count;
                if ( count <= 0 ) {
                    getVerifyCodeBtn.setText(R.string.get_verify_code);
                    getVerifyCodeBtn.setEnabled(true);
                    getVerifyCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.get_verify_code_second_text_size_normal));
                } else {
                    getVerifyCodeBtn.setText(getString(R.string.get_verify_again_after_some_sec,
                            String.valueOf(count)));
                    getVerifyCodeBtn.setEnabled(false);
                    getVerifyCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.get_verify_code_second_text_size));
                    handler.postDelayed(this, 1000);
                }
            } catch (Throwable throwable) {
                LogUtil.e(getClass().getSimpleName() + ".MyTimer.run", throwable);
            }
        }
    }
    /**
     * Resets the button to its enabled starting state whatever the countdown had reached, so the
     * user can ask for a new code at once after a failure.
     */
    private void cancelMyTimer() {
        try {
            handler.removeCallbacks(myTimer);
            getVerifyCodeBtn.setEnabled(true);
            getVerifyCodeBtn.setText(R.string.get_verify_code);
            getVerifyCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.get_verify_code_second_text_size_normal));
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".cancelMyTimer", throwable);
        }
    }

    /**
     * Any car data already returned is sent back as extras keyed by simple class name, the same
     * keys onActivityResult reads.
     */
    @Event(R.id.car_container)
    private void doAddCarClick(View addLine) {
        try {
            // jump to car info page
            Intent it = new Intent(this, CarInfoActivity.class);
            if ( null != carInfoBean ) {
                it.putExtra(CarSaveReqBean.class.getSimpleName(), carInfoBean);
            }
            if (carCacheData != null ) {
                it.putExtra(CarCacheData.class.getSimpleName(), carCacheData);
            }
            // Request code 0 is the value onActivityResult checks for.
            startActivityForResult(it, 0);
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".doAddCarClick", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled car page leaves the stored car data and the tip text unchanged.
        if ( requestCode == 0 && resultCode == RESULT_OK ) {
            try {
                carInfoBean = (CarSaveReqBean) data.getSerializableExtra(CarSaveReqBean.class.getSimpleName());
                carCacheData = (CarCacheData)data.getSerializableExtra(CarCacheData.class.getSimpleName());
                registerTips.setText(R.string.add_car_ok_tip_msg);
                // From API 23 the getColor overload with a theme argument is used; older devices
                // fall back to the single-argument form.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    registerTips.setTextColor(getResources().getColor(R.color.normal_text_color, null));
                } else {
                    registerTips.setTextColor(getResources().getColor(R.color.normal_text_color));
                }
            } catch (Throwable throwable) {
                LogUtil.e(getClass().getSimpleName() + ".onActivityResult", throwable);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.page_action_menu, menu);
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onCreateOptionsMenu", throwable);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the add_report item submits; every other item, including the home/up button,
            // asks whether to abandon registration. Returning true marks the selection as handled
            // in both cases.
            if ( item.getItemId() == R.id.add_report ) {
                doSubmit();
            } else {
                showExitPageAlert();
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onOptionsItemSelected", throwable);
        }
        return true;
    }

    /**
     * Reads the field's current text and reports whether CommonUtil.isEmpty treats it as empty.
     */
    private boolean isEditViewStrNull(EditText editText) {
        String content = editText.getText().toString();
        return CommonUtil.isEmpty(content);
    }
    /**
     * Checks run in a fixed order and only the first failure is reported: car data, name, password
     * present, password length, confirmation match, phone number, code requested successfully,
     * code length.
     */
    private void doSubmit() {
        clearFocus();

        CommonUtil.closeSoftKeyboard(this);

        // Car information is required before any text field is looked at.
        if ( (carInfoBean == null || carCacheData == null) ) {
            showAlertDialog(AlertDialogType.Warning, R.string.add_car_info_first_notify);
        } else {
            // check user name input
            boolean checkResult = checkInputContent(userNameEdit);
            if ( !checkResult ) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_name_input_wrong_msg);
            } else if ( isEditViewStrNull(userPwdEdit) ) {
                showAlertDialog(AlertDialogType.Warning, R.string.please_input_pwd);
            } else if ( !checkInputContent(userPwdEdit) ) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_pwd_input_wrong_msg);
            } else if ( !checkInputContent(userPwdSecEdit) ) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_pwd_sec_input_wrong_msg);
            } else if ( !checkInputContent(phoneNoEdit) ) {
                showAlertDialog(AlertDialogType.Warning, R.string.user_phone_number_input_wrong_msg);
            } else if ( !canSubmit ) {
                showAlertDialog(AlertDialogType.Warning, R.string.get_verify_code_first);
            } else if ( !checkInputContent(inputVerifyCodeEdit) ) {
                showAlertDialog(AlertDialogType.Warning, R.string.verify_code_input_wrong_msg);
            } else {
                // do submit
                RegisterReqBean registerReqBean = new RegisterReqBean();
                registerReqBean.user = userNameEdit.getText().toString();
                registerReqBean.pwd = userPwdEdit.getText().toString();
                registerReqBean.mno = phoneNoEdit.getText().toString();
                registerReqBean.sms = inputVerifyCodeEdit.getText().toString();
                // All car fields come from the bean returned by CarInfoActivity; carCacheData is
                // only checked for presence, not copied.
                registerReqBean.no = carInfoBean.no;
                registerReqBean.sn = carInfoBean.sn;
                registerReqBean.type = carInfoBean.type;
                registerReqBean.year = carInfoBean.year;
                registerReqBean.otype = carInfoBean.otype;
                registerReqBean.vehicleImage = carInfoBean.VehicleImage;
                registerReqBean.runCredImage = carInfoBean.RunCredImage;

                execProcess(RegisterProcess.class, registerReqBean);
                // The wait dialog is shown after the process is launched; the RegisterResultEvent
                // handler later replaces it with the outcome dialog.
                showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
            }
        }
    }

    /**
     * Dispatches on the field's view id to the matching rule and marks the field's row with the
     * result. Any other id falls through and returns false.
     */
    private boolean checkInputContent(EditText editText) {
        int viewId = editText.getId();
        String content = editText.getText().toString();
        boolean checkResult = false;

        switch ( viewId ) {
            case R.id.user_name:
                checkResult = checkUserName(content);
                showLineIndicator(editText, !checkResult);
                break;
            case R.id.user_pwd:
                checkResult = checkUserPwd(content);
                showLineIndicator(editText, !checkResult);

                // Changing the main password also re-checks a non-empty confirmation, so a
                // confirmation that no longer matches is flagged at once.
                if ( checkResult ) {
                    // 再判断一下输入框内的内容是否为空，如果为空，无需比较。
                    if ( !isEditViewStrNull(userPwdSecEdit)) {
                        boolean secondComfirResult = checkUserPwd(userPwdSecEdit.getText().toString(), content);
                        showLineIndicator(userPwdSecEdit, !secondComfirResult);
                    }
                }
                break;
            // The confirmation must itself pass the length rule and equal the main password: with
            // "abcd" and "abce" the length check passes and the equality check fails.
            case R.id.user_pwd_sec:
                checkResult = checkUserPwd(content);
                if ( checkResult ) {
                    checkResult = checkUserPwd(userPwdEdit.getText().toString(), content);
                }
                showLineIndicator(editText, !checkResult);
                break;
            case R.id.phone_no:
                checkResult = checkPhoneNumber(content);
                showLineIndicator(editText, !checkResult);
                break;
            case R.id.input_verify_code:
                checkResult = checkVerifyCode(content);
                showLineIndicator(editText, !checkResult);
                break;
        }
        return checkResult;
    }

    /**
     * At least 4 characters; no upper limit or character rule is applied.
     */
    private boolean checkUserName(String content) {
        return content.length() >= 4;
    }

    private boolean checkUserPwd(String pwd) {
        return pwd.length() >= 4;
    }

    /**
     * Case-sensitive exact comparison of the two entries.
     */
    private boolean checkUserPwd(String pwd, String pwdSec) {
        return pwd.equals(pwdSec);
    }

    /**
     * Only the length is checked, exactly 11 characters, so any 11 characters pass.
     */
    private boolean checkPhoneNumber(String content) {
        return content.length() == 11;
    }

    /**
     * Exactly 6 characters, again without checking what they are.
     */
    private boolean checkVerifyCode(String content) {
        return content.length() == 6;
    }

    /**
     * flg true means the content is invalid; it sets the parent row's selected state, so the
     * parent must be a ViewGroup.
     */
    private void showLineIndicator(EditText editText, boolean flg) {
        ViewGroup parentView = (ViewGroup) editText.getParent();
        View indicator = (View)editText.getTag();
        // An empty field keeps its indicator hidden.
        if ( indicator != null && !TextUtils.isEmpty(editText.getText()) ) {
            indicator.setVisibility(View.VISIBLE);
        }
        parentView.setSelected(flg);
    }

    /**
     * Reports failure either as a negative errorCode or missing data, or as a response bean with r
     * false; both cancel the countdown. Only the remaining case enables submission.
     */
    public void onEventMainThread(RegisterVerifyCodeResultEvent event) {
        try {
            if ( EventBusUtil.isResponseToMe(this, event) ) {
                if ( event.errorCode < 0 || event.data == null ) {
                    cancelMyTimer();
                    showAlertDialog(AlertDialogType.Warning, R.string.get_verify_code_failed);
                    LogUtil.w(String.format("%s,%s", getString(R.string.get_verify_code_failed), event.msg));
                } else {
                    RegisterVerifyCodeSmsResBean registerVerifyCodeSmsResBean = (RegisterVerifyCodeSmsResBean)event.data;
                    if ( !registerVerifyCodeSmsResBean.r ) {
                        cancelMyTimer();
                        // For this case the dialog shows the bean's own e text rather than a fixed
                        // string.
                        showAlertDialog(AlertDialogType.Warning, registerVerifyCodeSmsResBean.e);
                        LogUtil.w(String.format("%s,%s", getString(R.string.get_verify_code_failed), event.msg));
                    } else {
                        canSubmit = true;
                        // A LinkedHashMap keeps the buttons in insertion order; the single confirm
                        // button just closes the dialog.
                        HashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
                        map.put(getString(R.string.common_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissAlertDialog();
                            }
                        });
                        showAlertDialog(AlertDialogType.Normal, R.string.sent_verify_code_msg, map);
                    }
                }
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onEventMainThread", throwable);
        }
    }

    /**
     * On success, the dialog's login-now button closes this page; failures show event.msg and
     * leave the form filled for another try.
     */
    public void onEventMainThread(RegisterResultEvent event) {
        try {
            if ( EventBusUtil.isResponseToMe(this, event) ) {
                if ( event.errorCode < 0 ) {
                    showAlertDialog(AlertDialogType.Warning, event.msg);
                    LogUtil.w(String.format("%s,%s", getString(R.string.register_failed), event.msg));
                } else {
                    HashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
                    map.put(getString(R.string.login_now), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    showAlertDialog(AlertDialogType.Success, R.string.register_success, map);
                }
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onEventMainThread", throwable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        try {
            // Only the Back key-down is consumed and turned into the exit prompt; every other key
            // returns false without being passed to super.
            if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
                showExitPageAlert();
                handled = true;
            }
        } catch (Throwable throwable) {
            LogUtil.e(getClass().getSimpleName() + ".onKeyUp", throwable);
        }
        return handled;
    }

    /**
     * Confirm finishes the page and discards everything entered; cancel only closes the dialog.
     * Insertion order puts confirm before cancel.
     */
    private void showExitPageAlert() {
        HashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
        map.put(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        map.put(getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
            }
        });
        showAlertDialog(AlertDialogType.Warning, R.string.exit_for_giveup_register, map);
    }
}
