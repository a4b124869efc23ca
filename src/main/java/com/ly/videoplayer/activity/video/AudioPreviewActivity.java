/*
 * Plays a temporary audio file once, with looping off, and lets the user keep it by copying it to
 * a target path or throw it away. Both paths arrive as intent extras put by start. Saving copies
 * the file on a background thread behind a progress dialog the user cannot cancel. It then asks
 * the media scanner to index the copy, deletes the temp file and reports the result on the UI
 * thread, closing the screen only on success. Pressing back asks whether to discard or save, and
 * the lifecycle callbacks pause, resume and reset the player.
 */
package com.ly.videoplayer.activity.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.dialog.TipsDialog;
import com.ly.videoplayer.gsyvideo.CustomAudioPlayer;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.FileUtils;
import com.ly.videoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

import java.io.File;
import java.io.IOException;

/**
 * 音频预览页面
 */
public class AudioPreviewActivity extends BaseFragmentActivity {

    /**
     * A new dialog is created on each save and dismissed on the UI thread once the copy ends,
     * whether or not it succeeded.
     */
    private ProgressDialog progressDialog;
    /**
     * Source file for both playback and saving; it is deleted after a successful copy or when the
     * user chooses not to save.
     */
    private String tempPath;
    private String targetPath;

    private TextView btn_done;
    private CustomAudioPlayer audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);
        BannerUtils.setBannerStyle(mActivity,true);
        BannerUtils.setTitle(mActivity,"音频预览");
    }
    @Override
    public void initViewAndEvent() {
        tempPath = getIntent().getStringExtra("tempPath");
        targetPath = getIntent().getStringExtra("targetPath");
        DLog.d(TAG,"tempPath: " + tempPath);


        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        // The shared title-bar done button is relabelled as the save action and made visible.
        btn_done.setText("保存");
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAudio();
            }
        });

        audioPlayer = findViewById(R.id.audioPlayer);
        audioPlayer.setVideoAllCallBack(new GSYSampleCallBack(){
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                DLog.d(TAG,"onPrepared");
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                DLog.d(TAG,"onAutoComplete");
            }
        });

        audioPlayer.setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                DLog.d(TAG,"onProgress: " + progress);
            }
        });

        // Playback starts right after setup with looping off, so onAutoComplete fires once when
        // the file ends.
        audioPlayer.setUp(tempPath, true,"");
        audioPlayer.setLooping(false);
        audioPlayer.setIsTouchWiget(true);
        audioPlayer.setIsTouchWigetFull(true);
        audioPlayer.startPlayLogic();
    }

    private void saveAudio(){
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("音频保存中");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Becomes true only after the copy and the scan broadcast have both run; an
                // IOException from the copy skips it and leaves it false.
                boolean saved = false;
                try {
                    FileUtils.copyFile(new File(tempPath),new File(targetPath));
                    // The scan broadcast lets media apps index the new file at targetPath without
                    // waiting for a full rescan.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(targetPath))));
                    saved = true;
                    FileUtils.deleteFileByPath(tempPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The inner Runnable needs a final copy because saved is reassigned above.
                final boolean finalSaved = saved;

                // Dismissing the dialog, showing toasts and finishing must happen on the UI
                // thread, not on the copy thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (finalSaved){
                            ToastUtils.show(mContext,"音频已保存到: " + targetPath);
                            // The screen closes only on success, so after a failure the user can
                            // press save again.
                            finish();
                        }else{
                            ToastUtils.show(mContext,"视频保存失败");
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        audioPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        audioPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the player on destroy so playback does not continue after the screen is gone.
        audioPlayer.onVideoReset();
    }


    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: the left button discards the temp file and
        // closes, the right one runs the same save as the title button.
        TipsDialog dialog = new TipsDialog(mContext, new TipsDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                FileUtils.deleteFileByPath(tempPath);
                finish();
            }

            @Override
            public void onRightButtonClick() {
                saveAudio();
            }
        });
        dialog.setLeftButtonName("不保存");
        dialog.setRightButtonName("保存");
        dialog.setMessage("音频还未保存，是否保存音频再退出？");
        dialog.show();
    }

    /**
     * Callers must pass both paths; the audio at tempPath is what gets played and later copied to
     * targetPath.
     */
    public static void start(Context context, String tempPath, String targetPath) {
        Intent starter = new Intent(context, AudioPreviewActivity.class);
        starter.putExtra("tempPath",tempPath);
        starter.putExtra("targetPath",targetPath);
        context.startActivity(starter);
    }
}
