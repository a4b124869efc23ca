// Stand-in for GSYVideoPlayer's GSYVideoView (with the widget members of its control/standard subclasses): a
// FrameLayout that inflates getLayoutId(), renders into a TextureView in R.id.surface_container and plays
// through its manager's android.media.MediaPlayer. Written from this project's calls.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ly.videoplayer.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.effect.BarrelBlurEffect;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.ArrayList;
import java.util.List;

/**
 * A player view that shares one manager with every other player. It holds its own state and hands
 * that manager its url, looping flag, speed and surface. Unlike the library's player classes, it
 * has no touch gestures for seeking, volume or brightness, no seek bar or progress controls, and
 * no switching to a full-screen window. The only extra control is the lock button.
 */
public abstract class GSYVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int PROGRESS_INTERVAL = 300;

    // 注意：init() 在本类构造中调用，子类在 init() 里赋值的字段不能带初始值
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected int mPlayPosition = -22;
    protected String mPlayTag = "";
    protected String mUrl, mTitle;
    protected boolean mLooping, mIsTouchWiget, mIsTouchWigetFull, mNeedLockFull, mIfCurrentIsFullscreen;
    protected float mSpeed = 1f;
    protected TextureView mTextureView;
    protected ViewGroup mTextureViewContainer, mThumbImageViewLayout;
    protected ImageView mLockScreen;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    protected BarrelBlurEffect mEffectFilter;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = this::reportProgress;
    private final List<View> mHiddenWidgets = new ArrayList<>();
    private Surface mSurface;
    private int mShowType, mVideoWidth, mVideoHeight;
    private boolean mPauseBeforePrepared, mLockCurScreen;

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        inflate(context, getLayoutId(), this);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mLockScreen = findViewById(R.id.lock_screen);
        if (mLockScreen != null) {
            mLockScreen.setOnClickListener(v -> lockScreen());
        }
        // 渲染画面的 TextureView：按显示比例测量自身大小，在 surface_container 中居中
        mTextureView = new TextureView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                float ratio = showRatio();
                if (ratio > 0 && width > 0 && height > 0) {
                    boolean wider = (float) width / height > ratio;
                    if (wider != (mShowType == GSYVideoType.SCREEN_TYPE_FULL)) {
                        width = (int) (height * ratio);
                    } else {
                        height = (int) (width / ratio);
                    }
                }
                setMeasuredDimension(width, height);
            }
        };
        mTextureView.setSurfaceTextureListener(this);
        mTextureViewContainer.addView(mTextureView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** 宽高比，0 表示铺满 */
    private float showRatio() {
        switch (mShowType) {
            case GSYVideoType.SCREEN_TYPE_16_9:
                return 16f / 9;
            case GSYVideoType.SCREEN_TYPE_4_3:
                return 4f / 3;
            case GSYVideoType.SCREEN_TYPE_18_9:
                return 2f;
            case GSYVideoType.SCREEN_MATCH_FULL:
                return 0;
            default:
                return mVideoHeight > 0 ? (float) mVideoWidth / mVideoHeight : 0;
        }
    }

    /** 应用 GSYVideoType 当前的显示比例（之后 requestLayout 生效） */
    protected void changeTextureViewShowType() {
        mShowType = GSYVideoType.getShowType();
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        GSYVideoManager.instance().initContext(getContext().getApplicationContext());
        return GSYVideoManager.instance();
    }

    protected void releaseVideos() {
        getGSYVideoManager().releaseMediaPlayer();
    }

    private boolean isCurrentPlayer() {
        return getGSYVideoManager().listener() == this;
    }

    /**
     * The library plays through a local caching proxy when cacheWithPlay is true; here the flag is
     * ignored and the url is always played directly.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
    }

    public void setThumbImageView(View view) {
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.removeAllViews();
            mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void startPlayLogic() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        GSYVideoView last = manager.listener();
        if (last != null && last != this) {
            last.setStateAndUi(CURRENT_STATE_NORMAL);
        }
        manager.setListener(this);
        manager.setDisplay(mSurface);
        mPauseBeforePrepared = false;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        manager.prepare(mUrl, mLooping, mSpeed);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        } else if (mCurrentState == CURRENT_STATE_PLAYING && isCurrentPlayer()) {
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        mPauseBeforePrepared = false;
        if ((mCurrentState == CURRENT_STATE_PAUSE || mCurrentState == CURRENT_STATE_PLAYING) && isCurrentPlayer()) {
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** 停止并释放，回到初始状态 */
    public void onVideoReset() {
        mPauseBeforePrepared = false;
        if (isCurrentPlayer()) {
            getGSYVideoManager().releaseMediaPlayer();
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void seekTo(long position) {
        if (isCurrentPlayer()) {
            getGSYVideoManager().seekTo(position);
        }
    }

    public int getDuration() {
        return isCurrentPlayer() ? getGSYVideoManager().getDuration() : 0;
    }

    /** 当前播放位置（毫秒），播放完成时等于时长 */
    public int getCurrentPositionWhenPlaying() {
        if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            return getDuration();
        }
        return isCurrentPlayer() ? getGSYVideoManager().getCurrentPosition() : 0;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (isCurrentPlayer()) {
            getGSYVideoManager().setLooping(looping);
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (isCurrentPlayer()) {
            getGSYVideoManager().setSpeed(speed);
        }
    }

    /**
     * The library can use soundTouch to keep the pitch when the speed changes; here it is ignored
     * and only the plain MediaPlayer speed is set.
     */
    public void setSpeedPlaying(float speed, boolean soundTouch) {
        setSpeed(speed);
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * The library uses this flag to turn on swipe gestures for seeking, volume and brightness in
     * the non-full-screen view; here it is only stored.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
        mIsTouchWigetFull = isTouchWigetFull;
    }

    /**
     * The library uses the tag and the position to find which list item's player is the one
     * playing; here both are only stored and never read.
     */
    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    public void setEffectFilter(BarrelBlurEffect effectFilter) {
        mEffectFilter = effectFilter;
    }

    // ---- 管理器回调 ----

    public void onPrepared() {
        GSYVideoViewBridge manager = getGSYVideoManager();
        mVideoWidth = manager.getVideoWidth();
        mVideoHeight = manager.getVideoHeight();
        mTextureView.requestLayout();
        if (mPauseBeforePrepared) {
            mPauseBeforePrepared = false;
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else {
            manager.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    public void onAutoCompletion() {
        int duration = getDuration();
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mGSYVideoProgressListener != null) {
            mGSYVideoProgressListener.onProgress(100, 0, duration, duration);
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        mHandler.removeCallbacks(mProgressTask);
        boolean showing = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PAUSE;
        setViewShowState(mThumbImageViewLayout, showing ? GONE : VISIBLE);
        if (state == CURRENT_STATE_PLAYING) {
            mHandler.post(mProgressTask);
            changeUiToPlayingShow();
        }
    }

    /** 播放中每 300ms 报告进度 */
    private void reportProgress() {
        if (mCurrentState != CURRENT_STATE_PLAYING) {
            return;
        }
        if (!isCurrentPlayer()) {
            setStateAndUi(CURRENT_STATE_NORMAL);
            return;
        }
        int position = getGSYVideoManager().getCurrentPosition();
        int duration = getGSYVideoManager().getDuration();
        if (mGSYVideoProgressListener != null) {
            int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
            // The library passes the buffered percentage as the second argument; here it is always
            // 0.
            mGSYVideoProgressListener.onProgress(progress, 0, position, duration);
        }
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            mHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL);
        }
    }

    // ---- 画面 ----

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (isCurrentPlayer()) {
            getGSYVideoManager().setDisplay(mSurface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (isCurrentPlayer()) {
            getGSYVideoManager().setDisplay(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    // ---- 控件（全屏播放器） ----

    /** 播放中的界面：恢复 hideAllWidget 隐藏的控件（锁屏时除外） */
    protected void changeUiToPlayingShow() {
        if (!mLockCurScreen) {
            for (View view : mHiddenWidgets) {
                view.setVisibility(VISIBLE);
            }
            mHiddenWidgets.clear();
        }
    }

    /** 隐藏画面以外的所有控件 */
    protected void hideAllWidget() {
        hideWidgets(this);
    }

    private void hideWidgets(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == mTextureViewContainer) {
                continue;
            }
            if (child instanceof ViewGroup && contains(child, mTextureViewContainer)) {
                hideWidgets((ViewGroup) child);
            } else if (child.getVisibility() == VISIBLE) {
                child.setVisibility(INVISIBLE);
                mHiddenWidgets.add(child);
            }
        }
    }

    private static boolean contains(View group, View view) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == group) {
                return true;
            }
        }
        return false;
    }

    /** 锁屏：隐藏其它控件，再点一次解锁 */
    private void lockScreen() {
        if (!mNeedLockFull || !mIfCurrentIsFullscreen) {
            return;
        }
        mLockCurScreen = !mLockCurScreen;
        mLockScreen.setSelected(mLockCurScreen);
        if (mLockCurScreen) {
            hideAllWidget();
            mLockScreen.setVisibility(VISIBLE);
        } else {
            changeUiToPlayingShow();
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }
}
