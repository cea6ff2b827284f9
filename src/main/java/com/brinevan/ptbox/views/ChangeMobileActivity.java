/*
 * Lets the logged-in user move their account to a new mobile number using two sends of the same
 * request. Tapping the code button checks that the number has 11 characters and sends a
 * RebindMobileReqBean through execProcess. It also starts a countdown on the button, and a
 * positive VerifyCodeResultEvent then sets canSubmit. The submit menu item sends the request
 * again, this time with the typed code, and a successful RebindMobileResultEvent closes the page.
 * The handler and myTimer are shared by the countdown, its early cancel in cancelMyTimer and
 * onDestroy, which removes any pending tick.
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
import com.brinevan.ptbox.beans.requestBeans.RebindMobileReqBean;
import com.brinevan.ptbox.beans.responseBeans.RebindMobileResBean;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.dao.LoginInfoDao;
import com.brinevan.ptbox.events.RebindMobileResultEvent;
import com.brinevan.ptbox.events.VerifyCodeResultEvent;
import com.brinevan.ptbox.events.base.EventBusUtil;
import com.brinevan.ptbox.pojo.LoginInfo;
import com.brinevan.ptbox.process.RebindMobileProcess;
import com.brinevan.ptbox.views.base.BaseActivity;

import java.util.LinkedHashMap;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_mobile)
public class ChangeMobileActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    private EditText phoneNumberEt;
    @ViewInject(R.id.get_verify_code_btn)
    private Button getVerifyCodeBtn;
    @ViewInject(R.id.et_verify_code)
    private EditText verifyCodeEt;
    @ViewInject(R.id.img_phone_number_indicator)
    private ImageView phoneNumberIndicator;
    /**
     * canSubmit becomes true only when a code request is answered with r set. doSubmit refuses to
     * send until then, and nothing in this class sets it back to false.
     */
    @ViewInject(R.id.img_verify_code_indicator)
    private boolean canSubmit = false;

    /**
     * The handler is created while the activity is being built on the main thread, so countdown
     * ticks posted to it can change the button directly.
     */
    private Handler handler = new Handler();
    /**
     * Holds the countdown most recently started and stays null until the code button is first
     * pressed. onDestroy and cancelMyTimer remove its queued tick.
     */
    private MyTimer myTimer = null;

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
        setActionBarTitle(R.string.change_mobile_action_title);

        // The tag is how showRowIndicator and the focus handler find a field's indicator. The code
        // field gets no tag, so its row never shows one.
        phoneNumberEt.setTag(phoneNumberIndicator);
    }

    /**
     * Handles the answer to a code request. A non-negative errorCode with data whose r is true
     * unlocks submit and confirms that the code was sent. An r of false shows the server's e text,
     * and a negative errorCode or missing data shows event.msg. Both failure paths stop the
     * countdown so the user can ask again at once.
     */
    public void onEventMainThread(VerifyCodeResultEvent event) {
        try {
            if (EventBusUtil.isResponseToMe(this, event)) {
                if (event.errorCode >= 0 && event.data != null) {
                    // The cast expects this event's data to be a RebindMobileResBean. Any other
                    // type throws and lands in the outer catch, which only logs.
                    RebindMobileResBean resBean = (RebindMobileResBean) event.data;
                    if (resBean.r) {
                        canSubmit = true;

                        LinkedHashMap<String, View.OnClickListener> buttons = new LinkedHashMap<String, View.OnClickListener>();
                        buttons.put(getString(R.string.common_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissAlertDialog();
                            }
                        });
                        showAlertDialog(AlertDialogType.Normal, R.string.sent_verify_code_msg, buttons);
                    } else {
                        cancelMyTimer();
                        showAlertDialog(AlertDialogType.Warning, resBean.e);
                        LogUtil.w(String.format("%s,%s", getString(R.string.get_verify_code_failed), event.msg));
                    }
                } else {
                    cancelMyTimer();
                    showAlertDialog(AlertDialogType.Warning, event.msg);
                    LogUtil.w(String.format("%s,%s", getString(R.string.get_verify_code_failed), event.msg));
                }
            }
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".onEventMainThread", ex);
        }
    }

    /**
     * Handles the final rebind reply. A negative errorCode shows event.msg. Any other code shows a
     * success dialog whose confirm button finishes the activity.
     */
    public void onEventMainThread(RebindMobileResultEvent event) {
        try {
            if (EventBusUtil.isResponseToMe(this, event)) {
                if (event.errorCode < 0) {
                    showAlertDialog(AlertDialogType.Warning, event.msg);
                    LogUtil.w(String.format("%s,%s", getString(R.string.reset_user_pwd_failed), event.msg));
                } else {
                    LinkedHashMap<String, View.OnClickListener> buttons = new LinkedHashMap<String, View.OnClickListener>();
                    buttons.put(getString(R.string.common_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    showAlertDialog(AlertDialogType.Normal, R.string.rebind_mobile_success, buttons);
                }
            }
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".onEventMainThread", ex);
        }
    }

    /**
     * Validates one field chosen by its view id, updates that row's state and returns the result.
     * Any other id falls through and returns false without touching the row.
     */
    private boolean checkInputContent(EditText view) {
        boolean checkResult = false;

        int id = view.getId();
        String content = view.getText().toString();
        switch (id) {
            case R.id.et_phone:
                checkResult = checkPhoneNumber(content);
                showRowIndicator(view, !checkResult);
                break;
            case R.id.et_verify_code:
                checkResult = checkVerifyCode(content);
                showRowIndicator(view, !checkResult);
                break;
            default:
                break;
        }

        return checkResult;
    }

    private boolean checkPhoneNumber(String phoneNumber) {
        // Only the length is tested: exactly 11 characters pass and a 10-character entry fails.
        // The characters themselves are not examined.
        return phoneNumber.length()==11;
    }

    private boolean checkVerifyCode(String verifyCode) {
        // Exactly six characters pass.
        return verifyCode.length()==6;
    }

    /**
     * 显示指示器
     */
    private void showRowIndicator(EditText editText, boolean isErr) {
        // The cast needs the field's parent to be a ViewGroup. The parent row's selected state
        // carries the error flag, so a failed check marks the row and a passed one clears it. A
        // tagged indicator is made visible in either case.
        ViewGroup parentView = (ViewGroup) editText.getParent();
        View indicatorView = (View) editText.getTag();
        if (indicatorView != null) {
            indicatorView.setVisibility(View.VISIBLE);
        }
        parentView.setSelected(isErr);
    }

    /**
     * xUtils binds this handler to the phone field only. Gaining focus hides the indicator. Losing
     * focus shows it for non-empty text and then runs the length check on the field just left.
     */
    @Event(type = View.OnFocusChangeListener.class, value = {R.id.et_phone })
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
            LogUtil.e(getClass().getSimpleName() + ".doOnEditTextFocusChangeEvent", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The first item of the inflated menu is used as the submit action and is always
            // placed in the action bar.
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
                        LogUtil.e(getClass().getSimpleName() + ".onCreateOptionsMenu.onMenuItemClick", ex);
                    }
                    // Returning false leaves the click unconsumed, so normal menu handling still
                    // runs after doSubmit.
                    return false;
                }
            });
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".onCreateOptionsMenu", ex);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * doSubmit also calls this with a null view. The same request then goes out carrying the typed
     * code, and no countdown starts.
     */
    @Event(R.id.get_verify_code_btn)
    private void onGetVerifyCodeClick(View view) {
        try {
            if (!checkInputContent(phoneNumberEt))
            {
                showAlertDialog(AlertDialogType.Warning, R.string.user_phone_number_input_wrong_msg);
                return ;
            }
            // The user id comes from the current login record, so without one nothing is sent.
            LoginInfoDao dao = new LoginInfoDao();
            LoginInfo loginInfo = dao.getCurrentLoginInfo();
            if(loginInfo == null) {
                showAlertDialog(AlertDialogType.Warning, R.string.no_current_login_info);
            } else {
                RebindMobileReqBean reqBean = new RebindMobileReqBean();
                reqBean.userId = loginInfo.id;
                reqBean.mno = phoneNumberEt.getText().toString();
                // cno carries whatever is in the code field, which may be empty on a plain code
                // request.
                reqBean.cno = verifyCodeEt.getText().toString();

                execProcess(RebindMobileProcess.class, reqBean);
                if (view != null) {  // 如果是实际按钮
                    // Each real press starts a fresh countdown, and the button stays disabled
                    // while it runs.
                    myTimer = new MyTimer();
                    handler.post(myTimer);
                }
                CommonUtil.closeSoftKeyboard(this);
            }
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".onGetVerifyCodeClick", ex);
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
    }

    private void doSubmit() {
        clearFocus();
        CommonUtil.closeSoftKeyboard(this);

        // The checks run in order: a valid number, an accepted code request, then a non-empty
        // code. The first failure shows its own warning and nothing is sent.
        if (!checkInputContent(phoneNumberEt))
        {
            showAlertDialog(AlertDialogType.Warning, R.string.user_phone_number_input_wrong_msg);
        }
        else if(!canSubmit)
        {
            showAlertDialog(AlertDialogType.Warning, R.string.get_verify_code_first);
        }
        else if(canSubmit && CommonUtil.isEmpty(verifyCodeEt.getText().toString()))
        {
            showAlertDialog(AlertDialogType.Warning, R.string.input_verify_code);
        }
        else {
            // Reuses the code-button path to send the number and code. The null view keeps the
            // countdown from restarting.
            onGetVerifyCodeClick(null);
            showAlertDialog(AlertDialogType.Wait, R.string.common_wait_msg);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Drops any tick still queued, so run() does not reach the button after the activity
            // is destroyed.
            handler.removeCallbacks(myTimer);
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".onDestroy", ex);
        }
    }

    /**
     * Counts down from 60, one tick a second. The first run, posted at once, shows 59 and disables
     * the button, and each later run posts itself again. The run at about 59 s brings count to 0,
     * restores the label, normal text size and enabled state, and posts nothing further.
     */
    private class MyTimer implements Runnable {
        int count = 60;

        @Override
        public void run() {
            try {
                count--;
                if (count <= 0) {
                    getVerifyCodeBtn.setText(R.string.get_verify_code);
                    getVerifyCodeBtn.setEnabled(true);
                    getVerifyCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.get_verify_code_second_text_size_normal));
                } else {
                    getVerifyCodeBtn.setText(getString(R.string.get_verify_again_after_some_sec, String.valueOf(count)));
                    getVerifyCodeBtn.setEnabled(false);
                    getVerifyCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.get_verify_code_second_text_size));

                    handler.postDelayed(this, 1000);
                }
            } catch (Throwable ex) {
                LogUtil.e(getClass().getSimpleName() + ".MyTimer.run", ex);
            }
        }
    }

    /**
     * Stops the countdown early after a failed request, so the user can ask for a code again at
     * once. The text size goes back to normal too.
     */
    private void cancelMyTimer() {
        try {
            // removeCallbacks does nothing when no tick is queued. The button is then reset the
            // same way the final tick resets it.
            handler.removeCallbacks(myTimer);
            getVerifyCodeBtn.setEnabled(true);
            getVerifyCodeBtn.setText(R.string.get_verify_code);
            getVerifyCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.get_verify_code_second_text_size_normal));
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".cancelMyTimer", ex);
        }
    }
}
