/*
 * Blocking notice that the user must accept or close. The constructor turns off back-press and
 * outside-touch cancellation, so the user can close it only through its OK or close control. OK
 * dismisses only when the checkbox is ticked and otherwise shows a toast; the agreement and
 * privacy links open WebViewActivity and leave the dialog open. As in the other dialogs, the
 * clicked view is recorded and the matching callback runs from onDismissed.
 */
package com.ly.videoplayer.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.activity.WebViewActivity;
import com.ly.videoplayer.utils.ToastUtils;

public class PermissionTipsDialog extends BaseDialog implements View.OnClickListener {
    private CheckBox cb_checked;
    private View view;

    private OnButtonClickListener onButtonClickListener;

    public interface OnButtonClickListener {
        void onOKClick();

        void onCloseClick();
    }

    public PermissionTipsDialog(Context context, OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER,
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

        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_permission_tips, null);
        cb_checked = view.findViewById(R.id.cb_checked);

        TextView tv_agreement = view.findViewById(R.id.tv_agreement);
        TextView tv_privacy = view.findViewById(R.id.tv_privacy);

        tv_agreement.setOnClickListener(this);
        // Underlines the two link texts; setFlags replaces the paint's existing flags rather than
        // adding to them, which is why anti-aliasing is turned back on right after.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.getPaint().setAntiAlias(true);
        tv_privacy.setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The checkbox gates acceptance: while it is unchecked, the dialog stays open and
                // no view is recorded, so no callback can fire.
                if (cb_checked.isChecked()) {
                    view = v;
                    dismiss();
                } else {
                    ToastUtils.show(mContext, "请阅读并点击同意下方的用户协议");
                }
                break;
            case R.id.tv_agreement:
                // Both link branches pass a page address and a localized title to WebViewActivity
                // under the url and title extras; the dialog is not dismissed.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", "http://www.appvendor.example/user_shortvideo.html");
                intent.putExtra("title", mContext.getResources().getString(R.string.settings_agreement));
                mContext.startActivity(intent);
                break;
            case R.id.tv_privacy:
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", "http://www.appvendor.example/privacy_shortvideo.html");
                intent.putExtra("title", mContext.getResources().getString(R.string.settings_privacy));
                mContext.startActivity(intent);
                break;
            // Of the views that use this listener, only iv_close reaches this branch, so recording
            // it here leads to onCloseClick.
            default:
                view = v;
                dismiss();
                break;
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (view != null) {
            if (R.id.btn_ok == view.getId()) {
                onButtonClickListener.onOKClick();
            } else if (R.id.iv_close == view.getId()) {
                onButtonClickListener.onCloseClick();
            }
        }
        // Cleared after dispatch so that later dismissals do not repeat the callback.
        view = null;
    }
}
