// Stand-in for FFmpegCommand's jni.FFmpegCommand (com.coder.ffmpeg, the 1.1.x Java API): written from this
// project's calls. Instead of a bundled native library it hands each command (cmd[0] is "ffmpeg") to Debian's
// ffmpeg program and reads the progress from ffmpeg's own output.
package com.coder.ffmpeg.jni;

import android.os.Handler;
import android.os.Looper;

import com.coder.ffmpeg.call.IFFmpegCallBack;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCommand {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+:\\d+:[\\d.]+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+:\\d+:[\\d.]+)");
    /** 正在运行的命令 */
    private static final List<Job> JOBS = new ArrayList<>();

    private static class Job {
        Process process;
        boolean cancelled;
    }

    /**
     * 在后台线程运行 ffmpeg；回调都在主线程：onStart，onProgress(0..100)，然后 onComplete / onError / onCancel。
     */
    public static void runAsync(final String[] cmd, final IFFmpegCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Job job = new Job();
        synchronized (JOBS) {
            JOBS.add(job);
        }
        new Thread(() -> run(cmd, callBack, main, job), "ffmpeg").start();
    }

    /** 停止所有正在运行的命令，它们的回调收到 onCancel */
    public static void exit() {
        synchronized (JOBS) {
            for (Job job : JOBS) {
                job.cancelled = true;
                if (job.process != null) job.process.destroyForcibly();
            }
            JOBS.clear();
        }
    }

    private static void run(String[] cmd, IFFmpegCallBack callBack, Handler main, Job job) {
        main.post(callBack::onStart);
        ArrayDeque<String> tail = new ArrayDeque<>();
        int code = -1;
        Exception failure = null;
        try {
            // Unlike the library, which runs ffmpeg inside the app through its bundled native
            // code, the stub starts a separate ffmpeg process. It merges stderr into stdout so
            // that one reader sees ffmpeg's "Duration:" and "time=" lines, and it feeds stdin from
            // /dev/null so that ffmpeg cannot wait on or swallow console input.
            ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
            synchronized (JOBS) {
                if (!job.cancelled) job.process = builder.start();
            }
            if (job.process != null) {
                // 总时长：第一个输入的 Duration，给了 -t 时取两者中较短的
                double limit = seconds(valueAfter(cmd, "-t"));
                double duration = 0;
                boolean durationSeen = false;
                int last = -1;
                Reader reader = new InputStreamReader(job.process.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) continue;
                    String text = line.toString();
                    line.setLength(0);
                    // 出错时报告最后几行（缩进的版本、流信息行除外）
                    if (!text.startsWith(" ")) tail.addLast(text);
                    if (tail.size() > 8) tail.removeFirst();
                    Matcher m;
                    if (!durationSeen && text.contains("Duration:")) {
                        durationSeen = true;
                        m = DURATION.matcher(text);
                        if (m.find()) duration = seconds(m.group(1));
                    }
                    double total = limit > 0 && (duration <= 0 || limit < duration) ? limit : duration;
                    m = TIME.matcher(text);
                    if (total > 0 && m.find()) {
                        final int progress = (int) Math.min(99, seconds(m.group(1)) * 100 / total);
                        if (progress != last) {
                            last = progress;
                            main.post(() -> callBack.onProgress(progress));
                        }
                    }
                }
                code = job.process.waitFor();
            }
        } catch (Exception e) {
            failure = e;
        }
        boolean cancelled;
        synchronized (JOBS) {
            JOBS.remove(job);
            cancelled = job.cancelled;
        }
        if (cancelled) {
            main.post(callBack::onCancel);
        } else if (failure == null && code == 0) {
            main.post(() -> callBack.onProgress(100));
            main.post(callBack::onComplete);
        } else {
            final Throwable error = failure != null ? failure
                    : new Exception("ffmpeg exited with " + code + ":\n" + String.join("\n", tail));
            main.post(() -> callBack.onError(error));
        }
    }

    private static String valueAfter(String[] cmd, String option) {
        for (int i = 0; i < cmd.length - 1; i++) {
            if (option.equals(cmd[i])) return cmd[i + 1];
        }
        return null;
    }

    /** "HH:mm:ss.xx" 或秒数 -> 秒 */
    private static double seconds(String value) {
        if (value == null) return 0;
        double result = 0;
        for (String part : value.split(":")) {
            result = result * 60 + Double.parseDouble(part);
        }
        return result;
    }
}
