/*
 * Fetches the latest version info on a background thread and handles it on the main thread through
 * a main-looper handler. The server's versionCode is stored each time a reply arrives, so
 * isNewVersion can answer later without the network. If that code is higher than the running build
 * and the context is not a finishing or destroyed activity, a tips dialog opens. Its update button
 * downloads the package on another thread, shows progress in the button text, and then starts the
 * installer. The dialog field is created in onChecked and reused by download.
 */
package com.ly.videoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.ly.videoplayer.BuildConfig;
import com.ly.videoplayer.dialog.AppUpdateTipsDialog;
import com.ly.videoplayer.web.OkHttpUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * 检查更新：向服务器要最新版本，有新版本弹出更新提示，点更新下载安装包并安装
 */
public class AppUpdateUtils {
    private static final String VERSION_URL = "http://api.apihost.example:808/one-wave-news/version";
    /**
     * 服务器上最新的版本号
     */
    private static final String KEY_LATEST_VERSION = "app_latest_version_code";

    private final Context mContext;
    /**
     * Worker threads post through this handler, so the dialog and toasts are touched only on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppUpdateTipsDialog dialog;

    public AppUpdateUtils(Context context) {
        mContext = context;
    }

    /**
     * 是否有新版本（上次检查的结果，不联网）
     */
    public static boolean isNewVersion(Context context) {
        return ConfigUtils.getInt(context, KEY_LATEST_VERSION) > BuildConfig.VERSION_CODE;
    }

    /**
     * @param manual 手动检查时，没有新版本或检查失败会提示
     */
    public void checkUpdate(final boolean manual) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    String response = OkHttpUtils.get(VERSION_URL);
                    // A null response or text that cannot be parsed leaves json null, which
                    // onChecked treats as a failed check.
                    if (response != null) json = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject result = json;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChecked(result, manual);
                    }
                });
            }
        }).start();
    }

    private void onChecked(JSONObject json, boolean manual) {
        if (json == null) {
            if (manual) ToastUtils.show(mContext, "检查更新失败");
            return;
        }
        // A missing versionCode reads as 0, is stored, and counts as up to date.
        int versionCode = json.optInt("versionCode");
        // The code is stored before the activity check below, so the saved value updates even when
        // no dialog can be shown.
        ConfigUtils.setInt(mContext, KEY_LATEST_VERSION, versionCode);
        if (versionCode <= BuildConfig.VERSION_CODE) {
            if (manual) ToastUtils.show(mContext, "已是最新版本");
            return;
        }
        // A dialog cannot be shown on a finishing or destroyed activity, so the result is dropped
        // there. A context that is not an activity skips this check.
        if (mContext instanceof Activity && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())) {
            return;
        }
        final boolean force = json.optBoolean("force");
        final String url = json.optString("url");
        // The file name includes the version code, so each version always maps to its own path in
        // the download folder.
        final File apk = new File(Constants.DOWNLOAD_PATH, "LYVEditor_" + versionCode + ".apk");
        dialog = new AppUpdateTipsDialog(mContext, new AppUpdateTipsDialog.OnButtonClickListener() {
            @Override
            public void onUpdateClick() {
                download(url, apk, force);
            }
        });
        dialog.setUpdateMessage(json.optString("message"));
        dialog.setForceUpdate(force);
        dialog.show();
    }

    private void download(final String url, final File apk, final boolean force) {
        dialog.setButton("下载中 0%");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result comes back only after the download ends. Progress callbacks are
                // posted to the main thread before they touch the button.
                final boolean ok = OkHttpUtils.download(url, apk, new OkHttpUtils.OnProgressListener() {
                    @Override
                    public void onProgress(final int percent) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setButton("下载中 " + percent + "%");
                            }
                        });
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the button is enabled again, so a click retries the same URL
                        // and file.
                        if (!ok) {
                            dialog.setButton("下载失败，重试");
                            dialog.setButtonEnable(true);
                            return;
                        }
                        if (force) {
                            // 强制更新时提示框不关，没装好可以再点
                            dialog.setButton("立即更新");
                            dialog.setButtonEnable(true);
                        } else {
                            dialog.dismiss();
                        }
                        // The installer starts in both cases; with force, the dialog stays open
                        // behind it.
                        install(apk);
                    }
                });
            }
        }).start();
    }

    private void install(File apk) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 用file://的Uri交给安装程序
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file Uri with the package archive MIME type routes the intent to the system
        // installer. NEW_TASK lets startActivity work when mContext is not an activity.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
