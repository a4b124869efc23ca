/*
 * Centered dialog with a message and a single update button that touches outside the panel do not
 * close. The constructor styles the window so content can draw behind a transparent status bar.
 * customPanel inflates the layout and binds both views, so the setters work only after it has run,
 * while btn_update and tv_content are set. A tap calls the listener and then disables the button;
 * setButtonEnable turns it back on.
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

public class AppUpdateTipsDialog extends BaseDialog implements View.OnClickListener {

    private TextView tv_content;
    private TextView btn_update;

    private OnButtonClickListener onButtonClickListener;

    public AppUpdateTipsDialog(Context context, OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false,R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
        // Lets content draw behind the status bar: the translucent flag is dropped, layout extends
        // under the bar, and the window draws the bar in a transparent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上修改状态栏
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
            // Without an inset, the root is not padded down for the status bar. The step is
            // skipped when no view with this id is found.
            View root = findViewById(R.id.root_layout);
            if(root != null){
                root.setFitsSystemWindows(false);
            }
        }
    }


    public void setButton(String content) {
        btn_update.setText(content);
    }

    public void setButtonEnable(boolean enable){
        btn_update.setEnabled(enable);
    }

    public void setUpdateMessage(String message) {
        tv_content.setText(message);
    }

    public void setForceUpdate(boolean isForce){
        // A forced update makes the dialog non-cancellable, so the user cannot simply close it.
        setCancelable(!isForce);
    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_update_tips, null);
        tv_content = view.findViewById(R.id.tv_content);
        btn_update = view.findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update) {
            if (onButtonClickListener != null) {
                onButtonClickListener.onUpdateClick();
                // Disabling after the callback stops repeated taps from firing the update again.
                // Without a listener the tap does nothing and the button stays enabled.
                btn_update.setEnabled(false);
            }
        }
    }


    @Override
    protected void onDismissed() {
        super.onDismissed();
    }

    public interface OnButtonClickListener {
        void onUpdateClick();
    }
}
