/*
 * Abstract base activity for fragment-based screens. onCreate sets the tag and context fields and
 * drops the title bar. setContentView then makes an optional root_layout fit system windows and
 * calls the subclass's initViewAndEvent. After that it styles the status bar and keeps the mode
 * that results in type. Resume and pause report page and session time to Umeng, and the add and
 * remove helpers work on the support fragment manager with optional bottom slide animations.
 */
package com.ly.videoplayer.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ly.videoplayer.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础FragmentActivity
 */
public abstract class BaseFragmentActivity extends FragmentActivity{

    protected Activity mActivity;

    protected Context mContext;
    /**
     * TAG
     */
    protected String TAG ="";
    /**
     * 状态栏类型
     */
    protected int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG=this.getClass().getSimpleName();
        mContext=this;
        mActivity=this;
        // The window feature must be requested before content is set; subclasses keep this order
        // by calling super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        // Pairs with MobclickAgent.onResume below so Umeng can measure time spent in this
        // activity.
        MobclickAgent.onPause(this);//统计时长
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);//统计时长
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // root_layout is optional: layouts without that id skip the fitsSystemWindows step.
        View root_layout = findViewById(R.id.root_layout);

            if (null!=root_layout){
                root_layout.setFitsSystemWindows(true);
            }
        //初始化视图、背景，事件等等
        initViewAndEvent();

        //状态栏
        StatusBarUtil.transparencyBar(mActivity);
        // This runs after initViewAndEvent, so the status bar is styled once the subclass's views
        // are set up; type stores the value StatusBarLightMode returns and is read through
        // getType.
        type = StatusBarUtil.StatusBarLightMode(mActivity);
    }

    /**
     * 初始化视图、背景，事件等等
     */
    public abstract void initViewAndEvent();

    /**
     * Returns 0 until setContentView(int) has run.
     */
    public int getType() {
        return type;
    }

    /**
     * 设置透明状态栏
     */
    public void setTranslucentStatus() {
        // setStatusBarColor needs API 21, so on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = mActivity.getWindow().getDecorView();
            // These flags let content draw under the status bar while keeping insets stable, so
            // the transparent colour set below shows the content behind it.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 添加Fragment
     * @param viewID 容器的ID
     * @param newFragment 子Fragment
     * @param animation 是否有动画
     */
    public void addScreen(int viewID,Fragment newFragment,boolean animation) {
        // Activity-level manager, so viewID may be any container in the activity layout.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if(animation){
            fragmentTransaction.setCustomAnimations(R.anim.in_bottom, R.anim.to_bottom);
        }
        fragmentTransaction.add(viewID,newFragment);
        fragmentTransaction.commit();
    }

    /**
     * 移除Fragment
     * @param fragmentID 这个子Fragment的ID
     * @param animation 是否有动画
     */
    public void removeScreen(int fragmentID,boolean animation) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if(animation){
            fragmentTransaction.setCustomAnimations(R.anim.in_bottom, R.anim.to_bottom);
        }
        // If no fragment matches the id, the transaction is dropped without a commit.
        Fragment currentFragment = fm.findFragmentById(fragmentID);
        if(null!=currentFragment){
            fragmentTransaction.remove(currentFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * 移除子Fragment
     * @param fragment 要移除的Fragment
     * @param animation 是否有动画
     */
    public void removeScreen(Fragment fragment, boolean animation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(animation){
            fragmentTransaction.setCustomAnimations(R.anim.in_bottom, R.anim.to_bottom);
        }
        // No null check here, so the fragment must be non-null and held by the support fragment
        // manager.
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
