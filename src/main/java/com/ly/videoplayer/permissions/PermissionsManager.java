/*
 * A single shared instance keeps a list of waiting callbacks. If nothing is missing, the request
 * answers onGranted at once. Otherwise the callback is queued and the system dialog asks only for
 * the missing permissions, with request code 1. Each result delivered to notifyPermissionsChange
 * empties the whole queue and gives every queued callback the same outcome, whichever request it
 * came from.
 */
package com.ly.videoplayer.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：未获得的权限交给系统申请，结果由 Activity 的 onRequestPermissionsResult
 * 通过 notifyPermissionsChange 转回给等待中的回调
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;

    private final List<PermissionsResultAction> pendingActions = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * A null action is allowed: it is neither called nor queued, but the system request still goes
     * out.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (action != null) action.onGranted();
            return;
        }
        if (action != null) pendingActions.add(action);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * 系统返回的申请结果：全部获得回调 onGranted，否则以第一个被拒绝的权限回调 onDenied
     * （申请被中断时结果为空，按拒绝处理，permission 为 null）
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Starting from results.length > 0 makes an empty result count as denied. For example,
        // permissions {A, B} with results {GRANTED, DENIED} give onDenied(B).
        boolean granted = results.length > 0;
        String denied = null;
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                denied = permissions[i];
                break;
            }
        }
        // The queue is copied and cleared before the callbacks run, so a callback that starts a
        // new request queues into a fresh list instead of being answered by this result.
        List<PermissionsResultAction> actions = new ArrayList<>(pendingActions);
        pendingActions.clear();
        for (PermissionsResultAction action : actions) {
            if (granted) {
                action.onGranted();
            } else {
                action.onDenied(denied);
            }
        }
    }
}
