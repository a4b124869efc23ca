/*
 * Holds the currently selected effect filter in one lazily created, process-wide instance that
 * starts at NONE.
 */
package com.ly.videoplayer.video.utils;

import com.ly.videoplayer.video.helper.MagicFilterType;

/**
 * 特效配置：当前选择的滤镜类型
 */
public class ConfigUtils {

    private static ConfigUtils instance;

    private MagicFilterType magicFilterType = MagicFilterType.NONE;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ConfigUtils getInstance() {
        if (instance == null) {
            instance = new ConfigUtils();
        }
        return instance;
    }

    public MagicFilterType getMagicFilterType() {
        return magicFilterType;
    }

    public void setMagicFilterType(MagicFilterType magicFilterType) {
        // Stores any value as given, null included, without synchronization.
        this.magicFilterType = magicFilterType;
    }
}
