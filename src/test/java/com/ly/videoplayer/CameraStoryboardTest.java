/*
 * Drives the camera and storyboard screens under Robolectric. Recording time passes by advancing
 * the main looper's clock, and recorded or picked paths are read from private fields with
 * ReflectionHelpers. record, tapItem and shoot are the shared steps: record stops the camera and
 * registers the clip through Clips, and the returned path is then checked for length, location and
 * deletion. Robolectric does not run started activities or pass results back by itself. So
 * storyboard tests build each step's StoryboardCameraActivity from the intent the board started,
 * and hand its result back to the board by hand.
 */
package com.ly.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ly.videoplayer.activity.HomeActivity;
import com.ly.videoplayer.activity.video.ImitateVideoActivity;
import com.ly.videoplayer.activity.video.SelectAlbumActivity;
import com.ly.videoplayer.activity.video.StoryboardCameraActivity;
import com.ly.videoplayer.activity.video.StoryboardVideoActivity;
import com.ly.videoplayer.activity.video.SuperCameraActivity;
import com.ly.videoplayer.activity.video.VideoPreviewActivity;
import com.ly.videoplayer.dao.VideoCacheUtils;
import com.ly.videoplayer.fragment.video.VideoStepFragment;
import com.ly.videoplayer.gsyvideo.NoControllerViewPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** 超级相机 (record, retry, save, filters, album) and the storyboard (shots recorded or picked, merged). */
@RunWith(RobolectricTestRunner.class)
public class CameraStoryboardTest {

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due on the way. A
     * recording's length follows this simulated time, not wall time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks and then runs the tasks the click posted.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_textview)).getText().toString();
    }

    private static boolean resultShown(Activity a) {
        return a.findViewById(R.id.rl_result_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * Records for ms on the camera screen (idling straight after start would run the stop button's pulse,
     * which Robolectric plays twice, moving the clock); the clip is registered as the device would read it.
     */
    private static String record(Activity a, long ms) {
        a.findViewById(R.id.iv_camera_start).performClick();
        idle(ms);
        tap(a, R.id.iv_camera_stop);
        // The clip's path is read from the camera view's private recordPath field and registered
        // with Clips, so later metadata reads find it.
        String clip = ReflectionHelpers.getField(a.findViewById(R.id.cameraView), "recordPath");
        Clips.register(clip);
        // A second later the result view must be showing, and the activity's videoPath must point
        // at the same clip.
        idle(1000);
        assertTrue(resultShown(a));
        assertEquals(clip, ReflectionHelpers.getField(a, "videoPath"));
        return clip;
    }

    /** Taps the list item (its content_view) that shows this text. */
    private static void tapItem(View root, String text) {
        // Walks up from the text to its content_view ancestor and clicks that, not the text view
        // itself.
        View item = Home.find(root, text);
        while (item.getId() != R.id.content_view) {
            item = (View) item.getParent();
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HomeActivity tapCameraTile() {
        HomeActivity home = Home.open();
        tapItem(home.getWindow().getDecorView(), "超级相机");
        return home;
    }

    private static SuperCameraActivity openSuperCamera() {
        // Both permissions are granted first. Without them the tile only requests them, as
        // superCameraTileAsksForCameraFirst shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HomeActivity home = tapCameraTile();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SuperCameraActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SuperCameraActivity.class, intent).setup().get();
    }

    /** The camera view's filters, in order, by their GPUImage type ("" for none). */
    private static String cameraFilters(Activity a) {
        // hardVideoFilter is null when no filter is set. Otherwise its filters list is joined in
        // order, using the class name of each wrapped gpuImageFilter.
        Object filter = ReflectionHelpers.getField(a.findViewById(R.id.cameraView), "hardVideoFilter");
        if (filter == null) {
            return "";
        }
        StringBuilder names = new StringBuilder();
        for (Object f : (List<?>) ReflectionHelpers.getField(filter, "filters")) {
            names.append(names.length() == 0 ? "" : ",").append(ReflectionHelpers.getField(f, "gpuImageFilter").getClass().getSimpleName());
        }
        return names.toString();
    }

    @Test
    public void superCameraRecordingSaved() {
        SuperCameraActivity camera = openSuperCamera();
        String clip = record(camera, 2000);
        // The clip must last within 100 ms of the 2000 ms of looper time recorded.
        assertEquals(2000, Clips.durationMs(clip), 100);
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, ((NoControllerViewPlayer) camera.findViewById(R.id.videoPlayer)).getCurrentState());

        tap(camera, R.id.btn_save);
        Clips.waitUntil(camera::isFinishing, 10000);
        List<String> works = VideoCacheUtils.getVideoPathList(camera);
        assertEquals(1, works.size());
        // Saving records a single work in a folder under DCIM with the same length, deletes the
        // original clip and finishes the screen.
        assertTrue(works.get(0).contains("/DCIM/LYVEditor/"));
        assertEquals(2000, Clips.durationMs(works.get(0)), 100);
        assertFalse(new File(clip).exists());
        assertEquals("视频已保存到相册", toast());
    }

    @Test
    public void superCameraTileAsksForCameraFirst() {
        HomeActivity home = tapCameraTile();
        Intent request = shadowOf(home).getNextStartedActivity();
        // Without granted permissions the tile requests CAMERA and RECORD_AUDIO together and
        // starts nothing else.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void superCameraRetryDeletesClip() {
        SuperCameraActivity camera = openSuperCamera();
        String clip = record(camera, 1500);
        assertTrue(new File(clip).exists());
        tap(camera, R.id.btn_retry);
        // Retry deletes the clip and returns to the camera view.
        assertFalse(new File(clip).exists());
        assertFalse(resultShown(camera));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.rl_camera_layout).getVisibility());
    }

    @Test
    public void filterPickedAndCleared() {
        SuperCameraActivity camera = openSuperCamera();
        tap(camera, R.id.btn_filter);
        View strip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapItem(strip, "黑白");
        assertEquals("GPUImageGrayscaleFilter", cameraFilters(camera));
        tap(camera, R.id.btn_beauty);
        // Beauty is added after the colour filter, not in its place.
        assertEquals("GPUImageGrayscaleFilter,GPUImageBeautyFilter", cameraFilters(camera));
        RecyclerView list = strip.findViewById(R.id.rv_filter);
        // 暖色 sits further down the strip, so the list is scrolled to bring its item into view
        // before it is searched for; 无 later needs scrolling back to 0.
        list.scrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idle();
        tapItem(strip, "暖色");
        // Picking 暖色 puts a lookup filter in the grayscale filter's place, and beauty stays
        // second.
        assertEquals("GPUImageLookupFilter,GPUImageBeautyFilter", cameraFilters(camera));
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        tapItem(strip, "无");
        assertEquals("GPUImageBeautyFilter", cameraFilters(camera));
        tap(camera, R.id.btn_beauty);
        // With neither filter left hardVideoFilter is null, which reads as the empty string.
        assertEquals("", cameraFilters(camera));
    }

    @Test
    public void albumPickShownAsResult() {
        SuperCameraActivity camera = openSuperCamera();
        String picked = Clips.make("pick.mp4", 160, 120, 1, true);
        tap(camera, R.id.btn_album);
        Intent album = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(SelectAlbumActivity.class.getName(), album.getComponent().getClassName());
        // Home.albumResult builds the album's reply for the picked clip, and it is delivered by
        // hand.
        shadowOf(camera).receiveResult(album, Activity.RESULT_OK, Home.albumResult(album, picked));
        Clips.waitUntil(() -> resultShown(camera), 10000);
        String shown = ReflectionHelpers.getField(camera, "videoPath");
        // The picked clip is shown from a file in the hidden video folder whose length equals the
        // source's.
        assertTrue(shown, shown.contains("/.LYVEditor/video/"));
        assertEquals(new File(picked).length(), new File(shown).length());
    }

    @Test
    public void storyboardTwoShotsMerged() {
        String reference = Clips.make("ref.mp4", 160, 120, 1, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity imitate = Robolectric.buildActivity(ImitateVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImitateVideoActivity.class).putExtra("path", reference)).setup().get();
        tap(imitate, R.id.btn_camera);
        Intent next = shadowOf(imitate).getNextStartedActivity();
        StoryboardVideoActivity board = Robolectric.buildActivity(StoryboardVideoActivity.class, next).setup().get();
        // Page 0's 拍摄 is clicked first. Then step 1 is recorded and step 2 is picked from the
        // album.
        page(board, 0).findViewById(R.id.btn_camera).performClick();
        String shot1 = shoot(board, 1, null);
        tap(board, R.id.btn_done);
        // With only one shot done, the merge is refused with a toast.
        assertEquals("至少两个分镜拍摄完成才可合成", toast());
        page(board, 1).findViewById(R.id.btn_skip).performClick();
        String picked = Clips.make("pick2.mp4", 160, 120, 2, true);
        String shot2 = shoot(board, 2, picked);

        // Clears earlier intents so that the wait below sees only the one the merge starts.
        shadowOf(board).clearNextStartedActivities();
        tap(board, R.id.btn_done);
        Clips.waitUntil(() -> shadowOf(board).peekNextStartedActivity() != null, 30000);
        Intent preview = shadowOf(board).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The merged clip must last as long as both shots together, within 200 ms.
        assertEquals(Clips.durationMs(shot1) + Clips.durationMs(shot2), Clips.durationMs(preview.getStringExtra("tempPath")), 200);
        // A shot gone before 合成: ffmpeg fails, the dialog closes and the user is told.
        new File(shot1).delete();
        tap(board, R.id.btn_done);
        Clips.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
        assertEquals("合成失败", toast());
    }

    private static Fragment pageFragment(StoryboardVideoActivity board, int position) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so that tag
        // finds a page's fragment.
        return board.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    private static View page(StoryboardVideoActivity board, int position) {
        return pageFragment(board, position).getView();
    }

    /** The shot page's 拍摄: records for 2 s (picked null) or picks the clip, 下一步, the result back to the storyboard. */
    private static String shoot(StoryboardVideoActivity board, int step, String picked) {
        page(board, step).findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult request = shadowOf(board).getNextStartedActivityForResult();
        // The board asks for a shot with request code 666, and the result is returned against the
        // same intent.
        assertEquals(666, request.requestCode);
        StoryboardCameraActivity camera = Robolectric.buildActivity(StoryboardCameraActivity.class, request.intent).setup().get();
        String clip;
        if (picked == null) {
            clip = record(camera, 2000);
        } else {
            tap(camera, R.id.btn_album);
            Intent album = shadowOf(camera).getNextStartedActivityForResult().intent;
            shadowOf(camera).receiveResult(album, Activity.RESULT_OK, Home.albumResult(album, picked));
            Clips.waitUntil(() -> resultShown(camera), 10000);
            clip = ReflectionHelpers.getField(camera, "videoPath");
            Clips.register(clip);
        }
        // Recorded or picked, a step's clip is saved as step_<n>.mp4.
        assertTrue(clip, clip.endsWith("/step_" + step + ".mp4"));
        tap(camera, R.id.btn_next_step);
        assertTrue(camera.isFinishing());
        // The camera's result code and intent are handed to the board by hand, then idle lets the
        // page take the new path.
        shadowOf(board).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(clip, ((VideoStepFragment) pageFragment(board, step)).getVideoPath());
        return clip;
    }

    /** Back from the recorded clip to the camera stops its playback. */
    @Test
    public void superCameraBackStopsThePlayback() {
        SuperCameraActivity camera = openSuperCamera();
        record(camera, 1500);
        // Back while the result is showing returns to the camera and puts the player back into its
        // normal state.
        camera.onBackPressed();
        assertFalse(resultShown(camera));
        assertEquals(GSYVideoView.CURRENT_STATE_NORMAL, ((NoControllerViewPlayer) camera.findViewById(R.id.videoPlayer)).getCurrentState());
    }

    /** A clip whose container gives no duration opens the storyboard's pages and is taken as a step's shot. */
    @Test
    public void storyboardTakesAClipWithoutDurationMetadata() {
        String path = Clips.sizeOnly();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity imitate = Robolectric.buildActivity(ImitateVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImitateVideoActivity.class).putExtra("path", path)).setup().get();
        tap(imitate, R.id.btn_camera);
        StoryboardVideoActivity board = Robolectric.buildActivity(StoryboardVideoActivity.class, shadowOf(imitate).getNextStartedActivity()).setup().get();
        page(board, 0).findViewById(R.id.btn_camera).performClick();
        page(board, 1).findViewById(R.id.btn_camera).performClick();
        Intent request = shadowOf(board).getNextStartedActivityForResult().intent;
        // The result goes straight to the board with step 1 and the clip's path, without running
        // the camera screen.
        shadowOf(board).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("step", 1).putExtra("path", path));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(path, ((VideoStepFragment) pageFragment(board, 1)).getVideoPath());
    }
}
