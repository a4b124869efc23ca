/*
 * Wraps a MediaPlayer that draws into a caller-supplied SurfaceTexture, and drives a play/pause
 * button, a 0–100 seek bar and two time labels from it. The view is built first, and then
 * initVideoPlayer prepares the player asynchronously. Until onPrepared moves currentStatus off
 * STATUS_NORMAL, play, pause, seekTo, setSpeed and the button do nothing. currentStatus is the
 * shared state that the control methods read and write, and changeUI maps it to the button icon.
 * While playing, a Timer ticks every 300 ms and posts seek-bar and progress-listener updates to
 * the UI thread; release cancels it and frees the player.
 */
package com.ly.videoplayer.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.DateUtils;
import com.ly.videoplayer.video.impl.OnPlayProgressListener;
import com.ly.videoplayer.video.impl.OnPlayStatusListener;

import java.util.Timer;
import java.util.TimerTask;

public class GlHorizontalVideoController extends FrameLayout implements View.OnClickListener {

    private String TAG = "GlVideoController";

    private Context mContext;

    private ImageView iv_play;//播放/暂停按钮

    private SeekBar seekBar;
    private TextView tv_time_left, tv_time_right;

    private OnPlayProgressListener mOnPlayProgressListener;

    private MediaPlayer mMediaPlayer;

    private Timer mProgressTimer;

    private TimerTask mProgressTimerTask;

    private OnPlayStatusListener mOnPlayStatusListener;

    //默认否
    private boolean looping = false;

    /**
     * Holds one of the STATUS_ constants below. As an int field it starts at 0, which is
     * STATUS_NORMAL, until the player reports prepared.
     */
    private int currentStatus;

    /**
     * Status values run from 0 to 4: normal, prepared, playing, paused, end.
     */
    private final int STATUS_NORMAL = 0;
    private final int STATUS_PREPARED = 1;
    private final int STATUS_PLAYING = STATUS_PREPARED + 1;
    private final int STATUS_PAUSED = STATUS_PLAYING + 1;
    private final int STATUS_END = STATUS_PAUSED + 1;

    public GlHorizontalVideoController(Context context) {
        super(context);
        init(context);
    }

