// Stand-in for GSYVideoPlayer's IjkPlayerManager: only named by PlayerFactory.setPlayManager; playback always
// goes through android.media.MediaPlayer (see GSYVideoManager). Written from this project's calls.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
}
