/*
 * Bottom menu offering share, rename, detail and delete for a file whose name is shown as the
 * title. Each menu row records the clicked view and dismisses; onDismissed maps the row's view id
 * to one of the menu_ constants and hands it to OnMenuClickListener. setName needs customPanel to
 * have created tv_title first.
 */
package com.ly.videoplayer.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ly.videoplayer.R;

public class FileToolbarDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Values passed to OnMenuClickListener; they are separate from the layout ids, so for example
     * the ll_info row maps to menu_detail.
     */
    public static final int menu_share = 0;
    public static final int menu_rename = 1;
    public static final int menu_detail = 2;
    public static final int menu_delete = 3;

    private TextView tv_title;
    /**
     * Last clicked row; it is null when the dialog closes any other way, and then no menu callback
     * fires.
     */
    private View view;
    private OnMenuClickListener onMenuClickListener;

    public interface OnMenuClickListener {
        void onMenuClick(int menuId);
    }

    public FileToolbarDialog(Context context, OnMenuClickListener onMenuClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, false, R.color.translucent);
        this.onMenuClickListener = onMenuClickListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));

            View root_layout = findViewById(R.id.root_layout);
            if (root_layout != null) {
                root_layout.setFitsSystemWindows(false);
            }
        }
    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_file_toolbar, null);
        tv_title = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.ll_share).setOnClickListener(this);
        view.findViewById(R.id.ll_rename).setOnClickListener(this);
        view.findViewById(R.id.ll_delete).setOnClickListener(this);
        view.findViewById(R.id.ll_info).setOnClickListener(this);
        return view;
    }

    public void setName(String name) {
        tv_title.setText(name);
    }

    @Override
    public void onClick(View v) {
        view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (view != null) {
            if (R.id.ll_share == view.getId()) {
                onMenuClickListener.onMenuClick(menu_share);
            } else if (R.id.ll_rename == view.getId()) {
                onMenuClickListener.onMenuClick(menu_rename);
            } else if (R.id.ll_delete == view.getId()) {
                onMenuClickListener.onMenuClick(menu_delete);
            } else if (R.id.ll_info == view.getId()) {
                onMenuClickListener.onMenuClick(menu_detail);
            }
        }
        // Reset after dispatch so the next dismissal starts with no pending choice.
        view = null;
    }
}
