/*
 * Serializable group of videos with a name, a cover path and a selection flag.
 */
package com.ly.videoplayer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoFolder implements Serializable {
    /**
     * 视频组名
     */
    public String name;
    /**
     * 组封面图片
     */
    public String path;
    /**
     * 组下视频文件
     */
    public List<VideoFile> videoFiles;
    /**
     * 选中
     */
    public boolean isSelect;

    /**
     * Creates the list on the first add, so videoFiles stays null until then; duplicates are not
     * checked.
     */
    public void addItem(VideoFile videoFile) {
        if (videoFiles == null)
            videoFiles = new ArrayList<>();
        videoFiles.add(videoFile);
    }
}
