/*
 * Video player whose media manager is chosen per instance by a key, so several players can hold
 * separate managers at once. getKey joins a fixed prefix, mPlayPosition and mPlayTag, and
 * getGSYVideoManager and releaseVideos both resolve MultiVideoManager through it, so tag and
 * position should be set before playback. init forces the full-screen show type.
 */
package com.ly.videoplayer.gsyvideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ly.videoplayer.R;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class MultiGSYVideoPlayer extends StandardGSYVideoPlayer {

    private static final String TAG = "MutiGSYVideoPlayer";

    public MultiGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public MultiGSYVideoPlayer(Context context) {
        super(context);
    }

    public MultiGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Set through a static call, not on this instance, then applied to the texture view.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL);
        changeTextureViewShowType();
        if (mTextureView != null)
            mTextureView.requestLayout();
    }

    @Override
    public GSYVideoViewBridge getGSYVideoManager() {
        // The manager for this key is given the application context each time it is fetched.
        MultiVideoManager.getCustomManager(getKey()).initContext(getContext().getApplicationContext());
        return MultiVideoManager.getCustomManager(getKey());
    }

    @Override
    protected void releaseVideos() {
        MultiVideoManager.releaseAllVideos(getKey());
    }

    public String getKey() {
        // -22 is the default play position when none was set
        if (mPlayPosition == -22) {
            Debuger.printfError(getClass().getSimpleName() + " used getKey() ******* PlayPosition never set. ********");
        }
        if (TextUtils.isEmpty(mPlayTag)) {
            Debuger.printfError(getClass().getSimpleName() + " used getKey() ******* PlayTag never set. ********");
        }
        // Errors above are only logged; a key is still returned, for example position 1 with tag
        // "A" gives "MutiGSYVideoPlayer1A".
        return TAG + mPlayPosition + mPlayTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_muti_controller_video;
    }

}
