/*
 * Two-button confirmation dialog for clearing the cache. A click only records which view was
 * tapped and dismisses the dialog. The matching listener method is then called from onDismissed,
 * after the dialog has closed. The stored view is cleared afterwards, so a dismissal without a
 * button tap triggers no callback, and neither does the next dismissal.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ly.videoplayer.R;

public class CleanCacheDialog extends BaseDialog implements View.OnClickListener {

    private TextView btn_left;
    private TextView btn_right;

    private OnButtonClickListener onButtonClickListener;
    private View view;

    public CleanCacheDialog(Context context,
                               OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false,R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;

        // On Lollipop and later, the window draws a transparent status bar over full-screen
        // content, and the root view skips status-bar insets when it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上修改状态栏
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
            View root = findViewById(R.id.root_layout);
            if(root != null){
                root.setFitsSystemWindows(false);
            }
        }
    }

    @Override
    protected View customPanel() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_clean_cache, null);
        btn_left = layout.findViewById(R.id.btn_left);
        btn_right = layout.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View v) {
        // Keeping the tapped view and deferring the callback to onDismissed means listener code
        // runs only once the dialog is gone.
        view = v;
        dismiss();
    }


    @Override
    protected void onDismissed() {
        super.onDismissed();
        // view is null when the dialog closed without a button tap, for example through cancel, so
        // neither listener method runs.
        if (view != null) {
            if (R.id.btn_left == view.getId()) {
                onButtonClickListener.onLeftButtonClick();
            } else if (R.id.btn_right == view.getId()) {
                onButtonClickListener.onRightButtonClick();
            }
        }
        // The reset keeps a stale tap from firing the listener again on a later dismissal of the
        // same dialog.
        view = null;
    }

    public interface OnButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
