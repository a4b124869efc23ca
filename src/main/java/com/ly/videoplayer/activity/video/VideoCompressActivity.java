/*
 * Lets the user pick a compression level for one video and re-encode it with FFmpeg. The source
 * path comes from the intent. After the background view's first layout, the video's metadata is
 * read, the player view is sized to its aspect ratio, and the controller is given the file. The
 * low, middle and high buttons set type to 0, 1 or 2. The done button builds an
 * FFmpegUtils.videoCompress command from that level, the video's shorter side and its bitrate,
 * runs it asynchronously into a temp path, and opens a preview on completion. Playback pauses and
 * resumes with the activity, and onDestroy tells FFmpeg to exit.
 */
package com.ly.videoplayer.activity.video;

import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.gsyvideo.CustomGSYVideoView;
import com.ly.videoplayer.gsyvideo.GSYHorizontalVideoController;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.FormatUtils;
import com.ly.videoplayer.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

public class VideoCompressActivity extends BaseFragmentActivity implements View.OnClickListener {

    private CustomGSYVideoView gsyVideoView;
    private GSYHorizontalVideoController gsyHorizontalVideoController;
    /**
     * Metadata filled by getVideoInfo; every field is 0 until the first layout pass runs it, and
     * frameCount stays 0 below Android P.
     */
    private long height;
    private long width;
    private long rotation;
    private long duration;
    private long frameCount;
    private long bitrate;
    private String mVideoPath;
    private ProgressDialog progressDialog;
    private ViewGroup rl_bg;
    private TextView btn_low,btn_middle,btn_high,btn_done;
    /**
     * Compression level: 0 low, 1 middle (the default), 2 high; passed unchanged to
     * FFmpegUtils.videoCompress.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_compress);
        BannerUtils.setBannerStyle(mActivity,true);
        BannerUtils.setTitle(mActivity,"视频压缩");
    }

    @Override
    public void initViewAndEvent() {
        // The done button is found by an id from the com.zc.shortvideo.helper resource class, then
        // relabeled and made visible for this screen.
        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        btn_done.setText("压缩");
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compressVideo();
            }
        });

        btn_low = findViewById(R.id.btn_low);
        btn_middle = findViewById(R.id.btn_middle);
        btn_high = findViewById(R.id.btn_high);
        btn_low.setOnClickListener(this);
        btn_middle.setOnClickListener(this);
        btn_high.setOnClickListener(this);
        // Runs before any click so the default middle level already shows as selected.
        updateTypeUI();

        mVideoPath = getIntent().getStringExtra("path");
        if(TextUtils.isEmpty(mVideoPath)){
            finish();
        }
        rl_bg = findViewById(R.id.rl_bg);
        gsyVideoView = findViewById(R.id.gsyVideoView);
        gsyHorizontalVideoController = findViewById(R.id.gsyVideoController);
        // Sizing needs the player view's measured width and height, which are 0 before layout. So
        // the work waits for the first global layout, and the listener removes itself so it runs
        // once.
        rl_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rl_bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getVideoInfo();
                initVideoSize();
                gsyHorizontalVideoController.setGsyVideoView(gsyVideoView,mVideoPath);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_high:
                type = 2;
                updateTypeUI();
                break;
            case R.id.btn_low:
                type = 0;
                updateTypeUI();
                break;
            case R.id.btn_middle:
                type = 1;
                updateTypeUI();
                break;
            default:
                break;
        }
    }

    /**
     * Clears all three buttons, then selects the one matching type, so exactly one is selected for
     * values 0 to 2.
     */
    private void updateTypeUI(){
        btn_low.setSelected(false);
        btn_middle.setSelected(false);
        btn_high.setSelected(false);
        if(type == 0){
            btn_low.setSelected(true);
        }else if(type == 1){
            btn_middle.setSelected(true);
        }else if (type ==2){
            btn_high.setSelected(true);
        }
    }

