/*
 * Drives the recording screen of SuperCameraActivity. init binds the buttons, and onClick sends
 * each one to a camera swap, flash toggle, beauty toggle, filter dialog, album picker, or start or
 * stop of recording. Filter state is split between the chosen-filter list and the isBeautyFilter
 * flag. resetFilter merges the two into the single hard video filter on the live view whenever
 * either one changes. Stopping a recording hands the returned file path to the activity one second
 * later.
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
import com.ly.videoplayer.activity.video.SuperCameraActivity;
import com.ly.videoplayer.dialog.FilterSelectDialog;
import com.ly.videoplayer.filter.FilterFactory;
import com.ly.videoplayer.filter.FilterInfo;
import com.ly.videoplayer.filter.FilterType;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.view.CameraBtnView;
import com.ly.videoplayer.view.CameraProgressView;

import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;
import me.lake.librestreaming.filter.hardvideofilter.HardVideoGroupFilter;
import me.lake.librestreaming.ws.StreamLiveCameraView;
import me.lake.librestreaming.ws.filter.hardfilter.GPUImageBeautyFilter;
import me.lake.librestreaming.ws.filter.hardfilter.extra.GPUImageCompatibleFilter;

/**
 * 录制视频控制器
 */

public class CameraController implements View.OnClickListener {
    /**
     * Flipped by the beauty button and read by resetFilter, so a filter chosen from the dialog
     * keeps the beauty setting.
     */
    boolean isBeautyFilter = false;
    /**
     * Tracked only locally; toggleFlashLight flips the camera, so the label stays correct only
     * while every flash change goes through this button.
     */
    boolean isFlash = false;
    private StreamLiveCameraView liveCameraView;
    private SuperCameraActivity mActivity;

    private TextView btn_rotate; // 切换前后摄像头
    private TextView btn_beauty; // 美颜
    private TextView btn_filter; // 滤镜
    private TextView btn_flash; // 闪光灯
    private TextView btn_album; // 相册
    private TextView btn_helper;

    private CameraBtnView iv_camera_start;
    private CameraProgressView iv_camera_stop;
    private ProgressBar video_record_progressbar;
    private FilterSelectDialog filterSelectDialog;

    private View rl_preview_layout;
    private View rl_record_layout;

    /**
     * Holds at most one chosen filter, because addGPUImageFilter clears the list before adding.
     */
    private LinkedList<BaseHardVideoFilter> filters = new LinkedList<>();


    /**
     * init looks up views by id, so the activity's layout must already be set when this is built.
     */
    public CameraController(SuperCameraActivity mActivity, StreamLiveCameraView liveCameraView) {
        this.mActivity = mActivity;
        this.liveCameraView = liveCameraView;
        init();
    }


    private void init() {

        rl_preview_layout = mActivity.findViewById(R.id.rl_preview_layout);
        rl_record_layout = mActivity.findViewById(R.id.rl_record_layout);


        btn_rotate = mActivity.findViewById(R.id.btn_rotate);
        btn_rotate.setOnClickListener(this);

        btn_beauty = mActivity.findViewById(R.id.btn_beauty);
        btn_beauty.setOnClickListener(this);


        btn_filter = mActivity.findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(this);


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
     * 清除滤镜
     */
    public void clearFilter() {
        // After clearing, resetFilter leaves only the beauty filter if it is on, and otherwise no
        // filter at all.
        filters.clear();
        resetFilter();
    }

    /**
     * 添加GPUImage滤镜
     *
     * @param filter
     */
    public void addGPUImageFilter(final GPUImageFilter filter) {
        // Clears first so a new choice replaces the old filter rather than stacking on it.
        filters.clear();
        filters.add(new GPUImageCompatibleFilter(filter));
        resetFilter();
    }

    /**
     * 重新设置滤镜
     */
    public void resetFilter() {
        if (isBeautyFilter) {
            //再添加美肤
            final LinkedList<BaseHardVideoFilter> groupFilters = new LinkedList<>();
            // The beauty filter is added to a copy, so the chosen-filter list never holds it and
            // the next reset does not add it twice.
            if (filters.size() > 0) {
                groupFilters.addAll(filters);
            }
            // The beauty filter is appended last: with a lookup chosen and beauty on, the group is
            // [lookup, beauty]; with nothing chosen it is just [beauty].
            groupFilters.add(new GPUImageCompatibleFilter(new GPUImageBeautyFilter()));
            liveCameraView.setHardVideoFilter(new HardVideoGroupFilter(groupFilters));

            // The label is also set here, so calls from the filter dialog keep the button text in
            // step with the flag.
            btn_beauty.setText("美颜开");
        } else {
            //不加美颜
            if (filters.size() > 0) {
                liveCameraView.setHardVideoFilter(new HardVideoGroupFilter(filters));
            } else {
                // Passing null removes any filter from the live view when neither beauty nor a
                // chosen filter is active.
                liveCameraView.setHardVideoFilter(null);
            }
            btn_beauty.setText("美颜关");
        }
    }

    /**
     * 开始录制视频
     */
    private void startRecord() {
        // The guard makes a second start press during recording do nothing.
        if (!liveCameraView.isRecord()) {
            Toast.makeText(mActivity, "开始录制视频", Toast.LENGTH_SHORT).show();
            final String path = Constants.getVideoTempPath();
            // The output size is fixed at 1080x1920 no matter what screen the device has.
            liveCameraView.startRecord(path,1080,1920);
        }
    }

    /**
     * 结束录制视频
     */
    private void stopRecord() {
        if (liveCameraView.isRecord()) {
            // stopRecord returns the path of the finished file, which is kept for the delayed
            // callback.
            final String path = liveCameraView.stopRecord();
            // A Handler built without a Looper uses the calling thread's looper, here the UI
            // thread of onClick, so showResultLayout runs there after 1000 ms.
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
                isBeautyFilter = !isBeautyFilter;
                if (isBeautyFilter) {
                    btn_beauty.setText("美颜开");
                } else {
                    btn_beauty.setText("美颜关");
                }
                resetFilter();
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
            case R.id.btn_filter:
                //弹出滤镜
                if (null == filterSelectDialog) {
                    // The dialog is created once and reused. A LOOKUP choice builds a filter from
                    // its lut and intensity, while other types come from the factory by type.
                    filterSelectDialog = new FilterSelectDialog(mActivity, (FilterInfo info) -> {
                            DLog.d("CameraController",info.toString());
                            if(info.filterType== FilterType.LOOKUP){
                                GPUImageFilter lookupFilter = FilterFactory.getFilter(mActivity, info.lut,info.intensity);
                                addGPUImageFilter(lookupFilter);
                            }else{
                                GPUImageFilter filter = FilterFactory.getFilter(mActivity, info.filterType);
                                // A null from the factory means the chosen type has no filter, so
                                // any current filter is cleared.
                                if (null==filter){
                                    //取消滤镜
                                    clearFilter();
                                }else {
                                    addGPUImageFilter(filter);
                                }
                            }
                    });
                }
                filterSelectDialog.show();
                break;
            case R.id.iv_camera_start:
                // Switches to the recording controls and starts the progress animation before
                // recording begins.
                rl_preview_layout.setVisibility(View.GONE);
                rl_record_layout.setVisibility(View.VISIBLE);
                iv_camera_stop.startAmim();
                //开始录制视频
                startRecord();
                mActivity.showBackImage(false);
                break;
            case R.id.iv_camera_stop:
                //结束录制视频
                stopRecord();
                // The preview controls come back right away, while the result layout appears only
                // after stopRecord's one-second delay.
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
