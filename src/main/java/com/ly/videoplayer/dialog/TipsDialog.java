/*
 * General two-button confirm dialog whose message and button labels are set by the caller and
 * whose choice comes back through OnButtonClickListener. The setters write to views made in
 * customPanel, so they need the panel built first; each has String and resource-id overloads, and
 * the message also takes a SpannableString for styled text. A click stores the button and
 * dismisses; onDismissed maps btn_left or btn_right to the matching callback and then clears the
 * stored button.
 */
package com.ly.videoplayer.dialog;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ly.videoplayer.R;

public class TipsDialog extends BaseDialog implements View.OnClickListener {
    private TextView tv_message, btn_left, btn_right;
    private View view;

    private OnButtonClickListener onButtonClickListener;

    /**
     * Uses the full-screen theme and always applies the transparent status bar setup.
     */
    public TipsDialog(Context context, OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen, Gravity.CENTER,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                1, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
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

    /**
     * cancel is passed to the base and also picks the color resource, transparent when true and
     * translucent when false; fullscreen decides whether the status bar setup below runs. For
     * example, (context, true, false, listener) gives the transparent color with the status bar
     * left as the theme sets it.
     */
    public TipsDialog(Context context, boolean cancel, boolean fullscreen, OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                1, cancel, cancel?R.color.transparent:R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
        if (fullscreen) {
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
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    public void setMessage(SpannableString message) {
        tv_message.setText(message);
    }

    /**
     * In this overload the int is read as a string resource id, not as a number to show.
     */
    public void setMessage(int resId) {
        tv_message.setText(resId);
    }

    public void setLeftButtonName(String name) {
        btn_left.setText(name);
    }

    public void setLeftButtonName(int resId) {
        btn_left.setText(resId);
    }

    public void setRightButtonName(String name) {
        btn_right.setText(name);
    }

    public void setRightButtonName(int resId) {
        btn_right.setText(resId);
    }

    @Override
    protected View customPanel() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_tips, null);
        tv_message = view.findViewById(R.id.tv_message);
        btn_left = view.findViewById(R.id.btn_left);
        btn_right = view.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // A null view means the dialog closed without a button click, so neither callback runs.
        if (view != null) {
            if (R.id.btn_left == view.getId()) {
                onButtonClickListener.onLeftButtonClick();
            } else if (R.id.btn_right == view.getId()) {
                onButtonClickListener.onRightButtonClick();
            }
        }
        // Reset so that a later dismissal does not replay the last button's callback.
        view = null;
    }

    public interface OnButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
