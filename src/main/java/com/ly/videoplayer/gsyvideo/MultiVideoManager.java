/*
 * Keeps one manager per key in a static map so that several players can run at once. Both static
 * methods lock on the class, so lookups and removals from different threads do not interleave.
 * After a release, the next getCustomManager call for that key builds a new manager.
 */
package com.ly.videoplayer.gsyvideo;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 多个视频同时播放：每个 key 一个管理器（各自一个 MediaPlayer）
 */
public class MultiVideoManager extends GSYVideoManager {

    private static final Map<String, MultiVideoManager> sManagers = new HashMap<>();

    /**
     * 取 key 对应的管理器，没有就新建
     */
    public static synchronized MultiVideoManager getCustomManager(String key) {
        MultiVideoManager manager = sManagers.get(key);
        if (manager == null) {
            manager = new MultiVideoManager();
            sManagers.put(key, manager);
        }
        return manager;
    }

    /**
     * 释放 key 对应的播放器并移除管理器
     */
    public static synchronized void releaseAllVideos(String key) {
        MultiVideoManager manager = sManagers.remove(key);
        if (manager != null) {
            manager.releaseMediaPlayer();
        }
    }
}
