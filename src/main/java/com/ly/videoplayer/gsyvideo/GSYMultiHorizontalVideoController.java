/*
 * Drives two MultiGSYVideoPlayer instances in lockstep from one shared play button, seek bar and
 * pair of time labels. init inflates the layout and wires the controls, and setGsyVideoView must
 * be called afterwards to attach both players, register their listeners, reset them and start both
 * one second later. Only the first player's progress drives the seek bar and the left label,
 * scaled to 0–100 against the caller-supplied maxDuration rather than the player's own duration.
 * Reaching maxDuration, or either player completing, resets both players and refreshes the button.
 * Play and pause state for the pair is always read from the first player.
 */
package com.ly.videoplayer.gsyvideo;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ly.videoplayer.R;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.DateUtils;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class GSYMultiHorizontalVideoController extends FrameLayout implements View.OnClickListener {

    private String TAG = GSYMultiHorizontalVideoController.class.getSimpleName();
    private Context mContext;
    private ImageView iv_play;
    private SeekBar seekBar;
    private TextView tv_time_left,tv_time_right;
    private MultiGSYVideoPlayer gsyVideoView1,gsyVideoView2;
    /**
     * Caller-supplied length in the same unit as the players' currentPosition values; it serves
     * both as the cutoff for playback and as the 100% mark of the seek bar.
     */
    private int maxDuration;

    public GSYMultiHorizontalVideoController(Context context) {
        super(context);
        init(context);
    }
    public GSYMultiHorizontalVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYMultiHorizontalVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void setGsyVideoView(MultiGSYVideoPlayer gsyVideoView1,MultiGSYVideoPlayer gsyVideoView2,String url1,String url2,int maxDuration) {
        DLog.d(TAG, "setGsyVideoView: " + url1);
        this.maxDuration = maxDuration;
        this.gsyVideoView1 = gsyVideoView1;
        this.gsyVideoView2 = gsyVideoView2;
        // The right label shows this fixed length, not either clip's real duration.
        tv_time_right.setText(DateUtils.parseMinuteSecond(maxDuration));

        gsyVideoView1.setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                DLog.d(TAG, "onProgress: progress="+progress+"|currentPosition="+currentPosition+"|duration="+duration);
                tv_time_left.setText(DateUtils.parseMinuteSecond(currentPosition));
                // Playback is cut at maxDuration even when a clip runs longer, and both players
                // are reset so they stop together.
                if ( currentPosition>= maxDuration){
                    seekBar.setMax(100);
                    seekBar.setProgress(100);
                    gsyVideoView1.onVideoReset();
                    gsyVideoView2.onVideoReset();
                    changeUI();
                }else {
                    seekBar.setMax(100);
                    // Percentage of maxDuration, multiplied before dividing to keep integer
                    // precision: currentPosition 3000 with maxDuration 12000 gives 3000*100/12000
                    // = 25. maxDuration must be positive here because it is the divisor.
                    seekBar.setProgress(currentPosition*100/maxDuration);
                }
            }
        });
        // Completion of either player ends the pair: the bar is forced full, the left label jumps
        // to maxDuration and both players are reset.
        gsyVideoView1.setVideoAllCallBack(new GSYSampleCallBack(){
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                DLog.d(TAG, "onPrepared");
                // The pause icon is shown as soon as either player is prepared, before the state
                // check in changeUI would see it playing.
                iv_play.setImageResource(R.drawable.ic_pause_white_small);
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                DLog.d(TAG, "onAutoComplete");
                tv_time_left.setText(DateUtils.parseMinuteSecond(maxDuration));
                seekBar.setMax(100);
                seekBar.setProgress(100);
                gsyVideoView1.onVideoReset();
                gsyVideoView2.onVideoReset();
                changeUI();
            }
        });
        gsyVideoView2.setVideoAllCallBack(new GSYSampleCallBack(){
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                DLog.d(TAG, "onPrepared");
                iv_play.setImageResource(R.drawable.ic_pause_white_small);
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                DLog.d(TAG, "onAutoComplete");
                tv_time_left.setText(DateUtils.parseMinuteSecond(maxDuration));
                seekBar.setMax(100);
                seekBar.setProgress(100);
                gsyVideoView1.onVideoReset();
                gsyVideoView2.onVideoReset();
                changeUI();
            }
        });

        // Both players are reset first so earlier playback state is cleared, then started back to
        // back after a 1000 ms delay on the thread that called this method.
        gsyVideoView1.onVideoReset();
        gsyVideoView2.onVideoReset();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gsyVideoView1.startPlayLogic();
                gsyVideoView2.startPlayLogic();
            }
        },1000);
    }

    public void init(Context context) {
        this.mContext = context;

        // Inflating with this as root adds the layout's views as children, so the findViewById
        // calls below can resolve them.
        View.inflate(mContext, getLayoutId(), this);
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
                int progress = seekBar.getProgress();
                // Maps the 0–100 bar back to a position: progress 25 with maxDuration 12000 gives
                // 3000. Seeking happens only when the finger lifts, and is skipped by seekTo until
                // the players are set.
                int position = maxDuration*progress/100;
                DLog.d(TAG, "progress= "+progress+",position="+position);

                seekTo(position);
            }
        });
        tv_time_left = findViewById(R.id.tv_time_left);
        tv_time_right = findViewById(R.id.tv_time_right);
        iv_play.setOnClickListener(this);
        // Players are still null here, so changeUI returns early and the icon stays as the layout
        // defines it.
        changeUI();
    }

    private void changeUI(){
        if (gsyVideoView1==null){
            return;
        }
        if (gsyVideoView2==null){
            return;
        }
        // The icon follows the first player only; the second is assumed to share its state.
        if (gsyVideoView1.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING){
            iv_play.setImageResource(R.drawable.ic_pause_white_small);
        }else {
            iv_play.setImageResource(R.drawable.ic_play_white_small);
        }
    }
    public void resume() {
        if (gsyVideoView1==null){
            return;
        }
        if (gsyVideoView2==null){
            return;
        }
        // A paused pair is resumed in place; any other state, such as after a reset on completion,
        // starts both from the beginning.
        if (gsyVideoView1.getCurrentState()==GSYVideoView.CURRENT_STATE_PAUSE){
            gsyVideoView1.onVideoResume();
            gsyVideoView2.onVideoResume();
        }else {
            gsyVideoView1.startPlayLogic();
            gsyVideoView2.startPlayLogic();
        }
        changeUI();
    }

    public void pause() {

        if (gsyVideoView1==null){
            return;
        }
        if (gsyVideoView2==null){
            return;
        }
        gsyVideoView1.onVideoPause();
        gsyVideoView2.onVideoPause();

        changeUI();
    }
    public boolean isPause() {

        if (gsyVideoView1==null){
            return false;
        }
        if (gsyVideoView2==null){
            return false;
        }
        // Only the first player's state is consulted.
        return gsyVideoView1.getCurrentState() == GSYVideoView.CURRENT_STATE_PAUSE;
    }


    public boolean isPlaying() {

        if (gsyVideoView1==null){
            return false;
        }
        if (gsyVideoView2==null){
            return false;
        }
        return gsyVideoView1.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING;
    }

    public void seekTo(int position) {

        if (gsyVideoView1==null){
            return;
        }
        if (gsyVideoView2==null){
            return;
        }
        // The same position goes to both players without clamping to maxDuration.
        gsyVideoView1.seekTo(position);
        gsyVideoView2.seekTo(position);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play){
            if (gsyVideoView1==null){
                return;
            }
            if (gsyVideoView2==null){
                return;
            }
            // Toggles on the first player's state; both pause and resume update the icon
            // themselves.
            if (gsyVideoView1.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) {
                pause();
            } else {
                resume();
            }
        }
    }
    public int getLayoutId(){
        return R.layout.layout_horizontal_video_controller;
    }
}
