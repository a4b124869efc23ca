/*
 * Shows a read-only summary of one video file and, when a playback record exists for its path, the
 * details of the last play. customPanel inflates the layout and keeps every text view in a field,
 * so setFileInfo must only be called after the panel has been built, or its setText calls hit null
 * fields. setFileInfo reads size and modification time straight from the file on disk, takes name,
 * resolution and duration from the VideoFile, and looks up history through VideoCacheUtils. The
 * single OK button only dismisses.
 */
package com.ly.videoplayer.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.dao.VideoCacheUtils;
import com.ly.videoplayer.model.VideoFile;
import com.ly.videoplayer.model.VideoRecord;
import com.ly.videoplayer.utils.DateUtils;
import com.ly.videoplayer.utils.FormatUtils;

import java.io.File;

public class FileDetailDialog extends BaseDialog implements View.OnClickListener {
    private String TAG = "FileDetailDialog";

    private TextView tv_name;
    private TextView tv_dir;
    private TextView tv_size;
    private TextView tv_date;
    private TextView tv_format;
    private TextView tv_resolution;
    private TextView tv_duration;

    /**
     * Typed as plain View because they are only ever hidden, never given text; together they frame
     * the history section.
     */
    private View tv_history;
    private View ll_history;
    private TextView tv_status;
    private TextView tv_last_date;
    private TextView tv_last_duration;

    public FileDetailDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                1, false, R.color.translucent);
        // On Lollipop and above, clears the translucent status flag, lets content lay out behind
        // the status bar and paints that bar transparent; root_layout may not exist in this
        // window, hence the null check.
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
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_file_detail, null);
        tv_name = view.findViewById(R.id.tv_name);
        tv_dir = view.findViewById(R.id.tv_dir);
        tv_size = view.findViewById(R.id.tv_size);
        tv_date = view.findViewById(R.id.tv_date);
        tv_format = view.findViewById(R.id.tv_format);
        tv_resolution = view.findViewById(R.id.tv_resolution);
        tv_duration = view.findViewById(R.id.tv_duration);

        tv_history = view.findViewById(R.id.tv_history);
        ll_history = view.findViewById(R.id.ll_history);
        tv_status = view.findViewById(R.id.tv_status);
        tv_last_date = view.findViewById(R.id.tv_last_date);
        tv_last_duration = view.findViewById(R.id.tv_last_duration);

        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        return view;
    }

    public void setFileInfo(VideoFile fileInfo) {
        tv_name.setText(fileInfo.name);
        // The parent directory is shown with the external storage root replaced by a fixed label,
        // so <root>/Movies/a.mp4 shows as label + /Movies; a path outside that root is shown
        // unchanged.
        String parentDir = new File(fileInfo.path).getParentFile().getAbsolutePath();
        parentDir = parentDir.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "手机存储");
        tv_dir.setText(parentDir);
        tv_size.setText(FormatUtils.formatBytesInByte(new File(fileInfo.path).length()));
        tv_date.setText(DateUtils.parseLongTime(new File(fileInfo.path).lastModified()));
        String format = "";
        // Format is the text after the last dot: clip.v1.mp4 gives mp4, and a name with no dot
        // gives an empty format.
        if (fileInfo.name.contains(".")) {
            format = fileInfo.name.substring(fileInfo.name.lastIndexOf(".") + 1);
        }
        tv_format.setText(format);
        tv_resolution.setText(fileInfo.width + "x" + fileInfo.height);
        // duration is divided by 1000 before formatting, so it is taken as milliseconds; 95500
        // becomes 95 seconds, with the remainder dropped.
        tv_duration.setText(DateUtils.parseSecond(fileInfo.duration / 1000L));

        VideoRecord record = VideoCacheUtils.getVideoRecord(mContext, fileInfo.path);
        if (record != null) {
            // Playback counts as finished only when the saved position equals the duration
            // exactly; stopping even slightly short shows the unfinished label.
            tv_status.setText(record.current == record.duration ? "已结束" : "未结束");
            tv_last_date.setText(DateUtils.parseLongTime(record.time));
            tv_last_duration.setText(DateUtils.parseSecond(record.current / 1000L));
        } else {
            // With no record, both the history heading and its block are hidden, so the history
            // text views are never filled.
            tv_history.setVisibility(View.GONE);
            ll_history.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
    }
}
