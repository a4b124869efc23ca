package com.ly.videoplayer.permissions;

/**
 * 权限申请的结果回调
 */
public abstract class PermissionsResultAction {

    /**
     * 申请的权限全部获得
     */
    public abstract void onGranted();

    /**
     * 有权限被拒绝
     */
    public abstract void onDenied(String permission);
}
