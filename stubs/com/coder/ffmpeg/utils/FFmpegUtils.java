// Stand-in for FFmpegCommand's utils.FFmpegUtils (com.coder.ffmpeg): written from this project's calls. Each helper
// returns the argument array for Debian's ffmpeg; every path is a single element, so spaces in paths stay intact.
package com.coder.ffmpeg.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegUtils {

    /** 重新编码时的输出：H.264 (yuv420p) + AAC */
    private static final String[] ENCODE = {"-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac"};
    /** 压缩等级 0 低 / 1 中 / 2 高：短边与码率的比例 */
    private static final float[] COMPRESS_SIDE = {0.5f, 0.75f, 1f};
    private static final float[] COMPRESS_RATE = {0.3f, 0.5f, 0.7f};

    /** 从 startSec 开始截取 durationSec 秒 */
    public static String[] cutVideo(String src, int startSec, int durationSec, String target) {
        return join("ffmpeg", "-y", "-ss", startSec, "-t", durationSec, "-i", src, ENCODE, target);
    }

    /** 裁剪画面 crop=w:h:x:y（宽高取偶数） */
    public static String[] cutSize(String src, String target, int width, int height, int x, int y) {
        String crop = "crop=" + width / 2 * 2 + ":" + height / 2 * 2 + ":" + x + ":" + y;
        return join("ffmpeg", "-y", "-i", src, "-vf", crop, ENCODE, target);
    }

    /** 去掉音频，视频原样复制 */
    public static String[] extractVideo(String src, String target) {
        return join("ffmpeg", "-y", "-i", src, "-an", "-c:v", "copy", target);
    }

    /** 只取音频，编码为 mp3 */
    public static String[] extractAudio(String src, String target) {
        return join("ffmpeg", "-y", "-i", src, "-vn", "-c:a", "libmp3lame", "-q:a", "2", target);
    }

    /** 图片水印叠加在 x,y */
    public static String[] addWaterMark(String src, String image, int x, int y, String target) {
        return join("ffmpeg", "-y", "-i", src, "-i", image, "-filter_complex", "overlay=" + x + ":" + y, ENCODE, target);
    }

    /** 循环播放的 gif 水印叠加在 x,y，时长 durationMs */
    public static String[] addGifWaterMark(String src, String gif, int x, int y, int durationMs, String target) {
        return join("ffmpeg", "-y", "-i", src, "-ignore_loop", "0", "-i", gif, "-filter_complex",
                "overlay=" + x + ":" + y + ":shortest=1", "-t", durationMs / 1000f, ENCODE, target);
    }

    /** 消除水印，rect = {x, y, w, h} */
    public static String[] clearWaterMark(String src, int[] rect, String target) {
        return clearWaterMark(src, new int[][]{rect}, target);
    }

    /** 消除多处水印，每个区域一个 delogo */
    public static String[] clearWaterMark(String src, int[][] rects, String target) {
        List<String> filters = new ArrayList<>();
        for (int[] r : rects) {
            filters.add("delogo=x=" + r[0] + ":y=" + r[1] + ":w=" + r[2] + ":h=" + r[3]);
        }
        return join("ffmpeg", "-y", "-i", src, "-vf", String.join(",", filters), ENCODE, target);
    }

    /** 变速：视频 setpts，音频 atempo (0.5..2)；没有音频的视频也可以 */
    public static String[] videoSpeed2(String src, float speed, String target) {
        return join("ffmpeg", "-y", "-i", src, "-map", "0:v", "-map", "0:a?",
                "-filter:v", "setpts=PTS/" + speed, "-filter:a", "atempo=" + speed, ENCODE, target);
    }

    /** 倒放：视频与音频（如有）都倒序 */
    public static String[] reverseVideo(String src, String target) {
        return join("ffmpeg", "-y", "-i", src, "-map", "0:v", "-map", "0:a?", "-vf", "reverse", "-af", "areverse", ENCODE, target);
    }

    /** 压缩：按等级缩小短边（偶数）和码率 */
    public static String[] videoCompress(String src, String target, int shortSide, long bitrate, int level) {
        int side = Math.max(2, (int) (shortSide * COMPRESS_SIDE[level]) / 2 * 2);
        String scale = "scale='if(lt(iw,ih)," + side + ",-2)':'if(lt(iw,ih),-2," + side + ")'";
        return join("ffmpeg", "-y", "-i", src, "-vf", scale, "-b:v", (long) (bitrate * COMPRESS_RATE[level]), ENCODE, target);
    }

    /** 拼接：listFile 每行 file 'name'，name 相对于 listFile 所在目录 */
    public static String[] concatVideo(String listFile, String target) {
        return join("ffmpeg", "-y", "-f", "concat", "-safe", "0", "-i", listFile, ENCODE, target);
    }

    /** 目录中的 jpg 图片每张 1 秒合成视频 */
    public static String[] image2Video(String srcDir, String target) {
        return join("ffmpeg", "-y", "-framerate", "1", "-pattern_type", "glob", "-i", new File(srcDir, "*.jpg").getPath(),
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-r", "25", ENCODE, target);
    }

    private static String[] join(Object... parts) {
        List<String> args = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof String[]) args.addAll(Arrays.asList((String[]) part));
            else args.add(String.valueOf(part));
        }
        return args.toArray(new String[0]);
    }
}
