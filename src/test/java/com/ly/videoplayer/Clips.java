/*
 * Makes real clips with the ffmpeg command-line tool under Robolectric's external storage, probes
 * them with ffprobe and feeds what it measures into Robolectric's shadow metadata retriever and
 * media player, so app code given a path sees values that match the file. make encodes and then
 * calls register; tests also call register alone on files the app wrote, which must exist by then.
 * Every external command goes through run, which fails the test on a non-zero exit. waitUntil
 * drives the main looper while the app's background work posts its results back to it.
 */
package com.ly.videoplayer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test clips made with Debian's ffmpeg, and what the device would read from them, registered with Robolectric. */
public final class Clips {
    /**
     * Only static helpers; never instantiated.
     */
    private Clips() {
    }

    /** Makes a test-pattern clip (with a tone when audio) under the test's external storage and registers it. */
    public static String make(String name, int width, int height, double seconds, boolean audio) {
        // Clips go in DCIM/Camera under the shadowed storage root; mkdirs is a no-op when the
        // folder exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File out = new File(dir, name);
        // The lavfi testsrc input draws a moving pattern of the asked size at 25 fps; -y
        // overwrites, so tests can reuse the name a.mp4.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=25"));
        if (audio) {
            // A second lavfi input, an endless 440 Hz sine encoded as AAC; the -t below bounds it
            // with the video.
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440", "-c:a", "aac"));
        }
        // -t placed after the inputs limits the output, e.g. seconds 0.6 gives "0.6"; yuv420p
        // keeps H.264 widely decodable and ultrafast keeps the encode quick.
        cmd.addAll(Arrays.asList("-t", String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-preset", "ultrafast", out.getPath()));
        run(cmd.toArray(new String[0]));
        register(out.getPath());
        return out.getPath();
    }

    /** Registers a file's real size, duration and streams (read with ffprobe) as the device's media framework would report them. */
    public static void register(String path) {
        // These stay zero if ffprobe reports no video stream.
        int w = 0, h = 0, frames = 0;
        boolean audio = false;
        // -count_packets makes ffprobe fill nb_read_packets, which stands in for the frame count;
        // csv=p=0 prints one bare line per stream, e.g. "video,160,120,25" for a 1 s clip.
        for (String line : run("ffprobe", "-v", "error", "-count_packets", "-show_entries",
                "stream=codec_type,width,height,nb_read_packets", "-of", "csv=p=0", path).split("\n")) {
            // trim strips a trailing carriage return or space; a blank line gives f[0] "" and
            // matches neither branch.
            String[] f = line.trim().split(",");
            if (f[0].equals("video")) {
                w = Integer.parseInt(f[1]);
                h = Integer.parseInt(f[2]);
                frames = Integer.parseInt(f[3]);
            } else if (f[0].equals("audio")) {
                audio = true;
            }
        }
        // The duration comes from a second ffprobe call on the container.
        long ms = durationMs(path);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
        // Rotation is always "0": the testsrc clips carry none.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, String.valueOf(frames));
        // Bits per second is bytes × 8 / (ms / 1000) = bytes × 8000 / ms, e.g. 50000 bytes over
        // 1000 ms → 400000; the zero check avoids dividing by zero.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE,
                String.valueOf(ms == 0 ? 0 : new File(path).length() * 8000 / ms));
        // Without an audio stream the HAS_AUDIO key is left unset.
        if (audio) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        // Registers the path with the shadow media player, with the clip's duration in ms and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
    }

    /** A 1 s 160x120 clip whose metadata gives only its size: no rotation, duration, bitrate or frame count. */
    public static String sizeOnly() {
        // Fixed name, so each call overwrites the last size-only clip.
        File out = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/size-only.mp4");
        out.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25", "-t", "1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", out.getPath());
        // Only width and height are registered here, unlike register.
        ShadowMediaMetadataRetriever.addMetadata(out.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(out.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        // 1000 ms matches the -t 1 encode.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return out.getPath();
    }

    /**
     * ffprobe prints the container duration in seconds, e.g. "2.000000" → 2000 ms after rounding;
     * output that is not a number throws NumberFormatException.
     */
    public static long durationMs(String path) {
        String s = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim();
        return Math.round(Double.parseDouble(s) * 1000);
    }

    /** ffprobe's streams of a file, one "type,width,height" line each. */
    public static String streams(String path) {
        // Trimmed, so lines are joined by \n with no trailing newline, e.g. "video,160,120\naudio"
        // for a clip with sound.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height", "-of", "csv=p=0", path).trim();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle runs the tasks that worker threads have posted to the main looper, so the
            // condition sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a poll that succeeds right at the deadline still
            // passes; fail throws AssertionError.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A real sleep gives the worker threads time to progress between polls.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String run(String... cmd) {
        try {
            // stderr is merged into stdout, so one read collects both and ffmpeg's error text
            // lands in the returned output.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                // The output is read to the end before waitFor, so the process is not left blocked
                // on a full pipe.
                for (String l; (l = r.readLine()) != null; ) {
                    out.append(l).append('\n');
                }
            }
            // The output is the assertion message, so a failing command shows its own error.
            assertTrue(out.toString(), p.waitFor() == 0);
            return out.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
