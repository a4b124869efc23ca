/*
 * Plays media through StandardGSYVideoPlayer with an audio layout, and resets the display mode to
 * the default each time it initialises. The texture view is re-measured only when one exists.
 */
package com.ly.videoplayer.gsyvideo;

import android.content.Context;
import android.util.AttributeSet;

import com.ly.videoplayer.R;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class CustomAudioPlayer extends StandardGSYVideoPlayer {

    public CustomAudioPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CustomAudioPlayer(Context context) {
        super(context);
    }

    public CustomAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // The show type is a static setting on GSYVideoType, so it applies to every player.
        // Resetting it here clears any ratio another player chose before this view's texture is
        // resized.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        changeTextureViewShowType();
        if (mTextureView != null)
            mTextureView.requestLayout();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_custom_audio;
    }

}
