/*
 * Sets up the process-wide singleton. It reads the Umeng channel from the manifest meta-data and
 * switches the player's debug logging to match the app's log flag. It then starts Umeng analytics
 * with automatic page collection. The channel read here is the value passed to UMConfigure.init
 * and the value getChannel returns.
 */
package com.ly.videoplayer.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ly.videoplayer.utils.DLog;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * 主App
 */
public class MyApplication extends Application {

    public static MyApplication instance;
    private String channel="market";

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set only here, so getInstance returns null until onCreate has run.
        instance = this;


        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // This replaces the "market" default; if the key is absent, getString yields null and
            // channel becomes null.
            channel  =appInfo.metaData.getString("UMENG_CHANNEL");
            DLog.v("MyApplication","channel="+channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(DLog.EnableLog){
            Debuger.enable();
        }else{
            Debuger.disable();
        }
        //umeng
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        // 页面数据采集模式：自动采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
    public String getChannel() {
        return channel;
    }
}
