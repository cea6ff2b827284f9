/*
 * Base activity that checks the app version, offers an update dialog, downloads the new APK
 * through the system DownloadManager and opens the installer. checkAppVersion either installs a
 * file that was already downloaded or runs AppVersionProcess, and that result comes back to
 * onEventMainThread, which compares versions and picks a dialog. Tapping update enqueues the
 * download and stores its id in Session. The receiver registered in onCreate matches that id when
 * a download completes, records the file path and calls install. Subclasses can switch to silent
 * checks with setBackgroundProcess and get outcomes through AppUpdateListener.
 */
package com.brinevan.ptbox.views.base;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brinevan.ptbox.R;
import com.brinevan.ptbox.beans.requestBeans.AppVersionReqBean;
import com.brinevan.ptbox.beans.responseBeans.AppVersionResBean;
import com.brinevan.ptbox.common.utils.CommonUtil;
import com.brinevan.ptbox.common.utils.Session;
import com.brinevan.ptbox.events.AppVersionResultEvent;
import com.brinevan.ptbox.events.base.EventBusUtil;
import com.brinevan.ptbox.process.AppVersionProcess;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DownloadActivity extends BaseActivity {

    /**
     * Set only by the completion receiver; checkAppVersion reuses it to install again without a
     * new download while the file still exists.
     */
    private String cacheFilePath;
    public static final String DOWNLOAD_ID_KEY = "download_id_key";
    private PackageInfo packageInfo;
    /**
     * When true, the wait, up-to-date and error dialogs are skipped and only the listener is told;
     * the new-version dialog still appears.
     */
    private boolean isBackgroundProcess = false;
    private AppUpdateListener appUpdateListener;
    //下载完成后取得安装文件路径并安装
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores completions of downloads this app did not start: the id must equal the one
            // saved when the update was enqueued. The extra defaults to -1 when absent, which
            // never matches a stored id.
            Long downloadId = Session.get(DOWNLOAD_ID_KEY);
            if (downloadId == null || downloadId != intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
                return;
            }
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
            // Only a successful download is installed; failed or unknown rows fall through, and
            // the cursor is closed in both cases.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                // COLUMN_LOCAL_URI is a file URI, so getPath gives the plain filesystem path that
                // install and checkAppVersion expect.
                cacheFilePath = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                install(cacheFilePath);
            }
            cursor.close();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the lookup fails, the error is swallowed and packageInfo stays null.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Throwable ig) {
        }
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // activity.
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadCompleteReceiver);
    }

    public void onEventMainThread(AppVersionResultEvent event) {
        // Handles only results addressed to this activity, and first closes the wait dialog that
        // checkAppVersion opened.
        if (EventBusUtil.isResponseToMe(this, event)) {
            dismissAlertDialog();
            if (event.errorCode == 0) {
                final AppVersionResBean bean = (AppVersionResBean) event.data;
                final boolean needUpdate = this.needUpdate(packageInfo.versionName, bean.ver);
                if (needUpdate) {
                    // A LinkedHashMap keeps insertion order, so the update button comes before the
                    // exit or cancel button.
                    HashMap<String, View.OnClickListener> btnMap = new LinkedHashMap<String, View.OnClickListener>();
                    btnMap.put("立即更新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //开始下载
                            CommonUtil.showToastLong(DownloadActivity.this, R.string.downloading_toast_msg);
                            DownloadManager manager = (DownloadManager) DownloadActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.aurl));
                            request.setTitle(DownloadActivity.this.getString(R.string.app_name) + " " + bean.ver);
                            // Always the same file name in the app cache, so a newer download
                            // targets the path of the previous one.
                            request.setDestinationUri(Uri.fromFile(new File(CommonUtil.getAppCachePath(), "ptbox.apk")));
                            long downloadId = manager.enqueue(request);
                            // Saved so the completion receiver can recognise this download among
                            // all DownloadManager broadcasts.
                            Session.put(DownloadActivity.DOWNLOAD_ID_KEY, downloadId);
                            if (appUpdateListener != null) {
                                appUpdateListener.onUpdate(needUpdate);
                            }
                            dismissAlertDialog();
                        }
                    });
                    // For a forced update the only choices are update or killing the process.
                    // Otherwise cancel closes the dialog and reports onUpdate(false).
                    if (bean.force) {
                        btnMap.put("退出应用", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        });
                    } else {
                        btnMap.put("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissAlertDialog();
                                if (appUpdateListener != null) {
                                    appUpdateListener.onUpdate(false);
                                }
                            }
                        });
                    }
                    showAlertDialog(AlertDialogType.Normal, "发现新版本！\n是否现在进行升级?", btnMap);
                } else {
                    // A background check that finds no newer version stays silent and passes false
                    // to the listener.
                    if (this.isBackgroundProcess) {
                        if (appUpdateListener != null) {
                            appUpdateListener.onUpdate(needUpdate);
                        }
                    } else {
                        HashMap<String, View.OnClickListener> btnMap = new LinkedHashMap<String, View.OnClickListener>();
                        btnMap.put("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissAlertDialog();
                            }
                        });
                        showAlertDialog(AlertDialogType.Normal, "当前已经是最新版本", btnMap);
                    }
                }
            } else {
                // On error code other than 0, a background check reports false, while a foreground
                // one shows the server message as a warning.
                if (this.isBackgroundProcess) {
                    if (appUpdateListener != null) {
                        appUpdateListener.onUpdate(false);
                    }
                } else {
                    showAlertDialog(AlertDialogType.Warning, event.msg);
                }
            }
        }
    }

    /**
     * A null path does nothing. Otherwise the file is opened with ACTION_VIEW and the APK MIME
     * type, and NEW_TASK is added because the start may come from the receiver callback. The
     * listener hears onInstall right after the installer is launched.
     */
    private final void install(String cacheFilePath) {
        if (cacheFilePath != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uriFilePath = Uri.fromFile(new File(cacheFilePath));
            intent.setDataAndType(uriFilePath, "application/vnd.android.package-archive");
            startActivity(intent);
            if (appUpdateListener != null) {
                appUpdateListener.onInstall();
            }
        }
    }

    /**
     * The result arrives later through onEventMainThread, not as a return value.
     */
    protected void checkAppVersion() {
        if (!TextUtils.isEmpty(cacheFilePath)) {
            File file = new File(cacheFilePath);
            if (file.exists()) {
                install(cacheFilePath);
                return;
            }
        }
        if (!this.isBackgroundProcess) {
            showAlertDialog(AlertDialogType.Wait, R.string.common_progress_msg);
        }
        this.execProcess(AppVersionProcess.class, new AppVersionReqBean());
    }

    protected PackageInfo getPackageInfo() {
        return this.packageInfo;
    }

    protected void setBackgroundProcess(boolean val) {
        this.isBackgroundProcess = val;
    }

    protected void setAppUpdateListener(AppUpdateListener listener) {
        this.appUpdateListener = listener;
    }

    //判断是否需要更新(localVersion:当前app版本，remoteVersion:远程app版本)
    private boolean needUpdate(String localVersion, String remoteVersion) {
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(remoteVersion)) {
            return false;
        }
        String[] remoteVer;
        String[] localVer;

        if (localVersion.contains(".")) {
            localVer = localVersion.split("\\.");
        } else {
            localVer = new String[]{localVersion};
        }

        if (remoteVersion.contains(".")) {
            remoteVer = remoteVersion.split("\\.");
        } else {
            remoteVer = new String[]{remoteVersion};
        }

        int k;
        for (k = 0; k < localVer.length; k++) {
            if (k + 1 > remoteVer.length) {
                return false;
            }
            if (versionPart(localVer[k]) < versionPart(remoteVer[k])) {
                return true;
            }
            if (versionPart(localVer[k]) > versionPart(remoteVer[k])) {
                return false;
            }
        }
        // All local parts matched, so extra remote parts mean the remote version is newer.
        if (k < remoteVer.length) {
            return true;
        }
        return false;
    }

    //版本号一段开头的数字，如"2-beta"为2，不以数字开头时为0
    private static int versionPart(String part) {
        // Keeps the leading digit run. A part with no leading digits yields the empty string and
        // maps to 0.
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    //app升级监听
    public interface AppUpdateListener {
        void onUpdate(boolean hasUpdate);

        void onInstall();
    }
}
