/*
 * Record of one stored file: group, suffix, original and current paths, a media flag, a selection
 * flag and an integer id.
 */
package com.ly.videoplayer.model;

public class PrivateFile {

    /**
     * 文件所在目录
     */
    public String group;
    /**
     * 文件后缀
     */
    public String suffix;
    /**
     * 原始路径
     */
    public String oldPath;
    /**
     * 现在路径
     */
    public String nowPath;
    /**
     * 是否媒体文件
     */
    public boolean isMediaFile;
    /**
     * 是否选中
     */
    public boolean isSelected;
    /**
     * index
     */
    public int id;
}
