/*
 * Wraps a MediaPlayer that renders into a caller-supplied SurfaceTexture, and drives an overlay
 * with a play/pause button and a percentage progress bar. currentStatus is the shared state: the
 * prepare callbacks, play, pause, setSpeed, changeCutTime, clicks and the progress timer all move
 * it, and changeUI redraws the overlay from it. Construction inflates the layout; initVideoPlayer
 * must follow, and playback calls do nothing until preparation moves the state past STATUS_NORMAL.
 * A background Timer polls every 300 ms and posts to the UI thread to update progress and keep
 * playback inside the startTime–endTime cut range; release stops the timer and frees the player.
 */
package com.ly.videoplayer.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ly.videoplayer.R;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.video.impl.OnPlayProgressListener;
import com.ly.videoplayer.video.impl.OnPlayStatusListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 视频播放控制器
 */
public class GlVideoController extends FrameLayout implements View.OnClickListener {
    private String TAG = "GlVideoController";
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private View rl_controller;
    private ImageView iv_play;
    private ProgressBar video_progress;
    /**
     * Timer that runs on its own thread; it is replaced on each start because a cancelled Timer
     * cannot schedule again.
     */
    private Timer mProgressTimer;
    private TimerTask mProgressTimerTask;

    /**
     * Cut range in milliseconds, the unit MediaPlayer.seekTo and getCurrentPosition use; both stay
     * 0 until changeCutTime sets them, so no end check fires by default.
     */
    private int startTime;
    private int endTime;
    private boolean looping = false;
    /**
     * Starts at STATUS_NORMAL (0) because ints default to zero, which keeps the controls disabled
     * until the player reports it is prepared.
     */
    private int currentStatus;
    private final int STATUS_NORMAL = 0;
    private final int STATUS_PREPARED = 1;
    private final int STATUS_PLAYING = 2;
    private final int STATUS_PAUSED = 3;
    private final int STATUS_END = 4;

    public GlVideoController(Context context) {
        super(context);
        init(context);
    }

    public GlVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GlVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The inflated layout must contain views with the ids rl_controller, iv_play and
     * video_progress, because init uses all three without a null check.
     */
    public int getLayoutId() {
        return R.layout.layout_video_controller;
    }

    /**
     * Called by every constructor; changeUI runs at the end so the play button is hidden from the
     * start while the status is still NORMAL.
     */
    public void init(Context context) {
        mContext = context;
        inflate(context, getLayoutId(), this);
        rl_controller = findViewById(R.id.rl_controller);
        iv_play = findViewById(R.id.iv_play);
        video_progress = findViewById(R.id.video_progress);
        rl_controller.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        changeUI();
    }