    /**
     * Reads dimensions, rotation, duration and bitrate from the file; these feed both
     * initVideoSize and the compression command.
     */
    private void getVideoInfo() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(mVideoPath);
        String height_str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        height = FormatUtils.parseLong(height_str);
        String width_str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        width = FormatUtils.parseLong(width_str);
        String rotation_str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        rotation = FormatUtils.parseLong(rotation_str);
        String duration_str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        duration = FormatUtils.parseLong(duration_str);
        String bitrate_str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        bitrate = FormatUtils.parseLong(bitrate_str);
        // METADATA_KEY_VIDEO_FRAME_COUNT exists only from API 28 (P), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String frameCount_str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            frameCount = FormatUtils.parseLong(frameCount_str);
        }
        // release is wrapped in a try because it declares IOException.
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DLog.d(TAG, "width: " + width + "|height: " + height + "|rotation: " + rotation + "|duration:" + duration + "|frameCount: " + frameCount + "|bitrate: " + bitrate/1024+"k");
        File file = new File(mVideoPath);
        DLog.d(TAG,"视频大小: "+ FormatUtils.formatBytesInByte(file.length()));
    }

    /**
     * Fits the player inside the space it was laid out in while keeping width/height. Example: a
     * 1920x1080 clip with rotation 0 in a 1080x600 view gives scale 1.78 and width
     * min(1080,1920)=1080. Height is then 1080/1.78=607, above 600, so height becomes 600 and
     * width 600*1.78=1066.
     */
    private void initVideoSize(){
        ViewGroup.LayoutParams layoutParams = gsyVideoView.getLayoutParams();
        float scale = width*1.0f/height;
        int maxHeight = gsyVideoView.getHeight();
        int maxWidth = gsyVideoView.getWidth();
        if(rotation == 0 || rotation == 180){
            // A clip smaller than the view on both sides is stretched to the full view width:
            // 640x360 in a 1080x1920 view gets width 1080 and height 607.
            if(width < maxWidth && height < maxHeight){
                layoutParams.width = (int) Math.max(maxWidth,width);
            }else{
                layoutParams.width = (int) Math.min(maxWidth,width);
            }
            layoutParams.height = (int) (layoutParams.width/scale);
            if(layoutParams.height > maxHeight){
                layoutParams.height = maxHeight;
                layoutParams.width = (int) (layoutParams.height*scale);
            }
        }else{
            // For any other rotation, such as 90 or 270, the stored width and height appear
            // swapped on screen. The view therefore takes the full height and divides by scale: a
            // 1920x1080 clip rotated 90 in a view 600 high gets width 600/1.78=337.
            layoutParams.height = maxHeight;
            layoutParams.width = (int) (layoutParams.height/scale);
        }
        gsyVideoView.setLayoutParams(layoutParams);
        DLog.d(TAG, "播放器大小: "+layoutParams.width+"x"+layoutParams.height);
    }

    /**
     * FFmpeg writes to the temp path; the target path is only handed to VideoPreviewActivity along
     * with it. The command receives the shorter side (1080 for 1920x1080), the source bitrate and
     * type.
     */
    private void compressVideo(){
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("压缩中：0%");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String targetPath = Constants.getCameraTargetPath();
        final String tempPath = Constants.getVideoTempPath();
        String[] cmd = FFmpegUtils.videoCompress(mVideoPath,tempPath,(int)Math.min(width,height),bitrate,type);
        FFmpegCommand.runAsync(cmd, new IFFmpegCallBack() {
            @Override
            public void onCancel() {
                DLog.d(TAG,"compressVideo onCancel");
            }

            @Override
            public void onError(Throwable throwable) {
                DLog.d(TAG,"compressVideo onError: "+throwable.getMessage());
                // An error closes the dialog and shows a toast, leaving the button available for
                // another attempt.
                progressDialog.dismiss();
                ToastUtils.show(mContext,"压缩失败");
            }

            @Override
            public void onProgress(int progress) {
                DLog.d(TAG,"compressVideo onProgress: "+progress);
                // Each progress report rewrites the dialog text with the new percentage.
                progressDialog.setMessage("压缩中："+progress+"%");
            }

            @Override
            public void onComplete() {
                DLog.d(TAG,"compressVideo onComplete");
                progressDialog.dismiss();
                VideoPreviewActivity.start(mContext,tempPath,targetPath);
                btn_done.setEnabled(true);
            }

            @Override
            public void onStart() {
                DLog.d(TAG,"compressVideo onStart");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks guard against the controller not having been looked up yet; only a
        // paused player is resumed, and only a playing one is paused.
        if(gsyHorizontalVideoController!=null&&gsyHorizontalVideoController.isPause()){
            gsyHorizontalVideoController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(gsyHorizontalVideoController!=null&&gsyHorizontalVideoController.isPlaying()){
            gsyHorizontalVideoController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // FFmpeg is told to exit when the screen is destroyed, before the base class's own
        // teardown.
        FFmpegCommand.exit();
        super.onDestroy();
    }
}
