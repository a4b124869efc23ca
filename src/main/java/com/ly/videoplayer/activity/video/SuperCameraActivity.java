/*
 * Records or imports a single video, plays it back for review, and on save copies it to a camera
 * target path, asks the media scanner to index it and records the path with VideoCacheUtils. The
 * camera panel and the result panel share the screen: showResultLayout switches to the result,
 * showCameraLayout switches back, and retry, back and the system back key use the result panel's
 * visibility to pick between those and finishing. showResultLayout is public for callers outside
 * this class, and onActivityResult uses it for imports after copying the pick to a temp path.
 * videoPath names a working copy that is deleted after a save or a retry.
 */
package com.ly.videoplayer.activity.video;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.camera.CameraController;
import com.ly.videoplayer.dao.VideoCacheUtils;
import com.ly.videoplayer.gsyvideo.NoControllerViewPlayer;
import com.ly.videoplayer.model.PhotoData;
import com.ly.videoplayer.permissions.PermissionsManager;
import com.ly.videoplayer.permissions.PermissionsResultAction;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.FileUtils;
import com.ly.videoplayer.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.lake.librestreaming.ws.StreamAVOption;
import me.lake.librestreaming.ws.StreamLiveCameraView;

public class SuperCameraActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View rl_camera_layout,rl_result_layout;
    private TextView btn_retry,btn_save;
    private StreamLiveCameraView cameraView;
    private CameraController cameraController;
    private StreamAVOption streamAVOption;
    private NoControllerViewPlayer videoPlayer;
    private ImageView imageView;
    /**
     * Path of the clip shown in the result panel; saveVideo copies from it and retry deletes the
     * file it names.
     */
    private String videoPath;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_camera);
        setTranslucentStatus();
        BannerUtils.setTitle(mActivity,"");
        BannerUtils.setBackgroudColor(mActivity,mActivity.getResources().getColor(R.color.transparent));
        BannerUtils.setBackImage(mActivity, R.drawable.ic_nav_back_white);
        mActivity.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void initViewAndEvent() {
        rl_camera_layout = findViewById(R.id.rl_camera_layout);
        cameraView = findViewById(R.id.cameraView);
        initCamera();

        rl_result_layout = findViewById(R.id.rl_result_layout);
        btn_retry = findViewById(R.id.btn_retry);
        btn_save = findViewById(R.id.btn_save);
        btn_retry.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        videoPlayer = findViewById(R.id.videoPlayer);
        videoPlayer.setLooping(false);
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.setIsTouchWigetFull(true);
    }

    private void initCamera() {
        streamAVOption = new StreamAVOption();
        // Fixed capture settings: a 720x1280 preview, a video bitrate of 1024*1024*16 = 16,777,216
        // and 25 frames per second. They have to be set before cameraView.init, which receives
        // this option object.
        streamAVOption.previewWidth = 720;
        streamAVOption.previewHeight = 1280;
        streamAVOption.videoBitrate = 1024 * 1024 * 16;
        streamAVOption.videoFramerate = 25;
        cameraView.init(this,streamAVOption);
        cameraController = new CameraController(this,cameraView);
    }

    public void showBackImage(boolean isShow){
        if(isShow){
            findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.iv_back).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the path, hides the camera panel and starts playing the clip with a center-cropped
     * thumbnail that Glide loads from the same file.
     */
    public void showResultLayout(String path){
        this.videoPath = path;
        showBackImage(true);
        rl_camera_layout.setVisibility(View.INVISIBLE);
        rl_result_layout.setVisibility(View.VISIBLE);
        videoPlayer.setUp(path,true,"");
        // The thumbnail view is created on the first result and reused afterwards.
        if(imageView == null){
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Glide.with(mContext).load(new File(path)).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().into(imageView);
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.startPlayLogic();
    }

    public void showCameraLayout(){
        rl_camera_layout.setVisibility(View.VISIBLE);
        rl_result_layout.setVisibility(View.INVISIBLE);
        videoPlayer.onVideoReset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
        videoPlayer.onVideoReset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_retry:
                // Retry throws the take away by deleting its working copy before the camera
                // returns, so rejected clips do not accumulate.
                FileUtils.deleteFileByPath(videoPath);
                showCameraLayout();
                break;
            case R.id.btn_save:
                // Save does nothing until a clip has been shown.
                if(!TextUtils.isEmpty(videoPath)){
                    saveVideo();
                }
                break;
            case R.id.iv_back:
                // Unlike retry, going back from the result panel returns to the camera without
                // deleting the working copy.
                if(rl_result_layout.getVisibility() == View.VISIBLE){
                    showCameraLayout();
                }else{
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog cannot be cancelled, so the screen stays blocked until the worker
     * thread's UI callback dismisses it.
     */
    private void saveVideo() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("视频保存中");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    // Order matters: the copy must succeed before the scan broadcast and the cache
                    // entry are made. result is set before the working copy is deleted, so the
                    // save counts as done once the target file exists.
                    String targetPath = Constants.getCameraTargetPath();
                    FileUtils.copyFile(new File(videoPath),new File(targetPath));
                    // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new file
                    // so gallery apps can list it.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(targetPath))));
                    VideoCacheUtils.addVideoPath(mContext,targetPath);
                    result = true;
                    FileUtils.deleteFileByPath(videoPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the anonymous Runnable can read it.
                final boolean finalResult = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Success closes the activity; failure keeps the result panel open so
                        // saving can be tried again.
                        if(finalResult){
                            ToastUtils.show(mContext,"视频已保存到相册");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG,"onActivityResult: requestCode="+requestCode+",resultCode="+resultCode);
        // Only results for request code 1000 flagged as video are imported; the first PhotoData in
        // the returned list names the source file.
        if(requestCode == 1000 && resultCode == RESULT_OK){
            if(data != null && data.getBooleanExtra("video",false)){
                final int type = data.getIntExtra("type",0);
                final List<PhotoData> lists = (List<PhotoData>) data.getSerializableExtra("list");
                final String path = lists.get(0).path;
                // The copy runs off the main thread; success and failure are both posted back with
                // runOnUiThread before views or toasts are touched.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The pick is copied to the temp video path, the same kind of working copy
                        // that retry and save later delete, so the user's original file is not
                        // removed.
                        final String newPath = Constants.getVideoTempPath();
                        try {
                            FileUtils.copyFile(new File(path),new File(newPath));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResultLayout(newPath);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(mContext, "视频导入失败");
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(rl_result_layout.getVisibility() == View.VISIBLE){
            showCameraLayout();
        }else{
            finish();
        }
    }

    /**
     * Starts without a request code; the saved clip is reported only through the toast, the media
     * scanner and VideoCacheUtils.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity,SuperCameraActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns true only when both camera and microphone permission are already granted; otherwise
     * it requests them and returns false immediately, so the caller has to retry after the user
     * responds.
     */
    public static boolean grantCameraPermission(Activity mContext) {
        String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        boolean granted = true;
        for(int i=0;i<permission.length;i++){
            if(ContextCompat.checkSelfPermission(mContext,permission[i]) != PackageManager.PERMISSION_GRANTED){
                granted = false;
                break;
            }
        }
        if(!granted){
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mContext, permission, new PermissionsResultAction() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied(String permission) {

                }
            });
            return false;
        }
        return true;
    }
}
