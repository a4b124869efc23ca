/*
 * Runs real ffmpeg commands through FFmpegCommand.runAsync and checks the callbacks each one
 * produces. A good encode gives start, rising progress up to 100, then complete. A missing input
 * gives an error carrying ffmpeg's own message, and exit() on a running command gives cancel.
 * Calls stores every callback as a string so the tests can assert on their order, and end() polls
 * that list until a final callback appears.
 */
package com.ly.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of the FFmpegCommand replacement the jobs rest on; every callback must arrive on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class FFmpegCommandTest {

    /** Records the callbacks in order ("start", "50", "complete", "error: ...", "cancel"), each marked if off the main thread. */
    private static class Calls implements IFFmpegCallBack {
        final List<String> list = new ArrayList<>();

        private void add(String call) {
            // Compares the calling thread's looper with the main looper. A callback from a worker
            // thread gets the " off main" suffix, so an equality assertion such as "complete"
            // against "complete off main" fails whenever delivery leaves the main thread.
            list.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + " off main");
        }

        String last() {
            // Returns an empty string when nothing has arrived yet, so callers never index an
            // empty list.
            return list.isEmpty() ? "" : list.get(list.size() - 1);
        }

        @Override
        public void onStart() {
            add("start");
        }

        @Override
        public void onProgress(int progress) {
            add(String.valueOf(progress));
        }

        @Override
        public void onComplete() {
            add("complete");
        }

        @Override
        public void onError(Throwable throwable) {
            add("error: " + throwable.getMessage());
        }

        @Override
        public void onCancel() {
            add("cancel");
        }
    }

    private static Calls run(String... cmd) {
        Calls calls = new Calls();
        FFmpegCommand.runAsync(cmd, calls);
        return calls;
    }

    /** Waits for the final callback and returns it. */
    private static String end(Calls calls) {
        // The (?s) flag lets a multi-line error message match. The trailing ".*" also accepts the
        // " off main" suffix, so waiting ends on a final callback from any thread, and the
        // assertion on the returned string then catches the wrong thread.
        Clips.waitUntil(() -> calls.list.stream().anyMatch(c -> c.matches("(?s)(complete|error|cancel).*")), 30000);
        return calls.last();
    }

    @Test
    public void progressRisesTo100BeforeComplete() {
        String clip = Clips.make("a.mp4", 160, 120, 2, false), out = clip.replace("a.mp4", "b.mp4");
        // Re-encodes the 2 s clip with x264 at its fastest preset; -y overwrites any b.mp4 left by
        // an earlier run.
        Calls calls = run("ffmpeg", "-y", "-i", clip, "-c:v", "libx264", "-preset", "ultrafast", out);
        assertEquals("complete", end(calls));
        List<String> list = calls.list;
        assertEquals("start", list.get(0));
        // The entry just before "complete" must be 100, so the last progress value reaches exactly
        // 100.
        assertEquals("100", list.get(list.size() - 2));
        // Starts at index 2 because index 0 is "start", so every progress value must be strictly
        // greater than the one before it. For example, start, 40, 100, complete passes, but 40, 40
        // fails. parseInt also throws on an entry marked off main.
        for (int i = 2; i < list.size() - 1; i++) {
            assertTrue(list.toString(), Integer.parseInt(list.get(i)) > Integer.parseInt(list.get(i - 1)));
        }
        assertEquals(2000, Clips.durationMs(out), 100);
    }

    @Test
    public void failingCommandReportsFfmpegsMessage() {
        Calls calls = run("ffmpeg", "-y", "-i", "/nowhere/missing.mp4", "/nowhere/out.mp4");
        String end = end(calls);
        assertEquals("start", calls.list.get(0));
        assertTrue(end, end.matches("(?s)error: .*/nowhere/missing.mp4: No such file or directory"));
    }

    @Test
    public void exitCancelsARunningCommand() {
        // -re reads the synthetic source at real-time speed, so 60 s of frames keeps the command
        // running while exit() is called. The output goes to the null muxer, so no file is
        // written.
        Calls calls = run("ffmpeg", "-y", "-re", "-f", "lavfi", "-i", "testsrc=size=160x120", "-t", "60", "-f", "null", "-");
        // Waits for any entry after "start" so that exit() hits a command that has actually begun
        // reporting.
        Clips.waitUntil(() -> calls.list.size() > 1, 30000);
        FFmpegCommand.exit();
        assertEquals("cancel", end(calls));
    }
}
