/*
 * Base fragment that records its subclass name as a tag and caches the host activity in onCreate.
 * It reports page start and end to Umeng on resume and pause, and offers helpers that add or
 * remove child fragments through its own child fragment manager. The helpers can apply the bottom
 * slide-in and slide-out animations.
 */
package com.ly.videoplayer.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ly.videoplayer.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础Fragment
 */

public class BaseFragment extends Fragment{
    /**
     * TAG
     */
    protected String TAG = "";
    /**
     * 上下文
     */
    public Context mContext;
    /**
     * 宿主
     */
    protected Activity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() is the runtime subclass, so each subclass gets its own tag without setting
        // one.
        TAG=this.getClass().getSimpleName();
        // Both fields hold the same host activity, captured once here; before onCreate they are
        // null.
        mContext = getActivity();
        mActivity=getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same class-name page key as onPageStart in onResume, so every start pairs with
        // an end.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * 添加Fragment
     * @param viewID 容器的ID
     * @param newFragment 子Fragment
     * @param animation 是否有动画
     */
    public void addScreen(int viewID,Fragment newFragment,boolean animation) {
        // Goes through the child fragment manager, so viewID must be a container inside this
        // fragment's own view.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if(animation){
            // Custom animations apply only to operations added after this call, so it must come
            // before add.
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
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if(animation){
            fragmentTransaction.setCustomAnimations(R.anim.in_bottom, R.anim.to_bottom);
        }
        // If no fragment is found, nothing is removed and the begun transaction is never
        // committed.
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
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(animation){
            fragmentTransaction.setCustomAnimations(R.anim.in_bottom, R.anim.to_bottom);
        }
        // Unlike the id overload there is no null check, so the fragment must be non-null and held
        // by the child fragment manager.
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }
}
