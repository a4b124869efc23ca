/*
 * Runs each editor job end to end. It opens the job screen through Home's tile-and-album flow,
 * taps done, waits for the preview to be started, and inspects the output file with Clips helpers
 * for length, streams and frame content. psnr() checks frame content by scoring how closely a
 * chosen output frame matches a chosen source frame. The failure cases delete or empty the input
 * before done, then check that no preview starts and which toast appears.
 */
package com.ly.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ly.videoplayer.activity.video.MultiScreenPlayActivity;
import com.ly.videoplayer.activity.video.ReverseVideoActivity;
import com.ly.videoplayer.activity.video.VideoCompressActivity;
import com.ly.videoplayer.activity.video.VideoPreviewActivity;
import com.ly.videoplayer.activity.video.VideoSpeedActivity;
import com.ly.videoplayer.activity.video.VideoTogetherActivity;
import com.ly.videoplayer.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The editor's transform jobs (speed, reverse, compress, join, side by side), each from its home tile to the preview. */
@RunWith(RobolectricTestRunner.class)
public class TransformJobsTest {

    /** Opens the tile's job screen on the picked clips. */
    private static <T extends Activity> T open(Class<T> type, String tile, String... clips) {
        Intent intent = Home.pick(Home.open(), tile, clips);
        // Confirms the tile led to this job's screen before building that screen from the same
        // intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps 完成 and returns the result handed to the preview. */
    private static String done(Activity job) {
        job.findViewById(R.id.btn_done).performClick();
        Intent[] next = new Intent[1];
        // The job finishes off the main thread, so the started activity is polled; the one-slot
        // array lets the lambda hand the intent back out.
        Clips.waitUntil(() -> (next[0] = shadowOf(job).getNextStartedActivity()) != null, 60000);
        assertEquals(VideoPreviewActivity.class.getName(), next[0].getComponent().getClassName());
        // The output path travels to the preview in the tempPath extra.
        return next[0].getStringExtra("tempPath");
    }

    /** PSNR (dB) of a's frame at ta against b's frame at tb: high when they show the same picture. */
    private static double psnr(String a, String filterA, double ta, String b, double tb) {
        // Both inputs are seeked with -ss placed before -i. filterA is applied to the first input
        // ("null" leaves it unchanged, crop keeps a region), scale2ref scales it to the second
        // input's size, and the psnr filter compares one frame. The filter's log line carries
        // "average:" followed by the dB value.
        Matcher m = Pattern.compile("average:([\\d.]+|inf)").matcher(Clips.run("ffmpeg", "-ss", "" + ta, "-i", a, "-ss", "" + tb,
                "-i", b, "-filter_complex", "[0:v]" + filterA + "[a];[a][1:v]scale2ref[x][y];[x][y]psnr", "-frames:v", "1", "-f", "null", "-"));
        assertTrue(m.find());
        // Identical frames report "inf", which is mapped to 100 so it beats every threshold used
        // here.
        return m.group(1).equals("inf") ? 100 : Double.parseDouble(m.group(1));
    }

    @Test
    public void speedChangesDurationByFactor() {
        String clip = Clips.make("s.mp4", 160, 120, 2, true);
        VideoSpeedActivity job = open(VideoSpeedActivity.class, "视频变速", clip);
        SeekBar bar = job.findViewById(R.id.sb_speed);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Calling the listener's start and stop around setProgress imitates a drag. Progress 6
        // must turn the 2 s clip into about 1 s.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(6);
        listener.onStopTrackingTouch(bar);
        String out = done(job);
        assertEquals(1000, Clips.durationMs(out), 100);
        // The audio stream must survive the speed change.
        assertEquals("video,160,120\naudio", Clips.streams(out));
    }

    @Test
    public void reversePlaysFramesBackwards() {
        String clip = Clips.make("r.mp4", 160, 120, 2, false);
        String out = done(open(ReverseVideoActivity.class, "视频倒放", clip));
        assertEquals(2000, Clips.durationMs(out), 100);
        // The output's first frame must match the source's frame at 1.96 s, just before its 2 s
        // end, and must differ from the source's first frame.
        assertTrue(psnr(out, "null", 0, clip, 1.96) > 30);
        assertTrue(psnr(out, "null", 0, clip, 0) < 25);
    }

    @Test
    public void compressLevelsGiveGrowingSizes() {
        String clip = Clips.make("c.mp4", 320, 240, 1, false);
        VideoCompressActivity job = open(VideoCompressActivity.class, "视频压缩", clip);
        StringBuilder streams = new StringBuilder();
        // Runs each level in turn on the same screen. The expected sizes from the 320x240 source
        // are half (160x120) for low, three quarters (240x180) for middle and full size for high.
        for (int level : new int[]{R.id.btn_low, R.id.btn_middle, R.id.btn_high}) {
            job.findViewById(level).performClick();
            streams.append(Clips.streams(done(job))).append(';');
        }
        assertEquals("video,160,120;video,240,180;video,320,240;", streams.toString());
    }

    /** Taps the strip's tile at this position (the last one is the add tile). */
    private static void tapTile(VideoTogetherActivity job, int position) {
        RecyclerView strip = job.findViewById(R.id.rv_video);
        // Measures the strip and lays it out by hand over a wide area, so holders exist for the
        // tiles and findViewHolderForAdapterPosition finds them.
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 200);
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content_view).performClick();
    }

    @Test
    public void togetherJoinsEditedListInOrder() {
        String a = Clips.make("a.mp4", 160, 120, 3, true), b = Clips.make("b.mp4", 160, 120, 2, true);
        String c = Clips.make("c.mp4", 160, 120, 1, true);
        VideoTogetherActivity job = open(VideoTogetherActivity.class, "视频拼接", a);
        for (String clip : new String[]{b, c}) {
            // The last position is the add tile, and each pick appends one clip.
            tapTile(job, job.getVideoAdapter().getItemCount() - 1);
            Intent album = shadowOf(job).getNextStartedActivity();
            shadowOf(job).receiveResult(album, Activity.RESULT_OK, Home.albumResult(album, clip));
        }
        tapTile(job, 0);
        job.findViewById(R.id.btn_move_left).performClick();   // a b c: the first stays
        tapTile(job, 1);
        job.findViewById(R.id.btn_move_left).performClick();   // b a c
        tapTile(job, 1);
        job.findViewById(R.id.btn_move_right).performClick();  // b c a
        job.findViewById(R.id.btn_remove).performClick();      // b c, c selected
        job.findViewById(R.id.btn_move_right).performClick();  // b c: the last stays
        String out = done(job);
        // b (2 s) plus c (1 s) gives 3 s.
        assertEquals(3000, Clips.durationMs(out), 150);
        // At 2.5 s the output shows c's frame at 0.5 s, and at 1.5 s it shows b's frame at 1.5 s,
        // which confirms the order b then c.
        assertTrue(psnr(out, "null", 2.5, c, 0.5) > 30);
        assertTrue(psnr(out, "null", 1.5, b, 1.5) > 30);
    }

    @Test
    public void multiScreenPutsClipsSideBySideOrStackedCutToShorter() {
        String a = Clips.make("a.mp4", 160, 120, 1, true), b = Clips.make("b.mp4", 160, 120, 2, true);
        MultiScreenPlayActivity job = open(MultiScreenPlayActivity.class, "视频同屏", a, b);
        String sideBySide = done(job);
        // Switches the layout to stacked before a second run on the same screen.
        job.findViewById(R.id.ll_vertical_layout).performClick();
        String stacked = done(job);
        for (String out : new String[]{sideBySide, stacked}) {
            // Both outputs last as long as the shorter 1 s clip and start with a 960x960 video
            // stream.
            assertEquals(1000, Clips.durationMs(out), 150);
            assertTrue(Clips.streams(out).startsWith("video,960,960\n"));
        }
        assertTrue(psnr(sideBySide, "crop=480:960:0:0", 0.5, a, 0.5) > 30); // a on the left, full height
        assertTrue(psnr(stacked, "crop=960:480:0:0", 0.5, a, 0.5) > 30);    // a on top, full width
    }

    @Test
    public void multiScreenWithOneClipWaitsForSecondPickedIntoItsSlot() {
        String a = Clips.make("a.mp4", 160, 120, 1, false), b = Clips.make("b.mp4", 160, 120, 2, false);
        String c = Clips.make("c.mp4", 160, 120, 3, false);
        // Opened with b only, so done must start neither a preview nor a dialog.
        MultiScreenPlayActivity job = open(MultiScreenPlayActivity.class, "视频同屏", b);
        job.findViewById(R.id.btn_done).performClick();
        assertNull(shadowOf(job).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        TextView length = job.findViewById(R.id.tv_time_right);
        // Slot 2 is filled first and slot 1 second, each through its own album request.
        int[] buttons = {R.id.btn_select_2, R.id.btn_select_1};
        String[] picks = {a, c};
        for (int i = 0; i < 2; i++) {
            job.findViewById(buttons[i]).performClick();
            Intent album = shadowOf(job).getNextStartedActivity();
            shadowOf(job).receiveResult(album, Activity.RESULT_OK, Home.albumResult(album, picks[i]));
            assertEquals("00:01", length.getText().toString()); // slots (b, a), then (c, a): the shorter is a
        }
    }

    @Test
    public void togetherRefusesToJoinOneClip() {
        VideoTogetherActivity job = open(VideoTogetherActivity.class, "视频拼接", Clips.make("a.mp4", 160, 120, 1, false));
        job.findViewById(R.id.btn_done).performClick();
        assertEquals("至少两个视频才可以合成", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_message_textview)).getText().toString());
        assertNull(shadowOf(job).getNextStartedActivity());
    }

    @Test
    public void speedFailureClosesDialogWithoutPreview() {
        String clip = Clips.make("s.mp4", 160, 120, 1, false);
        VideoSpeedActivity job = open(VideoSpeedActivity.class, "视频变速", clip);
        // Deleting the input makes the job fail, and the progress dialog must still close.
        new File(clip).delete();
        job.findViewById(R.id.btn_done).performClick();
        Clips.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
        assertNull(shadowOf(job).getNextStartedActivity());
    }

    /** Empties the job's clip, taps 完成 and waits for the dialog to close: no preview, and the toast tells of the failure. */
    private static void failsWith(Activity job, String clip, String toast) throws Exception {
        // An empty file is not a readable video, so the job's ffmpeg command fails.
        Files.write(new File(clip).toPath(), new byte[0]);
        job.findViewById(R.id.btn_done).performClick();
        Clips.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
        assertNull(shadowOf(job).getNextStartedActivity());
        assertEquals(toast, ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_message_textview)).getText().toString());
    }

    @Test
    public void failedJobsCloseTheirDialogAndSaySo() throws Exception {
        String[] clips = new String[5];
        for (int i = 0; i < clips.length; i++) {
            clips[i] = Clips.make(i + ".mp4", 160, 120, 1, false);
        }
        failsWith(open(ReverseVideoActivity.class, "视频倒放", clips[0]), clips[0], "处理失败");
        failsWith(open(VideoCompressActivity.class, "视频压缩", clips[1]), clips[1], "压缩失败");
        // Only clips[2] is emptied here, so clips[3] can still seed the join screen opened below.
        failsWith(open(MultiScreenPlayActivity.class, "视频同屏", clips[2], clips[3]), clips[2], "合成失败");
        VideoTogetherActivity together = open(VideoTogetherActivity.class, "视频拼接", clips[3]);
        // With one clip in the strip, position 1 is the add tile.
        tapTile(together, 1);
        Intent album = shadowOf(together).getNextStartedActivity();
        shadowOf(together).receiveResult(album, Activity.RESULT_OK, Home.albumResult(album, clips[4]));
        failsWith(together, clips[3], "合成失败");
        // After the failure, the done button must be enabled again for another try.
        assertTrue(together.findViewById(R.id.btn_done).isEnabled());
        assertEquals(0, new File(Constants.VIDEO_PATH).listFiles(File::isDirectory).length); // the copies are gone
    }

    @Test
    public void multiScreenJoinsClipsWithSpacesInTheirNames() {
        String a = Clips.make("a 1.mp4", 160, 120, 1, false), b = Clips.make("b 2.mp4", 160, 120, 2, false);
        // File names with spaces must still reach ffmpeg as single paths; the output lasts as long
        // as the shorter 1 s clip.
        assertEquals(1000, Clips.durationMs(done(open(MultiScreenPlayActivity.class, "视频同屏", a, b))), 150);
    }

    @Test
    public void jobsRunOnClipWithoutOptionalMetadata() {
        String clip = Clips.sizeOnly();
        assertEquals("video,160,120", Clips.streams(done(open(VideoSpeedActivity.class, "视频变速", clip))));
        assertEquals("video,160,120", Clips.streams(done(open(ReverseVideoActivity.class, "视频倒放", clip))));
        // 120x90 is three quarters of 160x120, the same ratio the middle level gave in the
        // compress test.
        assertEquals("video,120,90", Clips.streams(done(open(VideoCompressActivity.class, "视频压缩", clip))));
        // The same clip may fill both slots of the side-by-side job.
        assertEquals(1000, Clips.durationMs(done(open(MultiScreenPlayActivity.class, "视频同屏", clip, clip))), 150);
    }
}
