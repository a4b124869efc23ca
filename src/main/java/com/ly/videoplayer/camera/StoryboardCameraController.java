/*
 * Runs the camera screen of StoryboardCameraActivity, saving each recording as a numbered clip in
 * a given folder. The constructor stores the folder and step. startRecord chooses the step path
 * when step is 0 or more and the temp path otherwise, and records at the device's screen size. The
 * beauty button sets or clears one beauty filter directly on the live view, with no filter list.
 * Stopping a recording passes the file path to the activity after one second.
 */
package com.ly.videoplayer.camera;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ly.videoplayer.R;
import com.ly.videoplayer.activity.video.SelectAlbumActivity;
import com.ly.videoplayer.activity.video.StoryboardCameraActivity;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DeviceUtils;
import com.ly.videoplayer.view.CameraBtnView;
import com.ly.videoplayer.view.CameraProgressView;

import me.lake.librestreaming.ws.StreamLiveCameraView;
import me.lake.librestreaming.ws.filter.hardfilter.GPUImageBeautyFilter;
import me.lake.librestreaming.ws.filter.hardfilter.extra.GPUImageCompatibleFilter;

/**
 * 录制视频控制器
 */

public class StoryboardCameraController implements View.OnClickListener {
    boolean isBeautyFilter = false;
    boolean isFlash = false;
    private StreamLiveCameraView liveCameraView;
    private StoryboardCameraActivity mActivity;

    private TextView btn_rotate; // 切换前后摄像头
    private TextView btn_beauty; // 美颜
    private TextView btn_flash; // 闪光灯
    private TextView btn_album; // 相册
    private TextView btn_helper;

    private CameraBtnView iv_camera_start;
    private CameraProgressView iv_camera_stop;
    private ProgressBar video_record_progressbar;

    private View rl_preview_layout;
    private View rl_record_layout;

    /**
     * Clip index within videoDir; a negative value sends the recording to the temp path.
     */
    private int step;
    private String videoDir;//视频片段存放的文件夹


    /**
     * init looks up views by id, so the activity's layout must already be set.
     */
    public StoryboardCameraController(StoryboardCameraActivity mActivity, StreamLiveCameraView liveCameraView, String videoDir, int step) {
        this.mActivity = mActivity;
        this.liveCameraView = liveCameraView;
        this.videoDir = videoDir;
        this.step = step;

        init();
    }


    private void init() {
        rl_preview_layout = mActivity.findViewById(R.id.rl_preview_layout);
        rl_record_layout = mActivity.findViewById(R.id.rl_record_layout);

        btn_rotate = mActivity.findViewById(R.id.btn_rotate);
        btn_rotate.setOnClickListener(this);


        btn_beauty = mActivity.findViewById(R.id.btn_beauty);
        btn_beauty.setOnClickListener(this);

        btn_flash = mActivity.findViewById(R.id.btn_flash);
        btn_flash.setOnClickListener(this);


        btn_album = mActivity.findViewById(R.id.btn_album);
        btn_album.setOnClickListener(this);


        btn_helper = mActivity.findViewById(R.id.btn_helper);
        btn_helper.setOnClickListener(this);


        iv_camera_start = mActivity.findViewById(R.id.iv_camera_start);
        iv_camera_start.setOnClickListener(this);


        video_record_progressbar = mActivity.findViewById(R.id.video_record_progressbar);

        iv_camera_stop = mActivity.findViewById(R.id.iv_camera_stop);
        iv_camera_stop.setOnClickListener(this);


    }


    /**
     * 开始录制视频
     */
    private void startRecord() {
        if (!liveCameraView.isRecord()) {
            Toast.makeText(mActivity, "开始录制视频", Toast.LENGTH_SHORT).show();
            String path;
            // For example, step 2 records to getCameraStepRecordPath(videoDir, 2), and step -1
            // records to getVideoTempPath().
            if (step >= 0) {
                path = Constants.getCameraStepRecordPath(videoDir, step);
                // The output size follows the screen width and height from DeviceUtils instead of
                // a fixed size.
                liveCameraView.startRecord(path, DeviceUtils.getDeviceWidth(mActivity), DeviceUtils.getDeviceHeight(mActivity));
            } else {
                path = Constants.getVideoTempPath();
                liveCameraView.startRecord(path, DeviceUtils.getDeviceWidth(mActivity), DeviceUtils.getDeviceHeight(mActivity));
            }
        }
    }

    /**
     * 结束录制视频
     */
    private void stopRecord() {
        if (liveCameraView.isRecord()) {
            final String path = liveCameraView.stopRecord();
            // The Handler binds to the UI thread's looper, so showResultLayout runs there 1000 ms
            // after stopping.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                public void run() {
                    mActivity.showResultLayout(path);
                }
            }, 1000);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rotate://切换摄像头
                liveCameraView.swapCamera();
                break;
            case R.id.btn_flash:
                isFlash = !isFlash;
                if (isFlash) {
                    btn_flash.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_camera_flash_on, 0, 0);

                    btn_flash.setText("闪光开");
                } else {
                    btn_flash.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_camera_flash_off, 0, 0);

                    btn_flash.setText("闪光关");
                }
                liveCameraView.toggleFlashLight();
                break;
            case R.id.btn_beauty:
                // The flag starts off, so the first press turns beauty on.
                isBeautyFilter = !isBeautyFilter;
                if (isBeautyFilter) {
                    // This replaces whatever filter the view held with the beauty filter alone.
                    liveCameraView.setHardVideoFilter(new GPUImageCompatibleFilter<>(new GPUImageBeautyFilter()));
                    btn_beauty.setText("美颜开");
                } else {
                    // null removes all filtering from the live view.
                    liveCameraView.setHardVideoFilter(null);
                    btn_beauty.setText("美颜关");
                }
                break;
            case R.id.btn_album:

                Intent intent = new Intent(mActivity, SelectAlbumActivity.class);
                intent.putExtra("video", true);
                intent.putExtra("type", 0);
                intent.putExtra("single", true);
                // The extras ask the picker for one video; 1000 is the request code the activity
                // receives with the result.
                mActivity.startActivityForResult(intent, 1000);
                break;
            case R.id.btn_helper:
                break;
            case R.id.iv_camera_start:
                // Swaps to the recording controls and starts the progress animation before
                // recording begins.
                rl_preview_layout.setVisibility(View.GONE);
                rl_record_layout.setVisibility(View.VISIBLE);

                iv_camera_stop.startAmim();


                //开始录制视频
                startRecord();
                mActivity.showBackImage(false);
                break;
            case R.id.iv_camera_stop:
                // Stop does nothing if no recording is running, but the layout below is still
                // switched back to preview.
                stopRecord();
                mActivity.showBackImage(true);

                rl_preview_layout.setVisibility(View.VISIBLE);
                rl_record_layout.setVisibility(View.GONE);
                iv_camera_stop.stopAnim();
                break;
            default:
                break;
        }
    }

}
