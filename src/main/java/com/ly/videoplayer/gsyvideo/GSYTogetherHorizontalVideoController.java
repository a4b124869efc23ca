/*
 * Plays a list of local videos back to back as one combined timeline, using one
 * TogetherGSYVideoPlayer per clip, shown one at a time inside the RelativeLayout given to
 * setVideoContainer, which must be called before addVideo. videoPathList (paths and durations) and
 * videoPlayerList are kept index-aligned: every add, move or remove edits both and then restarts
 * from the first clip. The overall position is the sum of the durations of clips before
 * currentIndex plus the current player's position, shown against maxDuration on a read-only seek
 * bar. When a clip completes the next one is swapped in and started; after the last, the
 * controller stops with the first clip shown and currentIndex at -1.
 */
package com.ly.videoplayer.gsyvideo;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ly.videoplayer.R;
import com.ly.videoplayer.activity.video.VideoTogetherActivity;
import com.ly.videoplayer.model.VideoFile;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.DateUtils;
import com.ly.videoplayer.utils.FormatUtils;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GSYTogetherHorizontalVideoController extends FrameLayout implements View.OnClickListener {

    private String TAG = GSYTogetherHorizontalVideoController.class.getSimpleName();
    private Context mContext;
    private ImageView iv_play;
    private SeekBar seekBar;
    private TextView tv_time_left,tv_time_right;
    /**
     * maxDuration is the sum of all clip durations read from metadata; playDuration is the
     * position on the combined timeline.
     */
    private int maxDuration,playDuration;

    /**
     * Same order and size as videoPathList; index i here plays entry i there.
     */
    private List<TogetherGSYVideoPlayer> videoPlayerList=new ArrayList<>();
    /**
     * Drives the button icon; set by this controller rather than read from a player's state.
     */
    private boolean playing;
    /**
     * Index of the clip in play in both lists, or -1 when the list is empty or the sequence has
     * finished.
     */
    private int currentIndex=-1;
    private RelativeLayout videoContainer;
    private VideoTogetherActivity videoTogetherActivity;
    private List<VideoFile> videoPathList=new ArrayList<>();

    public GSYTogetherHorizontalVideoController(Context context) {
        super(context);
        init(context);
    }
    public GSYTogetherHorizontalVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYTogetherHorizontalVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    public void init(Context context) {
        this.mContext = context;

        View.inflate(mContext, getLayoutId(), this);
        iv_play = findViewById(R.id.iv_play);
        seekBar = findViewById(R.id.seekBar);
        // The bar only displays progress; the user cannot drag it.
        seekBar.setEnabled(false);

        tv_time_left = findViewById(R.id.tv_time_left);
        tv_time_right = findViewById(R.id.tv_time_right);
        iv_play.setOnClickListener(this);
        changeUI();
    }

    public void setVideoContainer(VideoTogetherActivity videoTogetherActivity,RelativeLayout videoContainer){
        this.videoContainer = videoContainer;
        this.videoTogetherActivity=videoTogetherActivity;

    }
    public List<VideoFile> getVideoPathList() {
        return videoPathList;
    }

    public void addVideo(String videoPath) {
        DLog.d(TAG, "addVideo: "+videoPath);
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        // Duration comes from the file's metadata, in milliseconds, before any player is created.
        retr.setDataSource(videoPath);
        String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { retr.release(); } catch (IOException e) { e.printStackTrace(); }
        int duration = (int) FormatUtils.parseLong(time);
        VideoFile video=new VideoFile();
        video.path=videoPath;
        video.duration=duration;
        videoPathList.add(video);
        // The total grows with each clip: clips of 4000 and 6000 give 10000.
        maxDuration+=duration;
        updateMaxTimeUI();
        updateTimeUI();

        TogetherGSYVideoPlayer videoPlayer=new TogetherGSYVideoPlayer(mContext);
        // Tag and position use the list size before adding, which is the index this player is
        // about to take.
        videoPlayer.setPlayTag(TAG +videoPlayerList.size());
        videoPlayer.setPlayPosition(videoPlayerList.size());
        videoPlayerList.add(videoPlayer);
        videoPlayer.setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                DLog.d(TAG, "onProgress: progress="+progress+"|currentPosition="+currentPosition+"|duration="+duration);
                // Recomputed from scratch on each tick: with currentIndex 1, a first clip of 4000
                // and currentPosition 1500, playDuration becomes 5500.
                playDuration=0;
                for (int i=0;i<currentIndex;i++){
                    playDuration+=videoPathList.get(i).duration;
                }
                playDuration=playDuration+currentPosition;
                updateTimeUI();
            }
        });

        videoPlayer.setVideoAllCallBack(new GSYSampleCallBack(){
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                DLog.d(TAG, "onPrepared");
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                DLog.d(TAG, "onAutoComplete");
                // The finished player is reset before the next clip is swapped in.
                videoPlayer.onVideoReset();
                playNextVideo();
            }
        });
        videoPlayer.setUp(videoPath,true,"");
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A thumbnail loaded from the video path is shown while the player is not playing.
        Glide.with(mContext).load(videoPath).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().into(imageView);
        videoPlayer.setThumbImageView(imageView);

        // Every added clip restarts the whole sequence from the first clip.
        reStartVideo();
    }
    /**
     * Listeners are cleared before releasing so this player no longer reports into the controller.
     * The caller must already have removed the matching videoPathList entry, since resetMaxTime
     * sums that list.
     */
    private void removeVideo(int index){
        TogetherGSYVideoPlayer videoPlayer = videoPlayerList.get(index);
        videoPlayer.setVideoAllCallBack(null);
        videoPlayer.setGSYVideoProgressListener(null);
        videoPlayer.releaseVideos();
        videoContainer.removeView(videoPlayer);
        videoPlayerList.remove(index);
        resetMaxTime();
    }

    /**
     * Requires currentIndex to be valid; it is called only from a clip's completion.
     */
    private void playNextVideo(){
        playDuration=0;
        for (int i=0;i<currentIndex;i++){
            playDuration+=videoPathList.get(i).duration;
        }
        // Moves the timeline to the end of the finished clip: clip 0 of 4000 gives playDuration
        // 4000.
        playDuration=playDuration+(int)videoPathList.get(currentIndex).duration;
        updateTimeUI();
        if (currentIndex<videoPathList.size()-1){
            currentIndex++;
            // Only one player sits in the container at a time, so the old one is removed before
            // the next is added full size.
            videoContainer.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            videoContainer.addView(videoPlayerList.get(currentIndex), layoutParams);
            videoPlayerList.get(currentIndex).startPlayLogic();
        }else{
            // After the last clip the sequence stops; the first clip's player is shown but not
            // started, and the next button press restarts via onClick.
            playing=false;
            currentIndex=-1;
            playDuration=0;
            updateTimeUI();
            videoContainer.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            videoContainer.addView(videoPlayerList.get(0), layoutParams);
        }
        changeUI();
    }
    /**
     * Resets every player and starts again from clip 0, or clears all totals when the list is
     * empty.
     */
    private void reStartVideo(){
        if (videoPlayerList.size()>0){
            for (TogetherGSYVideoPlayer videoPlayer:videoPlayerList){
                videoPlayer.onVideoReset();
            }
            playDuration=0;
            // maxDuration itself is not recomputed here; add and remove keep it up to date.
            updateMaxTimeUI();
            updateTimeUI();
            currentIndex=0;
            videoContainer.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            videoContainer.addView(videoPlayerList.get(0), layoutParams);
            videoPlayerList.get(0).startPlayLogic();
            playing=true;
            changeUI();
        }else{
            playDuration=0;
            maxDuration=0;
            updateMaxTimeUI();
            updateTimeUI();
            currentIndex=-1;
            playing=false;
            changeUI();
        }

    }
    private void updateMaxTimeUI(){
        tv_time_right.setText(DateUtils.parseMinuteSecond(maxDuration));
    }
    private void resetMaxTime(){
        maxDuration=0;
        for (VideoFile videoFile:videoPathList){
            maxDuration+=videoFile.duration;
        }
        updateMaxTimeUI();
    }
    private void updateTimeUI(){
        tv_time_left.setText(DateUtils.parseMinuteSecond(playDuration));
        // The bar's maximum is the total duration, so progress is set in the same units without
        // scaling.
        seekBar.setMax(maxDuration);
        seekBar.setProgress(playDuration);
    }
    private TogetherGSYVideoPlayer getCurrentPlayer(){
        if (currentIndex<0){
            // No current player once the sequence has finished or nothing was added.
            return null;
        }
        return videoPlayerList.get(currentIndex);
    }

    private void changeUI(){
        if (playing){
            iv_play.setImageResource(R.drawable.ic_pause_white_small);
        }else {
            iv_play.setImageResource(R.drawable.ic_play_white_small);
        }
    }
    public void resume() {
        if (getCurrentPlayer()==null){
            return;
        }
        // A paused clip resumes in place; any other state starts the current clip again.
        if (getCurrentPlayer().getCurrentState()==GSYVideoView.CURRENT_STATE_PAUSE){
            getCurrentPlayer().onVideoResume();
        }else {
            getCurrentPlayer().startPlayLogic();
        }
        playing=true;
        changeUI();
    }

    public void pause() {
        if (getCurrentPlayer()==null){
            return;
        }
        getCurrentPlayer().onVideoPause();
        playing=false;
        changeUI();
    }
    public boolean isPause() {
        if (getCurrentPlayer()==null){
            return false;
        }
        return getCurrentPlayer().getCurrentState() == GSYVideoView.CURRENT_STATE_PAUSE;
    }


    public boolean isPlaying() {
        if (getCurrentPlayer()==null){
            return false;
        }
        return getCurrentPlayer().getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING;
    }

    /**
     * position is within the current clip only, not on the combined timeline.
     */
    public void seekTo(int position) {
        if (getCurrentPlayer()==null){
            return;
        }
        getCurrentPlayer().seekTo(position);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play){
            // currentIndex -1 with clips present means the sequence finished, so a press restarts
            // it from the first clip.
            if (currentIndex==-1&&videoPathList.size()>0){
                // 已结束状态，重新开始播放
                reStartVideo();
                return;
            }
            if (getCurrentPlayer()==null){
                return;
            }
            if (getCurrentPlayer().getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) {
                pause();
                playing=false;
                changeUI();
            } else {
                resume();
                playing=true;
                changeUI();
            }
        }
    }

    public void moveLeft(int position){
        if (position<=0){
            // 如果已经是在第1个，不进行移动
        }else{
            // Both lists are swapped together to stay aligned, the adapter's selection follows the
            // moved item, and playback restarts: position 2 swaps entries 1 and 2 and selects 1.
            Collections.swap(videoPathList,position-1,position);
            Collections.swap(videoPlayerList, position - 1, position);
            videoTogetherActivity.getVideoAdapter().setCurrentPosition(position-1);
            videoTogetherActivity.getVideoAdapter().notifyDataSetChanged();
            reStartVideo();
        }
    }
    public void moveRight(int position){
        if (position>=videoPathList.size()-1){
            // 如果已经是最后一个了，不进行移动
        }else{
            // Position 1 swaps entries 1 and 2 and selects 2; the last index is left as is.
            Collections.swap(videoPathList,position,position+1);
            Collections.swap(videoPlayerList, position, position + 1);
            videoTogetherActivity.getVideoAdapter().setCurrentPosition(position+1);
            videoTogetherActivity.getVideoAdapter().notifyDataSetChanged();
            reStartVideo();
        }
    }

    public void remove(int position){
        // The path entry goes first so resetMaxTime, reached through removeVideo, sums only the
        // remaining clips.
        videoPathList.remove(position);
        removeVideo(position);
        // Selection moves to the previous item, or stays at 0: removing position 3 selects 2.
        int index=position>0?position-1:position;
        videoTogetherActivity.getVideoAdapter().setCurrentPosition(index);
        videoTogetherActivity.getVideoAdapter().notifyDataSetChanged();
        reStartVideo();

    }
    public int getLayoutId(){
        return R.layout.layout_horizontal_video_controller;
    }
}
