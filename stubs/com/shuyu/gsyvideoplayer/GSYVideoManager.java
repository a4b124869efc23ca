// Stand-in for GSYVideoPlayer's GSYVideoManager: a manager owning one android.media.MediaPlayer; instance()
// is the default manager of every player that does not override getGSYVideoManager(), and
// gsyvideo.MultiVideoManager extends it for players that play at the same time. Written from this project's calls.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.io.IOException;

/**
 * Unlike the library, which prepares and drives its player on a separate handler thread through
 * the player kind chosen by PlayerFactory, this manager calls android.media.MediaPlayer directly
 * on whatever thread calls it, so prepare(), start() and the others act at once rather than being
 * queued.
 */
public class GSYVideoManager implements GSYVideoViewBridge, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static GSYVideoManager sInstance;

    protected Context mContext;
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private GSYVideoView mListener;
    private Surface mSurface;
    private boolean mNeedMute;
    private float mSpeed = 1f;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    public void initContext(Context context) {
        mContext = context;
    }

    public boolean isNeedMute() {
        return mNeedMute;
    }

    public void setNeedMute(boolean needMute) {
        mNeedMute = needMute;
        applyVolume();
    }

    @Override
    public GSYVideoView listener() {
        return mListener;
    }

    @Override
    public void setListener(GSYVideoView listener) {
        mListener = listener;
    }

    @Override
    public void prepare(String url, boolean looping, float speed) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mPrepared = false;
        mSpeed = speed;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setLooping(looping);
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        applyVolume();
        if (mListener != null) {
            mListener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mListener != null) {
            mListener.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mPrepared = false;
        if (mListener != null) {
            mListener.onError(what, extra);
        }
        return true;
    }

    @Override
    public void start() {
        if (mPrepared) {
            // 倍速：暂停时只记下，开始播放时生效
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(long position) {
        if (mPrepared) {
            mMediaPlayer.seekTo((int) position);
        }
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mPrepared ? mMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPrepared ? mMediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void setDisplay(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mListener = null;
    }

    private void applyVolume() {
        if (mPrepared) {
            float volume = mNeedMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }
}
