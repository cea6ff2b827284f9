/*
 * Base class for the app's screens that ties lifecycle, event bus and dialogs together. onCreate
 * injects xUtils views, registers with EventBus and sets up the action bar. onDestroy unregisters,
 * closes open dialogs and cancels the shared timer. At most one progress dialog and one
 * alert-style dialog exist at a time, because every show method dismisses its predecessor first.
 * Non-cancelable progress dialogs and Wait alerts get a task 20 s later on a lazily created Timer.
 * The checkAndRun helpers turn any Throwable into a warning dialog plus a log entry.
 */
package com.brinevan.ptbox.views.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.base.RequestBean;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.common.utils.DialogTimer;
import com.brinevan.ptbox.events.base.EventBusUtil;
import com.brinevan.ptbox.events.base.RequestEvent;
import com.brinevan.ptbox.process.base.BaseProcess;
import com.brinevan.ptbox.views.GuideActivity;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Timer;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 所有Activity的父类，提供dialog
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The current progress dialog, or null when none is shown. Every progress method checks for
     * null, so they are no-ops without a dialog.
     */
    private MyProgressDialog progressDialog = null;

    /**
     * Holds whichever dialog was shown last by showAlertDialog, the bottom, center or input
     * variants, so closing one through dismissAlertDialog closes any of them.
     */
    private Dialog alertDialog = null;

    /** Runs the 20 s tasks of this screen's dialogs, cancelled when the screen is destroyed */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before subclasses continue their onCreate, so @ContentView layouts and
        // @ViewInject fields are ready when their init code runs.
        x.view().inject(this);
        // EventBus throws when the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Any Throwable from setElevation is swallowed, so action bar setup never aborts
            // onCreate.
            try {
                actionBar.setElevation(0F);
            } catch (Throwable e) {
            }
        }
    }

    protected void setActionBarTitle(String title) {
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected void setActionBarTitle(int titleId){
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Open dialogs are closed and their pending timer tasks dropped.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        dismissAlertDialog();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen. The item still goes to super, whose value
        // is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示Progress dialog
     */
    private void showProgressDialog(String title, String msg,
                                    boolean cancelable, int style,
                                    DialogInterface.OnCancelListener onCancelListener) {
        // Dismissing first keeps only one progress dialog. An empty title or message leaves that
        // part unset.
        dismissProgressDialog();
        progressDialog = new MyProgressDialog(BaseActivity.this);
        if (!CommonUtil.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        progressDialog.setIndeterminate(true);
        if (!CommonUtil.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
        if (onCancelListener != null) {
            progressDialog.setOnCancelListener(onCancelListener);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setProgressStyle(style);
        // A cancelable dialog gets no timer; a non-cancelable one gets a ProgressDialogTimer
        // scheduled 20 s later on the shared timer.
        if (!cancelable) {
            startEnableDismissDialogTimer(progressDialog);
        }
        progressDialog.show();
    }

    /**
     * 显示Progress dialog
     *
     * @param cancelabel    是否能被cancel
     * @param style         dialog的风格（ProgressDialog.STYLE_HORIZONTAL / ProgressDialog.STYLE_SPINNER）
     * @param max           最大值
     */
    protected void showProgressDialog(int titleResource, boolean cancelabel, int style, int max) {
        this.showProgressDialog(titleResource, cancelabel, style, max, null);
    }

    /**
     * 显示Progress dialog
     */
    protected void showProgressDialog(int titleResource, boolean cancelabel, int style, int max, DialogInterface.OnCancelListener onCancelListener) {
        // The message is null, so only the title shows. The maximum is applied after show, guarded
        // in case the dialog was not created.
        this.showProgressDialog(getString(titleResource), null, cancelabel, style, onCancelListener);
        if (progressDialog != null) {
            progressDialog.setMax(max);
        }
    }

    protected void updateProgressIncrement(int diff) {
        if (progressDialog != null) {
            progressDialog.incrementProgressBy(diff);
        }
    }

    /**
     * Turning indeterminate off makes the bar track real progress. For example, max 2048 followed
     * by four increments of 512 reaches 2048.
     */
    protected void updateProgressMax(int fileSize) {
        if (progressDialog != null) {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(fileSize);
        }
    }

    /**
     * 撤销掉progress dialog
     */
    protected void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * 重新设置progress dialog的消息
     */
    protected void updateProgressDialogMsg(int message) {
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(getString(message));
        }
    }

    private void startEnableDismissDialogTimer(ProgressDialog pd) {
        if (pd != null) {
            // The shared timer is created on first use. 20 * 1000 gives a 20000 ms delay.
            if (timer == null) timer = new Timer();
            ProgressDialogTimer task = new ProgressDialogTimer(pd);
            timer.schedule(task, 20 * 1000);
        }
    }

    public enum AlertDialogType {
        Success, Normal, Warning, Wait
    }

    protected void showAlertDialog(AlertDialogType type, String msg) {
        showAlertDialog(type, msg, null);
    }

    protected void showAlertDialog(AlertDialogType type, int msgRsourceId,
                                   Map<String, android.view.View.OnClickListener> btnMap) {
        showAlertDialog(type, getString(msgRsourceId), btnMap);
    }

    protected void showAlertDialog(final AlertDialogType type, final String msg,
                                   Map<String, android.view.View.OnClickListener> btnMap) {

        // The previous dialog closes first, then the new one becomes alertDialog.
        dismissAlertDialog();

        final AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this)
                .create();
        // show() comes before setContentView because AlertDialog builds its own content when first
        // shown, which would replace a layout set earlier.
        dialog.show();

        alertDialog = dialog;

        dialog.setContentView(R.layout.waring_alert_dialog);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.alert_icon);
        // Buttons are set before the icon switch. For Wait, setCancelable(false) runs afterwards
        // and wins even when an empty button map made the dialog cancelable.
        settingAlertDialogBtnPanel(dialog, btnMap);
        if (imageView != null) {
            if (type == AlertDialogType.Success) {
                imageView.setImageResource(R.mipmap.alert_success);
            } else if (type == AlertDialogType.Warning) {
                imageView.setImageResource(R.mipmap.alert_warning);
            } else if (type == AlertDialogType.Normal) {
                imageView.setVisibility(View.GONE);
            } else if (type == AlertDialogType.Wait) {
                // A Wait dialog cannot be cancelled by the user and gets a DialogTimer scheduled
                // 20 s later, alongside an animated icon.
                dialog.setCancelable(false);

                startDismissDialogTimer(dialog);

                AnimationDrawable animation = null;
                // Context.getDrawable exists from Lollipop; older releases go through
                // Resources.getDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animation = (AnimationDrawable) this.getDrawable(R.drawable.login_wait_animation);
                } else {
                    animation = (AnimationDrawable) getResources().getDrawable(R.drawable.login_wait_animation);
                }
                if(animation != null) {
                    imageView.setImageDrawable(animation);
                    animation.start();
                }
            }
        }
        TextView textView = (TextView) dialog.findViewById(R.id.alert_text);
        if (textView != null) {
            textView.setText(msg);
            // Success and Warning each get their own text color; Normal and Wait share the third.
            if (type == AlertDialogType.Success) {
                textView.setTextColor(0xFF26903A);
            } else if (type == AlertDialogType.Warning) {
                textView.setTextColor(0xFFEE6F5E);
            } else {
                textView.setTextColor(0xFF404040);
            }
        }

        // Only a Wait dialog holds an AnimationDrawable. It is stopped on dismiss so it does not
        // keep running after the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(imageView != null) {
                    Drawable draw = imageView.getDrawable();
                    if (draw != null && draw instanceof AnimationDrawable) {
                        AnimationDrawable animation = (AnimationDrawable) draw;
                        animation.stop();
                    }
                }
            }
        });
    }

    /**
     * With a non-empty map, the panel shows, back and outside taps cannot close the dialog, and
     * map order picks the buttons. The first entry goes left, the second goes right and gives the
     * left button a different background. Later entries are ignored by the break. Null entries are
     * skipped without using a slot. An empty map hides the panel and makes the dialog cancelable.
     */
    private void settingAlertDialogBtnPanel(Dialog alertDialog, Map<String, android.view.View.OnClickListener> btnMap){
        View btnPanel = alertDialog.findViewById(R.id.btn_panel);

        if (btnPanel != null) {
            if (!CommonUtil.isEmpty(btnMap)) {
                btnPanel.setVisibility(View.VISIBLE);
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);

                LinearLayout top = (LinearLayout) alertDialog.findViewById(R.id.alert_dialog_top_panel);
                if (top != null) {
                    top.setBackgroundResource(R.drawable.alert_dialog_top_background);
                }

                int i = 0;
                for (Map.Entry<String, android.view.View.OnClickListener> entry : btnMap.entrySet()) {
                    if (entry != null) {
                        Button btn = null;
                        if (i == 0) {
                            btn = (Button) btnPanel
                                    .findViewById(R.id.alert_dialog_left_btn);
                        } else if (i == 1) {
                            btn = (Button) btnPanel
                                    .findViewById(R.id.alert_dialog_right_btn);
                            Button leftBtn = (Button) btnPanel
                                    .findViewById(R.id.alert_dialog_left_btn);
                            if (leftBtn != null) {
                                leftBtn.setBackgroundResource(R.drawable.left_retangle_btn_selector);
                            }
                        } else {
                            break;
                        }
                        btn.setVisibility(View.VISIBLE);

                        btn.setText(entry.getKey());
                        btn.setOnClickListener(entry.getValue());
                        i++;
                    }
                }
            } else {
                btnPanel.setVisibility(View.GONE);
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
            }
        }
    }

    private void startDismissDialogTimer(Dialog dialog) {
        if (dialog != null) {
            // This reuses the same lazily created timer as the progress dialogs, also with a 20000
            // ms delay.
            if (timer == null) timer = new Timer();
            DialogTimer task = new DialogTimer(dialog);
            timer.schedule(task, 20 * 1000);
        }
    }

    protected void showAlertDialog(AlertDialogType type, int msgRsourceId) {
        this.showAlertDialog(type, getString(msgRsourceId));
    }

    /**
     * 底部弹出框
     */
    @SuppressLint("InflateParams")
    protected void showAlertDialogBottom(Map<String, android.view.View.OnClickListener> btnMap) {
        // An empty map shows nothing. Each entry becomes an inflated row whose whole area carries
        // the entry's listener. The listener is set only when the row's text view exists, and row
        // listeners do not dismiss the dialog themselves.
        if(!CommonUtil.isEmpty(btnMap)) {
            dismissAlertDialog();
            LinearLayout grid = (LinearLayout)getLayoutInflater().inflate(R.layout.bottom_alert_dialog, null);
            LinearLayout gridPanel = (LinearLayout) grid.findViewById(R.id.dialog_panel);
            for(Map.Entry<String, View.OnClickListener> entry : btnMap.entrySet()){
                if(entry != null){
                    LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.bottom_alert_dialog_row, null);
                    TextView textView = (TextView) layout.findViewById(R.id.row_content);
                    if(textView != null){
                        textView.setText(entry.getKey());
                        layout.setOnClickListener(entry.getValue());
                    }
                    gridPanel.addView(layout);
                }
            }

            // The cancel row is wired after the dialog is shown and closes it through
            // dismissAlertDialog.
            showAlertDialogBottom(grid);
            LinearLayout btnLayout = (LinearLayout)grid.findViewById(R.id.cancel_row);
            if(btnLayout != null){
                btnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });
            }
        }
    }

    /**
     * 消除底部弹出框
     */
    @Deprecated
    protected void dismissAlertDialogBottom() {
        dismissAlertDialog();
    }

    protected void dismissAlertDialog() {
        // The field is cleared only while the dialog is still showing. A dialog the user already
        // closed stays referenced until the next show replaces it.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * 显示底部弹出框
     */
    protected void showAlertDialogBottom(View contentView) {
        showAlertDialog(contentView, Gravity.BOTTOM, R.drawable.dialog_background);
    }

    protected void showAlertDialogBottom(int resouceId) {
        this.showAlertDialogBottom(getLayoutInflater().inflate(resouceId, null));
    }

    protected void showAlertDialogCenter(View contentView) {
        showAlertDialog(contentView, Gravity.CENTER, R.drawable.dialog_background_center);
    }

    protected void showInputAlertDialog(View inputView, Map<String, android.view.View.OnClickListener> btnMap) {
        // The caller's view is placed inside the input layout. Buttons are set after
        // showAlertDialogCenter, when alertDialog already refers to the new dialog.
        LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.input_alert_dialog, null);
        LinearLayout inputContent = (LinearLayout) contentView.findViewById(R.id.input_view_content);
        inputContent.addView(inputView);
        showAlertDialogCenter(contentView);
        settingAlertDialogBtnPanel(alertDialog, btnMap);
    }

    protected void showAlertDialogCenter(int resouceId) {
        this.showAlertDialogCenter(getLayoutInflater().inflate(resouceId, null));
    }

    /**
     * 自定义布局弹出框
     * @param contentView       	自定义布局view
     * @param localGravity      	弹出框显示位置
     * @param backgroundResource	背景图片
     */
    protected void showAlertDialog(View contentView, int localGravity, int backgroundResource) {
        // The width fills the screen and the height wraps the content.
        showAlertDialog(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, localGravity, backgroundResource);
    }

    protected void showAlertDialog(View contentView, int width, int height, int localGravity, int backgroundResource) {
        dismissAlertDialog();

        AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this).create();
        // The window is adjusted after show, once AlertDialog has set up its own window
        // attributes.
        dialog.show();

        this.alertDialog = dialog;

        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);

        window.setGravity(localGravity);

        // A resource id of 0 or less keeps the dialog's default window background.
        if(backgroundResource > 0){
            window.setBackgroundDrawableResource(backgroundResource);
        }

        dialog.setContentView(contentView);

        window.setWindowAnimations(R.style.SlideOutAlertDialogFromBottom);
        // Clearing both flags lets an EditText in the custom view take focus and the soft
        // keyboard, and SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * 清除焦点
     * @return  true清除了焦点，false未清除
     */
    protected boolean clearFocus(){
        boolean result = false;
        View currentView = getCurrentFocus();
        // Only a focused EditText loses focus and yields true. Any other focused view, or none,
        // leaves focus alone and yields false.
        if(currentView != null && currentView instanceof EditText){
            currentView.clearFocus();
            result = true;
        }
        return result;
    }

    /**
     * 执行process
     */
    protected void execProcess(Class<? extends BaseProcess> processClass, RequestBean requestData) {
        // The process class and its data are wrapped in a RequestEvent and posted through
        // EventBusUtil with this activity as sender.
        RequestEvent event = new RequestEvent();
        event.processClazz = processClass;
        event.data = requestData;
        EventBusUtil.postRequest(this, event);
    }

    /**
     * 以下方法不允许重载
     */
    protected final void checkAndRun(Runnable runnable) {
        // The runnable runs synchronously on the calling thread. Any Throwable, Errors included,
        // becomes a processing-failed warning, logged under the class and method name read from
        // stack frame index 2.
        try {
            runnable.run();
        } catch (Throwable e) {
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
            StackTraceElement element = Thread.currentThread().getStackTrace()[2];
            LogUtil.e(element.getClassName() + "." + element.getMethodName(), e);
        }
    }

    protected final void checkAndRun(Intent intent) {
        try {
            // A failure to start the activity shows the page-init-failed warning instead of
            // crashing.
            startActivity(intent);
        } catch (Throwable e) {
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
            StackTraceElement element = Thread.currentThread().getStackTrace()[2];
            LogUtil.e(element.getClassName() + "." + element.getMethodName(), e);
        }
    }

    protected final void checkAndRunForResult(Intent intent, int requestCode) {
        try {
            // This is the same handling as checkAndRun(Intent), with the request code passed
            // through to startActivityForResult.
            startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
            StackTraceElement element = Thread.currentThread().getStackTrace()[2];
            LogUtil.e(element.getClassName() + "." + element.getMethodName(), e);
        }
    }

    public void showGuide(int layoutId) {
        // The key holds the full class name, so each activity class shows its guide once. For
        // SetActivity the key is ShowGuide_com.brinevan.ptbox.views.SetActivity. Only the key's
        // presence matters, so an empty value is stored after the guide starts.
        String guidName = "ShowGuide_" + this.getClass().getName();
        if (!CommonUtil.hasGlobalKey(guidName)) {
            Intent it = new Intent(this, GuideActivity.class);
            it.putExtra("GuideLayoutId", layoutId);
            startActivity(it);
            CommonUtil.saveGlobalKV(guidName, "");
        }
    }

    /**
     * 打开拨号界面
     *
     * @param phoneNumber 电话号码
     */
    protected final void call(String phoneNumber) {
        // A null or blank number shows a warning. Otherwise the untrimmed number goes into a tel:
        // URI, and ACTION_DIAL opens the dialer without placing the call.
        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            this.showAlertDialog(AlertDialogType.Warning, R.string.error_no_phone_call_exception);
        } else {
            Intent callIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            checkAndRun(callIntent);
        }
    }
}
