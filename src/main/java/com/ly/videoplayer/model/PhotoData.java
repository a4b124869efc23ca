/*
 * Serializable record of one photo: store id, group, path, size, thumbnail, modification time and
 * a selection flag. thumb starts as an empty string, not null.
 */
package com.ly.videoplayer.model;

import java.io.Serializable;

public class PhotoData implements Serializable {
    /**
     * 文件ID
     */
    public long id;
    /**
     * 文件所在组
     */
    public String group;
    /**
     * 文件路径
     */
    public String path;
    /**
     * 文件大小
     */
    public long size;
    /**
     * 缩略图
     */
    public String thumb = "";
    /**
     * 文件生成日期
     */
    public long lastModified;
    /**
     * 文件是否选中
     */
    public boolean isSelected;
}
