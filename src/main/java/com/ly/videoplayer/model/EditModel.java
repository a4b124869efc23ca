/*
 * One editing-tool entry: title, description, icon and background resource ids, and a type. The
 * fifteen type constants are numbered 1 through 15, and nothing here checks that type holds one of
 * them.
 */
package com.ly.videoplayer.model;

public class EditModel {
    /**
     * 截取时间
     */
    public static final int type_cut_time = 1;
    /**
     * 截取尺寸
     */
    public static final int type_cut_size = 2;
    /**
     * 水印
     */
    public static final int type_add_mark = 3;
    /**
     * 去除水印
     */
    public static final int type_clear_mark = 4;
    /**
     * 视频反转
     */
    public static final int type_reverse_video = 5;
    /**
     * 变速倍率
     */
    public static final int type_speed_change = 6;
    /**
     * 超级慢速
     */
    public static final int type_super_camera = 7;
    /**
     * 画面分屏
     */
    public static final int type_muti_screen = 8;
    /**
     * 视频拼接
     */
    public static final int type_video_together = 9;
    /**
     * 画中画
     */
    public static final int type_video_pip = 10;
    /**
     * 视频魔术
     */
    public static final int type_video_magic = 11;
    /**
     * 提取音频
     */
    public static final int type_extract_audio = 12;
    /**
     * 提取视频
     */
    public static final int type_extract_video = 13;
    /**
     * 视频压缩
     */
    public static final int type_compress_video = 14;
    /**
     * Md5加密
     */
    public static final int type_md5_encode = 15;
    public EditModel() {}
    public String title;
    public String desc;
    public int icon;
    public int bgRes;
    /**
     * Compare against the type_ constants; the default 0 matches none of them.
     */
    public int type;
}
