/*
 * Lets the user edit a file name without its extension and reports the result through
 * OnButtonClickListener. setName(VideoFile) splits the name at the last dot into an editable base
 * and a stored suffix; when the right button is confirmed, the suffix is put back on. A click only
 * records the view and dismisses; the callback fires from onDismissed, which then clears that
 * record. setMessage and both setName overloads write to views created in customPanel, so they
 * need the panel built first.
 */
package com.ly.videoplayer.dialog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.model.VideoFile;

public class FileRenameDialog extends BaseDialog implements View.OnClickListener {
    private TextView tv_title, btn_left, btn_right;
    private EditText et_name;
    private View view;
    private String lastName;
    private String suffix;

    private OnButtonClickListener onButtonClickListener;

    public interface OnButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick(String name);
    }

    public FileRenameDialog(Context context, OnButtonClickListener onButtonClickListener) {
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
    }

    public void setMessage(String message) {
        tv_title.setText(message);
    }

    /**
     * Places the cursor at the end of the text. This overload leaves suffix untouched, so an
     * extension kept from an earlier setName(VideoFile) call would still be appended on confirm.
     */
    public void setName(String name) {
        lastName = name;
        et_name.setText(lastName);
        et_name.setSelection(lastName.length());
    }

    public void setName(VideoFile fileInfo) {
        // Reset first so an earlier file's extension is not carried over. For movie.final.mkv the
        // base is movie.final and the suffix is mkv; for README the base is the whole name and the
        // suffix stays empty.
        suffix = "";
        if (fileInfo.name.contains(".")) {
            suffix = fileInfo.name.substring(fileInfo.name.lastIndexOf(".") + 1);
            lastName = fileInfo.name.substring(0, fileInfo.name.lastIndexOf("."));
        } else {
            lastName = fileInfo.name;
        }
        et_name.setText(lastName);
        et_name.setSelection(lastName.length());
    }

    @Override
    protected View customPanel() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_file_rename, null);
        tv_title = view.findViewById(R.id.tv_title);
        et_name = view.findViewById(R.id.et_name);
        btn_left = view.findViewById(R.id.btn_left);
        btn_right = view.findViewById(R.id.btn_right);

        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The pressed view is kept so onDismissed can tell which button closed the dialog.
        view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (view != null) {
            if (R.id.btn_left == view.getId()) {
                onButtonClickListener.onLeftButtonClick();
            } else if (R.id.btn_right == view.getId()) {
                // An empty field fires no callback at all, not even onLeftButtonClick; with suffix
                // mp4 and typed text clip, the listener receives clip.mp4.
                String name = et_name.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(suffix)) {
                        onButtonClickListener.onRightButtonClick(name + "." + suffix);
                    } else {
                        onButtonClickListener.onRightButtonClick(name);
                    }
                }
            }
        }
        // Cleared so that a later dismissal not caused by a button does not replay the previous
        // callback.
        view = null;
    }
}
