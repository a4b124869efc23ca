/*
 * Supplies its own play button, seek bar and time labels around a CustomGSYVideoView whose
 * built-in touch widgets are turned off. setGsyVideoView binds the player, registers progress and
 * lifecycle callbacks, sets up the URL and a Glide thumbnail, and starts playback. Progress
 * callbacks feed the seek bar as a 0–100 percentage and the time labels. Releasing the seek bar
 * converts that percentage back to a position. Every public control does nothing until a player
 * has been bound, because each one returns early while gsyVideoView is null.
 */
package com.ly.videoplayer.gsyvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ly.videoplayer.R;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.DateUtils;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public class GSYHorizontalVideoController extends FrameLayout implements View.OnClickListener {
    private String TAG = GSYHorizontalVideoController.class.getSimpleName();
    private Context mContext;

    private ImageView iv_play;
    private SeekBar seekBar;
    private TextView tv_time_left, tv_time_right;

    /**
     * Holds the duration from the most recent progress callback, so that onAutoComplete can show
     * the full time at the end.
     */
    private int mDuration;
    private CustomGSYVideoView gsyVideoView;

    public GSYHorizontalVideoController(Context context) {
        super(context);
        init(context);
    }

    public GSYHorizontalVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYHorizontalVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The listeners are attached before setUp and startPlayLogic, so the first progress and
     * prepared events already reach this controller.
     */
    public void setGsyVideoView(CustomGSYVideoView gsyVideoView, String url) {
        DLog.d(TAG, "setGsyVideoView: " + url);
        this.gsyVideoView = gsyVideoView;
        this.gsyVideoView.setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                DLog.d(TAG, "onProgress: progress=" + progress + "|currentPosition=" + currentPosition + "|duration=" + duration);
                mDuration = duration;
                tv_time_right.setText(DateUtils.parseMinuteSecond(mDuration));
                tv_time_left.setText(DateUtils.parseMinuteSecond(currentPosition));
                // The bar always works in percent: the max is fixed at 100 and progress is the
                // player's own percentage, not a position.
                seekBar.setMax(100);
                seekBar.setProgress(progress);
            }
        });
        this.gsyVideoView.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                DLog.d(TAG, "onPrepared");
                // On prepare the button switches to the pause icon, since playback is starting.
                iv_play.setImageResource(R.drawable.ic_pause_white_small);
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);

                DLog.d(TAG, "onAutoComplete");
                // At completion the left time is forced to the stored duration and the bar to 100,
                // so the UI shows the end even if the last progress tick fell short. changeUI then
                // picks the icon from the player's state.
                tv_time_left.setText(DateUtils.parseMinuteSecond(mDuration));
                seekBar.setMax(100);
                seekBar.setProgress(100);
                changeUI();
            }
        });
        // Turns off the player's own touch handling in both normal and fullscreen modes, so only
        // this controller's widgets drive playback.
        this.gsyVideoView.setIsTouchWiget(false);
        this.gsyVideoView.setIsTouchWigetFull(false);
        // The second argument asks the player to cache while playing; the title is left empty.
        gsyVideoView.setUp(url, true, "");

        // Glide loads the same URL into a center-cropped ImageView, which the player shows as its
        // thumbnail until video frames appear.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().into(imageView);
        gsyVideoView.setThumbImageView(imageView);

        gsyVideoView.startPlayLogic();
    }

    /**
     * Runs from every constructor. It inflates the layout into this FrameLayout and wires the
     * widgets before any player exists.
     */
    public void init(Context context) {
        this.mContext = context;
        inflate(mContext, getLayoutId(), this);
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
                // The bar can be dragged before a player is bound; that drag is simply ignored.
                if (gsyVideoView == null) return;
                int progress = seekBar.getProgress();
                // Turns the percentage back into a position. For example, a duration of 200000 at
                // progress 25 gives 200000 * 25 / 100 = 50000. The product is an int, so it stays
                // in range only while the duration is below Integer.MAX_VALUE / 100.
                int position = gsyVideoView.getDuration() * progress / 100;
                DLog.d(TAG, "progress= " + progress + ",position=" + position);
                seekTo(position);
            }
        });
        tv_time_left = findViewById(R.id.tv_time_left);
        tv_time_right = findViewById(R.id.tv_time_right);
        iv_play.setOnClickListener(this);
        // At construction no player is bound yet, so this returns early and the play icon keeps
        // its layout default.
        changeUI();
    }

    /**
     * The pause icon is shown only in the playing state; every other state shows the play icon.
     */
    private void changeUI() {
        if (gsyVideoView == null) return;
        if (gsyVideoView.getCurrentState() == CustomGSYVideoView.CURRENT_STATE_PLAYING) {
            iv_play.setImageResource(R.drawable.ic_pause_white_small);
        } else {
            iv_play.setImageResource(R.drawable.ic_play_white_small);
        }
    }

    /* 开始 */
    public void resume() {
        if (gsyVideoView == null) return;
        // A paused player resumes where it stopped. Any other state, such as never started or
        // completed, restarts through startPlayLogic.
        if (gsyVideoView.getCurrentState() == CustomGSYVideoView.CURRENT_STATE_PAUSE) {
            gsyVideoView.onVideoResume();
        } else {
            gsyVideoView.startPlayLogic();
        }
        changeUI();
    }

    /* 暂停 */
    public void pause() {
        if (gsyVideoView == null) return;
        gsyVideoView.onVideoPause();
        changeUI();
    }

    /* 是否暂停 */
    public boolean isPause() {
        // With no player bound, both state queries return false rather than throwing.
        if (gsyVideoView == null) return false;
        return gsyVideoView.getCurrentState() == CustomGSYVideoView.CURRENT_STATE_PAUSE;
    }

    /* 是否播放中 */
    public boolean isPlaying() {
        if (gsyVideoView == null) return false;
        return gsyVideoView.getCurrentState() == CustomGSYVideoView.CURRENT_STATE_PLAYING;
    }

    /* 循环播放 */
    public void setLooping(boolean looping) {
        if (gsyVideoView == null) return;
        gsyVideoView.setLooping(looping);
    }

    /* 快退/快进到 */
    public void seekTo(int position) {
        if (gsyVideoView == null) return;
        gsyVideoView.seekTo(position);
    }

    /* 变速播放 */
    public void setSpeed(float speed) {
        if (gsyVideoView == null) return;
        gsyVideoView.setSpeed(speed);
    }

    public int getLayoutId() {
        return R.layout.layout_horizontal_video_controller;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play) {
            if (gsyVideoView == null) return;
            // The play button toggles: pause while playing, otherwise resume.
            if (gsyVideoView.getCurrentState() == CustomGSYVideoView.CURRENT_STATE_PLAYING) {
                pause();
            } else {
                resume();
            }
        }
    }


}
