// Stand-in for GSYVideoPlayer's PlayerFactory: keeps the chosen player kind; every kind plays through
// android.media.MediaPlayer here. Written from this project's calls.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private static Class<?> sPlayManager = IjkPlayerManager.class;

    public static void setPlayManager(Class<?> playManager) {
        sPlayManager = playManager;
    }
}
