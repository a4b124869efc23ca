/*
 * Serializable record of one video: id, name, path, duration, size, modification time, group, a
 * media flag and a selection flag. Width, height and rotation are stored as strings, so callers
 * must parse them before doing any arithmetic.
 */
package com.ly.videoplayer.model;

import java.io.Serializable;

public class VideoFile implements Serializable {
    /**
     * 视频ID
     */
    public long id;
    /**
     * 名称
     */
    public String name;
    /**
     * 路径
     */
    public String path;
    /**
     * 时长
     */
    public long duration;
    /**
     * 大小
     */
    public long size;
    /**
     * 视频宽
     */
    public String width;
    /**
     * 视频高
     */
    public String height;
    /**
     * 视频旋转角度
     */
    public String rotation;
    /**
     * 文件生成日期
     */
    public long lastModified;
    /**
     * 视频文件所在组
     */
    public String group;
    /**
     * 是否媒体文件
     */
    public boolean isMediaFile;
    /**
     * 文件是否选中
     */
    public boolean isSelect;
}