    public GlHorizontalVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GlHorizontalVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates whatever layout getLayoutId returns into this view. The first changeUI shows the
     * play icon because the status is still normal.
     */
    public void init(Context context) {
        this.mContext = context;
        View.inflate(context, getLayoutId(), this);
        iv_play = findViewById(R.id.iv_play);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the thumb is released. With no player there is nothing to seek.
                if (mMediaPlayer == null)
                    return;
                int progress = seekBar.getProgress();
                // Turns the 0–100 bar value into milliseconds: progress 40 on a 200000 ms video
                // gives 200000 * 40 / 100 = 80000.
                int position = mMediaPlayer.getDuration() * progress / 100;
                DLog.d(TAG, "progress= " + progress + ",position=" + position);
                seekTo(position);
            }
        });

        tv_time_left = findViewById(R.id.tv_time_left);
        tv_time_right = findViewById(R.id.tv_time_right);

        iv_play.setOnClickListener(this);

        changeUI();
    }

    /**
     * Creates a new player for the path and starts asynchronous preparation. Listeners are
     * attached before prepareAsync so no callback is missed. Any exception during setup goes to
     * the status listener as MEDIA_ERROR_UNKNOWN with extra 0.
     */
    public void initVideoPlayer(String videopath, final SurfaceTexture surfaceTexture) {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(videopath);

            // Decoded frames go to a Surface built on the given SurfaceTexture, not to a view of
            // the player's own.
            Surface surface = new Surface(surfaceTexture);
            mMediaPlayer.setSurface(surface);
            surface.release();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    if (mOnPlayStatusListener != null)
                        mOnPlayStatusListener.onError(mMediaPlayer, what, extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Reaching STATUS_PREPARED is what unlocks the playback controls. The bar is
                    // then filled with the current position and the total duration.
                    currentStatus = STATUS_PREPARED;
                    if (mOnPlayStatusListener != null)
                        mOnPlayStatusListener.onPrepared(mMediaPlayer);
                    changeUI();
                    updateSeekBarUI(false);

                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end the bar is forced to 100 and the left label to the full duration,
                    // instead of being computed from the current position.
                    updateSeekBarUI(true);
                    currentStatus = STATUS_END;
                    cancelProgressTimer();
                    changeUI();
                    if (mOnPlayStatusListener != null)
                        mOnPlayStatusListener.onComplete(mMediaPlayer);

                    // With looping on, play accepts STATUS_END, and start on a completed
                    // MediaPlayer plays from the beginning.
                    if (looping) {
                        play();
                    }
                }
            });

            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // A seek made while playing restarts the progress ticks. The bar is refreshed
                    // either way, so a seek while not playing still shows the new position.
                    if (currentStatus == STATUS_PLAYING) {
                        //继续播放
                        startProgressTimer();
                    }
                    updateSeekBarUI(false);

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
     * Only the playing status shows the pause icon; every other status shows the play icon.
     */
    private void changeUI() {
        if (currentStatus == STATUS_NORMAL) {
            //初始化状态
            iv_play.setImageResource(R.drawable.ic_play_white_small);
        } else if (currentStatus == STATUS_PLAYING) {
            //播放状态
            iv_play.setImageResource(R.drawable.ic_pause_white_small);
        } else if (currentStatus == STATUS_PAUSED || currentStatus == STATUS_PREPARED || currentStatus == STATUS_END) {
            //暂停状态
            iv_play.setImageResource(R.drawable.ic_play_white_small);
        }
    }

    /**
     * Derives a 0–100 percentage: a position of 30000 ms in 120000 ms gives 30000 * 100 / 120000 =
     * 25. A zero duration is replaced by 1 to avoid dividing by zero. The player must not be null
     * here.
     */
    private void updateSeekBarUI(boolean isEnd) {
        long position = mMediaPlayer.getCurrentPosition();
        long duration = mMediaPlayer.getDuration();
        int progress = (int) (position * 100 / (duration == 0 ? 1 : duration));
        tv_time_right.setText(DateUtils.parseMinuteSecond(duration));

        if (isEnd) {
            tv_time_left.setText(DateUtils.parseMinuteSecond(duration));
            seekBar.setMax(100);
            seekBar.setProgress(100);
        } else {
            seekBar.setMax(100);
            seekBar.setProgress(progress);
            tv_time_left.setText(DateUtils.parseMinuteSecond(position));
        }


    }

    /**
     * Starts only from prepared, end or paused, so a call while already playing or before
     * preparation changes nothing. The status and timer are set before start is called.
     */
    public void play() {
        if (currentStatus == STATUS_NORMAL)
            return;

        if (mMediaPlayer == null)
            return;

        if (currentStatus == STATUS_PREPARED || currentStatus == STATUS_END || currentStatus == STATUS_PAUSED) {
            currentStatus = STATUS_PLAYING;
            changeUI();
            startProgressTimer();

            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
            if (mOnPlayStatusListener != null) {
                mOnPlayStatusListener.onPlaying(mMediaPlayer);
            }
        }
    }

    /**
     * Unlike play, pause acts in any status past normal, including prepared and end, and always
     * moves to STATUS_PAUSED.
     */
    public void pause() {
        if (currentStatus == STATUS_NORMAL)
            return;
        if (mMediaPlayer == null)
            return;

        currentStatus = STATUS_PAUSED;
        mMediaPlayer.pause();
        changeUI();
        cancelProgressTimer();

        if (mOnPlayStatusListener != null) {
            mOnPlayStatusListener.onPause(mMediaPlayer);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * The position is in milliseconds. When a player exists and is not already playing, the seek
     * also starts playback, so afterwards the status is STATUS_PLAYING. The seek-complete listener
     * then refreshes the bar.
     */
    public void seekTo(int position) {
        if (currentStatus == STATUS_NORMAL)
            return;

        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
            if (currentStatus != STATUS_PLAYING) {
                currentStatus = STATUS_PLAYING;
                mMediaPlayer.start();
                changeUI();
                startProgressTimer();
            }
        }
    }

    /**
     * Cancels any earlier timer first so that only one ticks at a time. A Timer cannot be reused
     * after cancel, so a fresh Timer and task are made each time. The first tick runs at once and
     * then every 300 ms.
     */
    public void startProgressTimer() {
        DLog.i(TAG, "startProgressTimer");
        cancelProgressTimer();
        mProgressTimer = new Timer();
        mProgressTimerTask = new ProgressTimerTask();
        mProgressTimer.schedule(mProgressTimerTask, 0, 300);
    }

    /**
     * Does nothing below Android 6.0, where PlaybackParams is unavailable, or before preparation.
     * The new speed is set on a copy of the player's current playback parameters.
     */
    public void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            //如果 Android版本号低于6.0
            return;
        if (currentStatus == STATUS_NORMAL)
            return;
        mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
        // a nonzero speed starts the player
        if (speed != 0 && currentStatus != STATUS_PLAYING) {
            currentStatus = STATUS_PLAYING;
            changeUI();
            startProgressTimer();
        }
    }

    /**
     * Works when no timer exists. The fields keep the cancelled objects until the next start
     * replaces them.
     */
    public void cancelProgressTimer() {
        DLog.d(TAG, "cancelProgressTimer");
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
        }
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();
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
        // Toggles between playing and paused. Any non-playing status past normal, including
        // prepared and end, counts as pressing play. Unlike play and pause, the button does not
        // notify the status listener.
        if (v.getId() == R.id.iv_play) {
            if (currentStatus == STATUS_NORMAL)
                return;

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
        }
    }

    /**
     * Stops the timer before freeing the player and nulls the field. Later posted ticks, seek-bar
     * releases, play, pause and seekTo then return early. currentStatus is left as it was.
     */
    public void release() {
        cancelProgressTimer();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setOnPlayProgressListener(OnPlayProgressListener mOnPlayProgressListener) {
        this.mOnPlayProgressListener = mOnPlayProgressListener;
    }

    public void setOnPlayStatusListener(OnPlayStatusListener mOnPlayStatusListener) {
        this.mOnPlayStatusListener = mOnPlayStatusListener;
    }

    /**
     * A subclass can override this to supply another layout. That layout must contain iv_play,
     * seekBar, tv_time_left and tv_time_right, because init looks them up.
     */
    public int getLayoutId() {
        return R.layout.layout_horizontal_video_controller;
    }

    /**
     * Runs on the Timer's background thread, so it only checks the status there. It posts the UI
     * and listener work to this view's UI thread. Ticks in paused status still refresh the bar.
     */
    public class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            if (currentStatus == STATUS_PLAYING || currentStatus == STATUS_PAUSED) {
                post(new Runnable() {
                    @Override
                    public void run() {

                        // The player may have been released between the tick and the posted work
                        // running.
                        if (mMediaPlayer == null)
                            return;

                        final long position = mMediaPlayer.getCurrentPosition();
                        final long duration = mMediaPlayer.getDuration();
                        updateSeekBarUI(false);

                        if (mOnPlayProgressListener != null) {
                            // The listener receives the duration and position in milliseconds,
                            // read just before the bar refresh.
                            mOnPlayProgressListener.onProgress(mMediaPlayer, duration, position);
                        }
                    }
                });
            }
        }
    }
}
