// Stand-in for GSYVideoPlayer's GSYVideoType: the global show (scale) type that a player applies in
// changeTextureViewShowType(). Written from this project's calls.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    /** 默认：按视频比例完整显示 */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    public static final int SCREEN_TYPE_16_9 = 1;
    public static final int SCREEN_TYPE_4_3 = 2;
    /** 按视频比例铺满，超出部分裁剪 */
    public static final int SCREEN_TYPE_FULL = 4;
    /** 拉伸铺满 */
    public static final int SCREEN_MATCH_FULL = -4;
    public static final int SCREEN_TYPE_18_9 = 6;

    private static int sShowType = SCREEN_TYPE_DEFAULT;

    public static int getShowType() {
        return sShowType;
    }

    public static void setShowType(int showType) {
        sShowType = showType;
    }
}
