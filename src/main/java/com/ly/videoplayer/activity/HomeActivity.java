/*
 * Hosts the two bottom tabs. Both fragments are added once to the same container, and switching
 * only shows one and hides the other, so each fragment keeps its state. The tab text colors follow
 * the selected tab. Starting the screen also runs a quiet update check and the automatic cache
 * clean. Activity results are forwarded to the editor fragment, and permission results go to
 * PermissionsManager, which answers its pending callbacks.
 */
package com.ly.videoplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.fragment.EditorFragment;
import com.ly.videoplayer.fragment.MeFragment;
import com.ly.videoplayer.permissions.PermissionsManager;
import com.ly.videoplayer.utils.AppUpdateUtils;
import com.ly.videoplayer.utils.CacheUtils;

/**
 * 首页：底部两个标签，“编辑”和“我的”
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditorFragment editorFragment;
    private MeFragment meFragment;
    private TextView tv_tab_editor, tv_tab_me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // false means a quiet check: there is no toast when the app is up to date or the check
        // fails, and a dialog appears only if a newer version exists.
        new AppUpdateUtils(this).checkUpdate(false);
        CacheUtils.autoCleanCache();
    }

    @Override
    public void initViewAndEvent() {
        tv_tab_editor = findViewById(R.id.tv_tab_editor);
        tv_tab_me = findViewById(R.id.tv_tab_me);
        tv_tab_editor.setOnClickListener(this);
        tv_tab_me.setOnClickListener(this);

        editorFragment = new EditorFragment();
        meFragment = new MeFragment();
        // Both fragments are added in one transaction, so neither is recreated when the tab
        // changes; selectTab(true) then leaves only the editor visible.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, editorFragment)
                .add(R.id.fl_container, meFragment)
                .commit();
        selectTab(true);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the editor tab selects the Me tab.
        selectTab(v.getId() == R.id.tv_tab_editor);
    }

    private void selectTab(boolean editor) {
        Fragment show = editor ? editorFragment : meFragment;
        Fragment hide = editor ? meFragment : editorFragment;
        // Show and hide go in one transaction, so after each commit exactly one of the two
        // fragments is visible.
        getSupportFragmentManager().beginTransaction().show(show).hide(hide).commit();
        tv_tab_editor.setTextColor(getResources().getColor(editor ? R.color.blue_light : R.color.black));
        tv_tab_me.setTextColor(getResources().getColor(editor ? R.color.black : R.color.blue_light));
    }

    /**
     * EditorFragment 通过本 Activity 打开相册（请求码1000），结果交给它处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever the request code is, so the fragment has to filter by
        // its own code.
        editorFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this call, callbacks waiting in PermissionsManager would never be answered.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
