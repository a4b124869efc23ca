/*
 * A standard player that gets its video manager from MultiVideoManager under a per-instance key
 * rather than a single shared manager. getGSYVideoManager looks up the manager for the key, gives
 * it the application context, which outlives any activity, and returns it; releaseVideos releases
 * videos for the same key. The key joins TAG, the play position and the play tag, so both should
 * be set before playback begins.
 */
package com.ly.videoplayer.gsyvideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ly.videoplayer.R;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class TogetherGSYVideoPlayer extends StandardGSYVideoPlayer {

    private static final String TAG = "TogetherGSYVideoPlayer";

    public TogetherGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public TogetherGSYVideoPlayer(Context context) {
        super(context);
    }

    public TogetherGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void init(Context context) {
        super.init(context);

    }

    /**
     * 获取视频管理
     */
    @Override
    public GSYVideoViewBridge getGSYVideoManager() {

        MultiVideoManager.getCustomManager(getKey()).initContext(getContext().getApplicationContext());
        return MultiVideoManager.getCustomManager(getKey());
    }


    /**
     * 关闭视频
     */
    @Override
    protected void releaseVideos() {
        MultiVideoManager.releaseAllVideos(getKey());
    }

    /**
     * 唯一key
     */
    public String getKey() {
        if (mPlayPosition == -22) {
            Debuger.printfError(getClass().getSimpleName() + " used getKey() ******* PlayPosition never set. ********");
        }

        if (TextUtils.isEmpty(mPlayTag)) {
            Debuger.printfError(getClass().getSimpleName() + " used getKey() ******* PlayTag never set. ********");
        }

        // Example: position 3 with tag "list" gives "TogetherGSYVideoPlayer3list"; the checks
        // above only log, so an unset position or tag still yields a key.
        return TAG + mPlayPosition + mPlayTag;
    }

    /**
     * 获取布局ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.layout_muti_controller_video;
    }
}
