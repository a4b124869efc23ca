/*
 * One settings row: name, value, hint, icon and an Intent to launch, plus display flags. showArrow
 * defaults to true, and the red-point and big-line flags default to false.
 */
package com.ly.videoplayer.model;

import android.content.Intent;

public class SettingsInfo {
    /**
     * 名称
     */
    public String name;
    /**
     * 值
     */
    public String value;
    /**
     * 提示
     */
    public String remind;
    /**
     * 大分割线
     */
    public boolean showBigLine;
    /**
     * 箭头展示
     */
    public boolean showArrow = true;
    /**
     * 显示红点
     */
    public boolean showRedPoint;
    /**
     * 图标资源
     */
    public int icon;
    /**
     * 跳转意图
     */
    public Intent intent;
}
