/*
 * Runs each video-editor job end to end under Robolectric: Clips makes a real clip, Home picks it
 * from a tile, the job's screen runs ffmpeg off the main thread, and the test waits for the next
 * started activity, checks the output with ffprobe and opens the preview, asserting that it plays.
 * The output paths travel in the intent as the tempPath and targetPath extras. Every user action
 * is followed by idling the paused main looper, so work posted by clicks and by workers runs
 * before the asserts. Failure tests delete the clip before ffmpeg reads it, then expect the
 * progress dialog to close with a toast and no next screen.
 */
package com.ly.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ly.videoplayer.activity.HomeActivity;
import com.ly.videoplayer.activity.video.AudioPreviewActivity;
import com.ly.videoplayer.activity.video.CutTimeActivity;
import com.ly.videoplayer.activity.video.VideoPreviewActivity;
import com.ly.videoplayer.dao.VideoCacheUtils;
import com.ly.videoplayer.gsyvideo.CustomAudioPlayer;
import com.ly.videoplayer.gsyvideo.NoControllerViewPlayer;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.FileUtils;
import com.ly.videoplayer.view.CutView;
import com.ly.videoplayer.view.ThumbnailView;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;

/** The editor's ffmpeg jobs, each from its home tile to the preview (and Save) on a real clip. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    /**
     * The done button's id comes from a library module's R and is shared by every editor screen
     * here.
     */
    private static final int DONE = com.zc.shortvideo.helper.R.id.btn_done;

    /** Opens (creates, starts, resumes, lays out) the screen the intent names. */
    private static Activity open(Intent intent) throws Exception {
        // The class is resolved from the intent's component, so one helper opens whichever screen
        // a job starts; asSubclass fails at once if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what the screen posted while it was being set up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next screen the activity starts, once its ffmpeg job is done. */
    private static Intent next(Activity from) {
        // getNextStartedActivity consumes the intent it returns, so the lambda stores the one it
        // polls in this one-slot array rather than asking again.
        Intent[] next = new Intent[1];
        // Up to 60 s, since the job runs real ffmpeg.
        Clips.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 60000);
        return next[0];
    }

    /** The job's result opens in the video preview and plays; returns the preview. */
    private static Activity preview(Intent intent) throws Exception {
        assertEquals(VideoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The output's metadata is registered before the preview opens, so its player can be given
        // this path and reach the playing state.
        Clips.register(intent.getStringExtra("tempPath"));
        Activity preview = open(intent);
        NoControllerViewPlayer player = preview.findViewById(R.id.gsyVideoController);
        assertEquals(NoControllerViewPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        return preview;
    }

    private static void tap(Activity activity, String text) {
        // Home.find locates the view showing the text; the loop climbs parents until one has a
        // click listener, because the label itself may not be the clickable view.
        View view = Home.find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Lets the effects of the click run before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share the down time t; the move at +50 ms and the up at +100 ms land on
        // the same point, so the view sees one whole gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static String toast() {
        // Reads the text from the app's own toast layout inside the latest toast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_textview)).getText().toString();
    }

    /** First frame's mean luma (0..255). */
    private static double firstFrameLuma(String path) {
        // The movie source reads the file inside a lavfi graph, signalstats tags each frame with
        // its mean luma YAVG, and %+#1 stops after one frame, so the first line is that frame's
        // value.
        return Double.parseDouble(Clips.run("ffprobe", "-v", "error", "-f", "lavfi", "-i", "movie=" + path + ",signalstats",
                "-read_intervals", "%+#1", "-show_entries", "frame_tags=lavfi.signalstats.YAVG", "-of", "csv=p=0").split("\n")[0]);
    }

    @Test
    public void extractVideoGivesSilentMp4AndSaveKeepsItInDcim() throws Exception {
        HomeActivity home = Home.open();
        String clip = Clips.make("a.mp4", 160, 120, 1, true);
        Home.pick(home, "视频提取", clip);
        Intent intent = next(home);
        String temp = intent.getStringExtra("tempPath"), target = intent.getStringExtra("targetPath");
        // Only a video stream remains, so the sound was dropped.
        assertEquals("video,160,120", Clips.streams(temp));
        assertTrue(target, target.startsWith(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "LYVEditor").getPath()));
        Activity preview = preview(intent);

        // Back before saving brings up a confirmation dialog; dismissing it keeps the preview
        // open.
        preview.onBackPressed();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals("视频还未保存，是否保存视频再退出？", ((TextView) tips.findViewById(R.id.tv_message)).getText().toString());
        tips.dismiss();

        // Save finishes the preview, writes the target, deletes the temp file and puts the target
        // first in the cached video list.
        preview.findViewById(DONE).performClick();
        Clips.waitUntil(preview::isFinishing, 10000);
        assertEquals("video,160,120", Clips.streams(target));
        assertFalse(new File(temp).exists());
        assertEquals(target, VideoCacheUtils.getVideoPathList(preview).get(0));
    }

    @Test
    public void extractAudioGivesMp3PlayedAndSavedToMusic() throws Exception {
        HomeActivity home = Home.open();
        String clip = Clips.make("a.mp4", 160, 120, 1, true);
        Home.pick(home, "音频提取", clip);
        Intent intent = next(home);
        assertEquals(AudioPreviewActivity.class.getName(), intent.getComponent().getClassName());
        String temp = intent.getStringExtra("tempPath"), target = intent.getStringExtra("targetPath");
        // The fields print in codec_name,codec_type order, so a single MP3 audio stream reads
        // "mp3,audio".
        assertEquals("mp3,audio", Clips.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,codec_type",
                "-of", "csv=p=0", temp).trim());
        // The target's parent must be exactly the public Music folder.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), new File(target).getParentFile());

        // Registered before opening, so the audio player can reach the playing state.
        Clips.register(temp);
        Activity preview = open(intent);
        assertEquals(CustomAudioPlayer.CURRENT_STATE_PLAYING, ((CustomAudioPlayer) preview.findViewById(R.id.audioPlayer)).getCurrentState());
        preview.findViewById(DONE).performClick();
        Clips.waitUntil(preview::isFinishing, 10000);
        assertTrue(new File(target).exists());
        assertFalse(new File(temp).exists());
    }

    /** On a fresh install (no image cache folder yet) the copy is re-encoded: other bytes, same picture size; back → 不保存 drops it. */
    @Test
    public void md5TranscodeGivesOtherBytes() throws Exception {
        // Deleting the image cache folder sets up what the test comment calls a fresh install.
        FileUtils.deleteFileByPath(Constants.IMAGECACHE_PATH);
        HomeActivity home = Home.open();
        String clip = Clips.make("a.mp4", 160, 120, 1, true);
        Home.pick(home, "MD5转码", clip);
        Intent intent = next(home);
        String temp = intent.getStringExtra("tempPath");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // Different MD5 digests for the source and the copy show the file was re-encoded rather
        // than copied.
        assertFalse(Arrays.equals(md5.digest(Files.readAllBytes(new File(clip).toPath())), md5.digest(Files.readAllBytes(new File(temp).toPath()))));
        assertEquals("video,160,120\naudio", Clips.streams(temp));
        Activity preview = preview(intent);

        preview.onBackPressed();
        // btn_left is the discard choice; idling lets it finish the screen and delete the temp
        // file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
        assertFalse(new File(temp).exists());
    }

    /** A thumbnail a second fills the strip in frame order (polled on the clock); no range yet is refused; borders at 1/4 and 3/4 cut 1 s..3 s. */
    @Test
    public void cutTimeCutsTheRangeBetweenTheBorders() throws Exception {
        HomeActivity home = Home.open();
        String clip = Clips.make("a.mp4", 160, 120, 4, false);
        Activity cut = open(Home.pick(home, "裁剪时长", clip));
        View done = cut.findViewById(DONE);
        // idleFor moves Robolectric's clock 300 ms on each poll, so the screen's timed thumbnail
        // checks fire; idle alone would not run delayed tasks. The done button turns enabled once
        // the thumbnails are ready.
        Clips.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return done.isEnabled();
        }, 60000);
        GridView strip = cut.findViewById(R.id.gv_thumb);
        // 4 s at one thumbnail a second gives 4 items, named frame_001.jpg to frame_004.jpg in
        // order (%03d of i + 1).
        assertEquals(4, strip.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(String.format("frame_%03d.jpg", i + 1), ((File) strip.getAdapter().getItem(i)).getName());
        }
        done.performClick();
        assertEquals("请指定截取区域", toast());

        ThumbnailView thumbs = cut.findViewById(R.id.thumbView);
        // Both drags run along the vertical middle: the left border goes from x 5 to w/4 + 2 and
        // the right from w − 5 to 3w/4 + 2, so on the 4 s clip the range is 1 s..3 s, 2000 ms
        // within 100.
        float w = thumbs.getWidth(), y = thumbs.getHeight() / 2f;
        drag(thumbs, 5, y, w / 4 + 2, y);
        drag(thumbs, w - 5, y, w * 3 / 4 + 2, y);
        done.performClick();
        Intent intent = next(cut);
        assertEquals(2000, Clips.durationMs(intent.getStringExtra("tempPath")), 100);
        preview(intent);
    }

    @Test
    public void cutSizeCropsTheChosenRatio() throws Exception {
        HomeActivity home = Home.open();
        String clip = Clips.make("a.mp4", 160, 120, 1, false);
        Activity cut = open(Home.pick(home, "裁剪尺寸", clip));
        tap(cut, "16:9");
        cut.findViewById(DONE).performClick();
        Intent intent = next(cut);
        String[] size = Clips.streams(intent.getStringExtra("tempPath")).split(",");
        int w = Integer.parseInt(size[1]), h = Integer.parseInt(size[2]);
        // The crop must be narrower than the source and within rounding of 16:9: |9w − 16h| ≤ 32,
        // e.g. 144×80 gives |1296 − 1280| = 16 and passes.
        assertTrue(w + "x" + h, w < 160 && Math.abs(w * 9 - h * 16) <= 32);
        preview(intent);
    }

    /** None is refused; the whole frame, then marks reaching the right and bottom edges; a fifth is refused; one removed; the rest cleared. */
    @Test
    public void clearMarkRemovesUpToFourMarks() throws Exception {
        HomeActivity home = Home.open();
        String clip = Clips.make("a.mp4", 160, 120, 1, false);
        Activity clear = open(Home.pick(home, "擦除水印", clip));
        clear.findViewById(DONE).performClick();
        assertEquals("请先选取水印的位置", toast());
        View select = clear.findViewById(R.id.btn_select);
        // The first select marks the whole frame; the drag then moves the box from the top left
        // corner to the centre.
        select.performClick();
        View cutView = clear.findViewById(R.id.cutView);
        drag(cutView, 0, 0, cutView.getWidth() / 2f, cutView.getHeight() / 2f);
        // Four more selects make five tries: the fifth is refused with a toast and the list holds
        // 4.
        for (int i = 0; i < 4; i++) {
            select.performClick();
        }
        assertEquals("目前仅支持选取4个水印位置", toast());
        GridView marks = clear.findViewById(R.id.gv_mark);
        assertEquals(4, marks.getAdapter().getCount());
        // Lays the grid out, so getChildAt(0) returns a child view.
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a mark's label removes it, leaving 3.
        marks.getChildAt(0).findViewById(R.id.tv_mark).performClick();
        assertEquals(3, marks.getAdapter().getCount());

        clear.findViewById(DONE).performClick();
        Intent intent = next(clear);
        // Erasing keeps the 160×120 frame, and the clip had no sound.
        assertEquals("video,160,120", Clips.streams(intent.getStringExtra("tempPath")));
        preview(intent);
    }

    /** The "more" list's 视频特效 tile; no effect chosen is refused; fade in and flash black both start on a dark frame and keep the length. */
    @Test
    public void videoMagicFadeInAndFlashBlack() throws Exception {
        HomeActivity home = Home.open();
        String clip = Clips.make("a.mp4", 160, 120, 2, false);
        Activity magic = open(Home.pick(home, "视频特效", clip));
        assertEquals("视频特效", ((TextView) magic.findViewById(R.id.tv_activity_title)).getText().toString());
        // The source starts on a bright frame (> 60), so a dark first frame (< 30) in the output
        // is due to the effect.
        assertTrue(firstFrameLuma(clip) > 60);
        magic.findViewById(DONE).performClick();
        assertEquals("请先选择一个特效", toast());
        RecyclerView effects = magic.findViewById(R.id.rv_filter);
        for (String effect : new String[]{"淡入", "闪黑"}) {
            // Scrolls the effect into the laid-out rows so tap can find its label; the effects sit
            // at positions 0 and 4.
            effects.scrollToPosition(effect.equals("淡入") ? 0 : 4);
            shadowOf(Looper.getMainLooper()).idle();
            tap(magic, effect);
            magic.findViewById(DONE).performClick();
            Intent intent = next(magic);
            String out = intent.getStringExtra("tempPath");
            assertTrue(effect, firstFrameLuma(out) < 30);
            // The effect keeps the 2 s length, within 100 ms.
            assertEquals(2000, Clips.durationMs(out), 100);
            preview(intent);
        }
    }

    /** A clip of under 30 frames fades out over its whole length and keeps it. */
    @Test
    public void videoMagicFadesOutAShortClip() throws Exception {
        HomeActivity home = Home.open();
        // 0.6 s at 25 fps is 15 frames, under 30; the output must keep 600 ms within 100.
        Activity magic = open(Home.pick(home, "视频特效", Clips.make("a.mp4", 160, 120, 0.6, false)));
        tap(magic, "淡出");
        magic.findViewById(DONE).performClick();
        assertEquals(600, Clips.durationMs(next(magic).getStringExtra("tempPath")), 100);
    }

    /** The clip is gone when 完成 is tapped: ffmpeg fails, the dialog closes and the user is told. */
    @Test
    public void clearMarkFailureIsToldAndClosesTheDialog() throws Exception {
        HomeActivity home = Home.open();
        String clip = Clips.make("a.mp4", 160, 120, 1, false);
        Activity clear = open(Home.pick(home, "擦除水印", clip));
        clear.findViewById(R.id.btn_select).performClick();
        // Deleted after a mark is chosen, so only the ffmpeg run finds the clip missing.
        new File(clip).delete();
        clear.findViewById(DONE).performClick();
        // The latest dialog here is the progress dialog that the done click opened.
        Clips.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
        assertEquals("清除失败", toast());
        // A failed job starts no next screen.
        assertNull(shadowOf(clear).getNextStartedActivity());
    }

    /** A clip whose container reports only its size (no rotation or frame count) opens, and fades in. */
    @Test
    public void videoMagicWithoutRotationOrFrameCount() throws Exception {
        HomeActivity home = Home.open();
        Activity magic = open(Home.pick(home, "视频特效", Clips.sizeOnly()));
        tap(magic, "淡入");
        magic.findViewById(DONE).performClick();
        assertTrue(firstFrameLuma(next(magic).getStringExtra("tempPath")) < 30);
    }

    /** A clip gone from storage: the thumbnail job fails and cutting is still offered; the cut fails, its dialog closes and says so. */
    @Test
    public void cutTimeOfMissingClipEndsThumbsAndCut() throws Exception {
        HomeActivity home = Home.open();
        String clip = Clips.make("a.mp4", 160, 120, 4, false);
        Intent intent = Home.pick(home, "裁剪时长", clip);
        // Deleted before the screen opens, so the thumbnail job fails; done must still turn
        // enabled within 10 s.
        new File(clip).delete();
        Activity cut = open(intent);
        View done = cut.findViewById(DONE);
        Clips.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return done.isEnabled();
        }, 10000);
        ThumbnailView thumbs = cut.findViewById(R.id.thumbView);
        float w = thumbs.getWidth(), y = thumbs.getHeight() / 2f;
        // Pulls the right border from near the edge to the middle to give a range to cut.
        drag(thumbs, w - 5, y, w / 2, y);
        done.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        Clips.waitUntil(() -> !progress.isShowing(), 10000);
        assertEquals("裁剪失败", toast());
        // After the failure done is enabled again.
        assertTrue(done.isEnabled());
    }

    /** Leaving the cut screen before its ten thumbnails exist ends the thumbnail poll. */
    @Test
    public void cutTimeLeftEarlyStopsThePoll() throws Exception {
        HomeActivity home = Home.open();
        Intent intent = Home.pick(home, "裁剪时长", Clips.make("a.mp4", 160, 120, 4, false));
        // The controller is kept so the screen can be destroyed before its thumbnails are done.
        ActivityController<CutTimeActivity> cut = Robolectric.buildActivity(CutTimeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        cut.destroy();
        // The private frameSubscribe field is read by reflection; disposed after destroy means the
        // poll was stopped.
        assertTrue(((Disposable) ReflectionHelpers.getField(cut.get(), "frameSubscribe")).isDisposed());
    }

    /** A clip whose metadata gives only its size (no rotation or duration) opens; when it is gone the crop fails and says so. */
    @Test
    public void cutSizeOpensClipWithSizeOnlyAndTellsOfFailedCrop() throws Exception {
        HomeActivity home = Home.open();
        File clip = new File(Clips.sizeOnly());
        Activity cut = open(Home.pick(home, "裁剪尺寸", clip.getPath()));
        // Deleted after the screen opens, so it opens on size-only metadata and only the crop
        // finds the file missing.
        clip.delete();
        cut.findViewById(DONE).performClick();
        Clips.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
        assertNull(shadowOf(cut).getNextStartedActivity());
        assertEquals("裁剪失败", toast());
    }

    /** A corner of a 16:9 box dragged past the frame keeps 16:9; with margins set, it starts inside them. */
    @Test
    public void cutSizeBoxKeepsItsRatioAndMargins() throws Exception {
        HomeActivity home = Home.open();
        Activity cut = open(Home.pick(home, "裁剪尺寸", Clips.make("a.mp4", 160, 120, 1, false)));
        CutView box = cut.findViewById(R.id.cutView);
        tap(cut, "16:9");
        // getCutArr is read as left, top, right, bottom in the view's coordinates.
        float[] b = box.getCutArr();
        drag(box, b[0], b[1], (b[0] + b[2]) / 2, (b[1] + b[3]) / 2); // top left to the middle: the smallest box, bottom right
        b = box.getCutArr();
        // The bottom-right corner is dragged to twice the view's size, past the frame; the box
        // must still be 16:9 within 0.01.
        drag(box, b[2], b[3], box.getWidth() * 2, box.getHeight() * 2);
        b = box.getCutArr();
        assertEquals(16 / 9f, (b[2] - b[0]) / (b[3] - b[1]), 0.01);

        tap(cut, "自由");
        // Quarter-width side margins are set under the free ratio; tapping 16:9 again must place
        // the new box within 0..getRectWidth and 0..getRectHeight.
        box.setMargin(box.getWidth() / 4f, 0, box.getWidth() / 4f, 0);
        tap(cut, "16:9");
        b = box.getCutArr();
        assertTrue(Arrays.toString(b), b[0] >= 0 && b[1] >= 0 && b[2] <= box.getRectWidth() && b[3] <= box.getRectHeight());
    }

    /** No sound to extract, or the clip gone before the transcode: ffmpeg fails, the progress dialog closes and says so. */
    @Test
    public void extractAndTranscodeFailuresCloseTheDialog() throws Exception {
        HomeActivity home = Home.open();
        // The clip has no audio stream, so extracting audio fails; the progress dialog is fetched
        // right after the pick.
        Home.pick(home, "音频提取", Clips.make("a.mp4", 160, 120, 1, false));
        Dialog extracting = ShadowDialog.getLatestDialog();
        Clips.waitUntil(() -> !extracting.isShowing(), 20000);
        assertEquals("提取失败", toast());

        String clip = Clips.make("b.mp4", 160, 120, 1, true);
        // The delete must succeed, or the transcode would find the clip and not fail.
        assertTrue(new File(clip).delete());
        Home.pick(home, "MD5转码", clip);
        Dialog transcoding = ShadowDialog.getLatestDialog();
        Clips.waitUntil(() -> !transcoding.isShowing(), 20000);
        assertEquals("转码失败", toast());
    }
}
