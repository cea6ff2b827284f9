/*
 * About screen that shows the app version and, from either of two rows, starts the update check
 * inherited from DownloadActivity; init and click failures show a warning dialog instead of
 * crashing.
 */
package com.brinevan.ptbox.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.views.base.BaseActivity;
import com.brinevan.ptbox.views.base.DownloadActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends DownloadActivity {
    @ViewInject(R.id.tv_version)
    private TextView versionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            init();
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".onCreate", ex);
            showAlertDialog(BaseActivity.AlertDialogType.Warning, R.string.common_err_page_init_failed);
        }
    }

    /**
     * 初始化界面
     */
    private void init() {
        setActionBarTitle(R.string.about_title);
        // The version text is the installed package's versionName filled into the version_pt_box
        // format string.
        versionTextView.setText(getString(R.string.version_pt_box, getPackageInfo().versionName));
    }

    @SuppressWarnings("unused")
    @Event({R.id.layout_app_update, R.id.layout_about_contacts})
    private void doAppUpdateClick(View view) {
        try {
            checkAppVersion();
        } catch (Throwable ex) {
            LogUtil.e(getClass().getSimpleName() + ".doAppUpdateClick", ex);
            showAlertDialog(BaseActivity.AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
    }
}