    /**
     * Preparation is asynchronous: the status only becomes PREPARED in onPrepared, so play, pause
     * and changeCutTime return early until then. A failure in setDataSource or setSurface is
     * reported to the status listener as MEDIA_ERROR_UNKNOWN.
     */
    public void initVideoPlayer(String videoPath, SurfaceTexture surfaceTexture) {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(videoPath);
            Surface surface = new Surface(surfaceTexture);
            mMediaPlayer.setSurface(surface);
            surface.release();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mOnPlayStatusListener != null)
                        mOnPlayStatusListener.onError(mMediaPlayer, what, extra);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    currentStatus = STATUS_PREPARED;
                    if (mOnPlayStatusListener != null)
                        mOnPlayStatusListener.onPrepared(mMediaPlayer);
                    changeUI();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A clip can finish between timer ticks, so the bar is forced to full here.
                    if (video_progress != null) {
                        video_progress.setMax(100);
                        video_progress.setProgress(100);
                    }
                    currentStatus = STATUS_END;
                    cancelProgressTimer();
                    changeUI();
                    if (mOnPlayStatusListener != null)
                        mOnPlayStatusListener.onComplete(mMediaPlayer);
                    // With startTime 0 there is no seek; calling start on a completed MediaPlayer
                    // begins again from the start. play accepts STATUS_END, so looping restarts
                    // here.
                    if (startTime > 0)
                        mMediaPlayer.seekTo(startTime);
                    if (looping) {
                        play();
                    }
                }
            });
            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // After a seek the timer is started again while playing; startProgressTimer
                    // cancels any running timer first, so the timers do not stack.
                    if (currentStatus == STATUS_PLAYING)
                        startProgressTimer();
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (mOnPlayStatusListener != null)
                mOnPlayStatusListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * NORMAL disables the overlay so rl_controller clicks are ignored; every other state shows the
     * button, with the stop icon only while playing.
     */
    private void changeUI() {
        if (currentStatus == STATUS_NORMAL) {
            rl_controller.setEnabled(false);
            iv_play.setVisibility(GONE);
        } else {
            rl_controller.setEnabled(true);
            iv_play.setVisibility(VISIBLE);
            if (currentStatus == STATUS_PLAYING) {
                iv_play.setImageResource(R.drawable.ic_stop);
            } else if (currentStatus == STATUS_PAUSED || currentStatus == STATUS_PREPARED || currentStatus == STATUS_END) {
                iv_play.setImageResource(R.drawable.ic_play);
            }
        }
    }

    public void play() {
        if (currentStatus == STATUS_NORMAL)
            return;
        if (mMediaPlayer == null)
            return;
        // Calling play while already playing does nothing. The status is set before the timer
        // starts, because the timer task skips any tick unless the status is PLAYING or PAUSED.
        if (currentStatus == STATUS_PREPARED || currentStatus == STATUS_END || currentStatus == STATUS_PAUSED) {
            currentStatus = STATUS_PLAYING;
            mHandler.removeMessages(0);
            // Message 0 hides the play button after 2.5 s; removing it first restarts that
            // countdown instead of queuing a second one.
            mHandler.sendEmptyMessageDelayed(0, 2500);
            changeUI();
            startProgressTimer();
            if (mMediaPlayer != null)
                mMediaPlayer.start();
            if (mOnPlayStatusListener != null)
                mOnPlayStatusListener.onPlaying(mMediaPlayer);
        }
    }

    /**
     * Unlike play, any status after NORMAL is moved to PAUSED, including PREPARED and END.
     */
    public void pause() {
        if (currentStatus == STATUS_NORMAL)
            return;
        if (mMediaPlayer == null)
            return;
        currentStatus = STATUS_PAUSED;
        mMediaPlayer.pause();
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 2500);
        changeUI();
        cancelProgressTimer();
        if (mOnPlayStatusListener != null)
            mOnPlayStatusListener.onPause(mMediaPlayer);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Needs API 23 for PlaybackParams; on older devices the call is ignored.
     */
    public void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (currentStatus != STATUS_NORMAL) {
                mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
                // a nonzero speed starts the player
                if (speed != 0 && currentStatus != STATUS_PLAYING) {
                    currentStatus = STATUS_PLAYING;
                    changeUI();
                    startProgressTimer();
                }
            }
        }
    }

    /**
     * Seeks to the new start and starts playback if it was not already running; the timer task
     * then pauses at endTime.
     */
    public void changeCutTime(int startTime,int endTime){
        if (currentStatus == STATUS_NORMAL)
            return;
        this.startTime = startTime;
        this.endTime = endTime;
        if (mMediaPlayer != null){
            mMediaPlayer.seekTo(startTime);
            if (currentStatus != STATUS_PLAYING) {
                currentStatus = STATUS_PLAYING;
                mMediaPlayer.start();
                changeUI();
                startProgressTimer();
            }
        }
    }

    public void startProgressTimer() {
        DLog.i(TAG, "startProgressTimer");
        cancelProgressTimer();
        mProgressTimer = new Timer();
        mProgressTimerTask = new ProgressTimerTask();
        // First tick runs at once, then every 300 ms, so the cut end can be passed by up to about
        // 300 ms before the pause.
        mProgressTimer.schedule(mProgressTimerTask, 0, 300);
    }

    public void cancelProgressTimer() {
        DLog.d(TAG, "cancelProgressTimer");
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
        }
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();
        }
    }

    /**
     * run executes on the Timer thread, so it only checks the status and moves all player and view
     * work onto the UI thread through post.
     */
    public class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // 只有播放和暂停状态 执行
            if (currentStatus != STATUS_PLAYING && currentStatus != STATUS_PAUSED) {
                return;
            }
            // UI更新需要在主线程中执行
            GlVideoController.this.post(new Runnable() {
                @Override
                public void run() {
                    if (mMediaPlayer == null) {
                        return;
                    }
                    long position = mMediaPlayer.getCurrentPosition();
                    long duration = mMediaPlayer.getDuration();
                    // Percent of the clip played, e.g. position 1500 ms of 6000 ms gives 150000 /
                    // 6000 = 25; a zero duration is swapped for 1 so the division cannot fail.
                    int progress = (int) (position * 100 / (duration == 0 ? 1 : duration));
                    if (video_progress != null) {
                        video_progress.setMax(100);
                        video_progress.setProgress(progress);
                    }
                    if (mOnPlayProgressListener != null)
                        mOnPlayProgressListener.onProgress(mMediaPlayer, duration, position);

                    // The cut end only counts when it lies after the start, e.g. start 2000 and
                    // end 5000: at position 5100 playback pauses and seeks back to 2000, and with
                    // looping it plays again from there.
                    if (endTime >= 0 && endTime > startTime && position >= endTime) {
                        currentStatus = STATUS_PAUSED;
                        mMediaPlayer.pause();
                        mMediaPlayer.seekTo(startTime);
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 2500);
                        changeUI();
                        cancelProgressTimer();
                        if (mOnPlayStatusListener != null)
                            mOnPlayStatusListener.onPause(mMediaPlayer);
                        if (looping)
                            play();
                    }
                }
            });
        }
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public boolean isPlaying() {
        return currentStatus == STATUS_PLAYING;
    }

    public boolean isPause() {
        return currentStatus == STATUS_PAUSED;
    }

    @Override
    public void onClick(View v) {
        // The button is only visible outside NORMAL, so the toggle acts on a player that has been
        // prepared.
        switch (v.getId()) {
            case R.id.iv_play:
                if (currentStatus == STATUS_PLAYING) {
                    currentStatus = STATUS_PAUSED;
                    mMediaPlayer.pause();
                    cancelProgressTimer();
                } else {
                    currentStatus = STATUS_PLAYING;
                    mMediaPlayer.start();
                    startProgressTimer();
                }
                changeUI();
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 2500);
                break;
            case R.id.rl_controller:
                // A tap on the overlay only shows the button again and restarts the 2.5 s hide
                // countdown; it does not change playback.
                if (iv_play.getVisibility() != VISIBLE) {
                    iv_play.setVisibility(VISIBLE);
                }
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 2500);
                break;
        }
    }

    /**
     * Created on the thread that builds the view, normally the UI thread, so the visibility change
     * in handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            iv_play.setVisibility(GONE);
        }
    };

    /**
     * Clears the pending hide message and the timer before releasing. Setting the field to null
     * makes play and pause return early afterward.
     */
    public void release() {
        cancelProgressTimer();
        mHandler.removeMessages(0);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private OnPlayProgressListener mOnPlayProgressListener;

    public void setOnPlayProgressListener(OnPlayProgressListener mOnPlayProgressListener) {
        this.mOnPlayProgressListener = mOnPlayProgressListener;
    }

    private OnPlayStatusListener mOnPlayStatusListener;

    public void setOnPlayStatusListener(OnPlayStatusListener mOnPlayStatusListener) {
        this.mOnPlayStatusListener = mOnPlayStatusListener;
    }
}
