/*
 * Drives the app's video screens under Robolectric and checks player states, progress bars, time
 * labels and saved records while the main looper's clock is advanced by hand. Each test builds
 * clips with Clips.make and opens a screen either directly or through Home's tile-and-album flow.
 * It then alternates play() spans with lifecycle calls and taps. The together tests also pause
 * ShadowChoreographer, so that play() and playUntil() are the only things that move time.
 */
package com.ly.videoplayer;

import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_AUTO_COMPLETE;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_NORMAL;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PAUSE;
import static com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ly.videoplayer.activity.HomeActivity;
import com.ly.videoplayer.activity.VideoActivity;
import com.ly.videoplayer.activity.video.MultiScreenPlayActivity;
import com.ly.videoplayer.activity.video.VideoPreviewActivity;
import com.ly.videoplayer.activity.video.VideoTogetherActivity;
import com.ly.videoplayer.dao.VideoCacheUtils;
import com.ly.videoplayer.gsyvideo.CustomViewPlayer;
import com.ly.videoplayer.gsyvideo.MultiGSYVideoPlayer;
import com.ly.videoplayer.gsyvideo.NoControllerViewPlayer;
import com.ly.videoplayer.model.VideoRecord;
import com.ly.videoplayer.video.GlHorizontalVideoController;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The players of the screens: play, progress, completion, pause and resume with the screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Lets the player's clock (and its progress ticks) run. */
    private static void play(long ms) {
        // idleFor moves the looper's fake clock forward by ms and runs every message due within
        // that span; the players' timers and progress updates only happen this way, never in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Plays on in 100 ms steps until the condition holds. Left running, each frame of a thumbnail's cross-fade
     * (arriving from Glide's threads at no fixed time) moves the clock on by itself, 300 ms a fade; so the
     * together cases pause the choreographer once the screen needs no more layout. From then on only play()
     * moves the clock, and frames run within its spans; a pending layout holds the player's messages back
     * until its frame, so those cases play a step where they would idle.
     */
    private static void playUntil(BooleanSupplier condition) {
        // Takes at most 30 steps of 100 ms, so a condition not met within 3 s of player time fails
        // the assertion below instead of looping forever.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            play(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void previewPlaysClipToEndWithProgressAndPausesWithScreen() {
        String clip = Clips.make("temp.mp4", 160, 120, 2, false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start() only records an intent on the caller; the next statement takes that intent and
        // builds the preview screen from it, as a launch would.
        VideoPreviewActivity.start(caller, clip, clip + ".out.mp4");
        ActivityController<VideoPreviewActivity> screen =
                Robolectric.buildActivity(VideoPreviewActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        NoControllerViewPlayer player = screen.get().findViewById(R.id.gsyVideoController);
        ProgressBar bar = player.findViewById(R.id.video_progressbar);
        play(1000);
        assertEquals(CURRENT_STATE_PLAYING, player.getCurrentState());
        // With a 2 s clip played for 1 s, the bar sits near its middle. The 30 to 60 range leaves
        // room for start-up time and the interval between progress ticks.
        int half = bar.getProgress();
        assertTrue("progress " + half, half >= 30 && half <= 60);

        screen.pause();
        // 3 s is longer than the whole clip, so a player that kept going through the screen pause
        // would have finished. Instead, both the state and the bar must stay frozen.
        play(3000);
        assertEquals(CURRENT_STATE_PAUSE, player.getCurrentState());
        assertEquals(half, bar.getProgress());

        screen.resume();
        // About 1 s of the clip remains after the pause, so 1500 ms must reach completion and a
        // full bar.
        play(1500);
        assertEquals(CURRENT_STATE_AUTO_COMPLETE, player.getCurrentState());
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void videoScreenSpeedMenuAndRecordOnLeaving() {
        String clip = Clips.make("movie.mp4", 160, 120, 3, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("path", clip);
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        CustomViewPlayer player = screen.get().findViewById(R.id.video_player);
        play(500);
        assertEquals(CURRENT_STATE_PLAYING, player.getCurrentState());

        TextView speed = player.findViewById(R.id.speed);
        // The speed label opens a popup menu, and the application's latest popup is that menu.
        speed.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Picking an entry by its text must close the menu, set the player's speed to 1.5 and copy
        // the entry's text onto the label.
        Home.find(menu.getContentView(), "1.5倍速").performClick();
        assertFalse(menu.isShowing());
        assertEquals(1.5f, player.getSpeed(), 0f);
        assertEquals("1.5倍速", speed.getText().toString());

        play(700);
        // Pausing the screen stores a playback record. Its position must equal the player's
        // position exactly, its duration must be within 50 ms of the clip's length, and the
        // position must lie strictly inside the clip.
        screen.pause();
        VideoRecord record = VideoCacheUtils.getVideoRecord(screen.get(), clip);
        assertEquals(player.getCurrentPositionWhenPlaying(), record.current);
        assertEquals(Clips.durationMs(clip), record.duration, 50);
        assertTrue(record.current > 0 && record.current < record.duration);

        // watched to the end, then closed: the record says finished (position == duration)
        screen.resume();
        // 3 s more covers the rest of the 3 s clip, so playback ends before the screen is torn
        // down and the record is read again.
        play(3000);
        screen.pause().stop().destroy();
        record = VideoCacheUtils.getVideoRecord(screen.get(), clip);
        assertEquals(record.duration, record.current);
    }

    @Test
    public void videoScreenKeepsPlayingInPictureInPictureWithOnlyThePicture() {
        String clip = Clips.make("pip.mp4", 160, 120, 3, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("path", clip);
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        CustomViewPlayer player = screen.get().findViewById(R.id.video_player);
        play(300);
        // The small-screen button must switch the activity into picture-in-picture mode.
        player.findViewById(R.id.small_screen).performClick();
        assertTrue(screen.get().isInPictureInPictureMode());
        // what the system does on entering picture-in-picture
        screen.get().onPictureInPictureModeChanged(true, new Configuration());
        // In picture-in-picture the activity is paused but still visible. After the pause and 500
        // ms the player must still be playing, with the speed label hidden and the lock button
        // GONE.
        screen.pause();
        play(500);
        assertEquals(CURRENT_STATE_PLAYING, player.getCurrentState());
        assertFalse(player.findViewById(R.id.speed).isShown());
        assertEquals(View.GONE, player.findViewById(R.id.lock_screen).getVisibility());

        // Leaving the mode must bring both controls back on screen.
        screen.get().onPictureInPictureModeChanged(false, new Configuration());
        assertTrue(player.findViewById(R.id.speed).isShown());
        assertEquals(View.VISIBLE, player.findViewById(R.id.lock_screen).getVisibility());
    }

    @Test
    public void togetherControllerPlaysNextClipOnCompletion() {
        // Two 1 s clips, so the switch to the second clip and the loop back to the first each come
        // within a few playUntil steps.
        String a = Clips.make("a.mp4", 160, 120, 1, false);
        String b = Clips.make("b.mp4", 160, 120, 1, false);
        HomeActivity home = Home.open();
        ActivityController<VideoTogetherActivity> screen =
                Robolectric.buildActivity(VideoTogetherActivity.class, Home.pick(home, "视频拼接", a)).setup();
        VideoTogetherActivity together = screen.get();
        RecyclerView strip = together.findViewById(R.id.rv_video);
        ShadowChoreographer.setPaused(true);
        // The last strip item is the add tile. Tapping it starts the album for a result, which is
        // answered with b.
        strip.getChildAt(strip.getChildCount() - 1).findViewById(R.id.content_view).performClick();
        Intent album = shadowOf(together).getNextStartedActivityForResult().intent;
        shadowOf(together).receiveResult(album, Activity.RESULT_OK, Home.albumResult(album, b));
        play(100);

        ViewGroup container = together.findViewById(R.id.videoContainer);
        // Index 0 of the container holds the player being shown. A different view appearing there
        // marks the move to the other clip, so identity comparison tells which clip is on screen.
        GSYVideoView first = (GSYVideoView) container.getChildAt(0);
        assertEquals(CURRENT_STATE_PLAYING, first.getCurrentState());
        playUntil(() -> container.getChildAt(0) != first);
        GSYVideoView second = (GSYVideoView) container.getChildAt(0);
        assertEquals(CURRENT_STATE_PLAYING, second.getCurrentState());
        TextView left = together.findViewById(R.id.tv_time_left);
        // The left label reads 00:01 once the second clip is playing, after the first clip's 1 s.
        assertEquals("00:01", left.getText().toString());

        // after the last clip: back to the first, stopped at 00:00; play starts over
        playUntil(() -> container.getChildAt(0) == first);
        assertEquals("00:00", left.getText().toString());
        // The play button starts playback again from the first clip.
        together.findViewById(R.id.iv_play).performClick();
        play(100);
        assertEquals(CURRENT_STATE_PLAYING, first.getCurrentState());
    }

    @Test
    public void togetherButtonFollowsPlaybackWhenScreenResumesAPausedClip() {
        String a = Clips.make("a.mp4", 160, 120, 2, false);
        Intent intent = Home.pick(Home.open(), "视频拼接", a);
        // Paused before setup, so frames from the screen's own start cannot move the clock.
        ShadowChoreographer.setPaused(true);
        ActivityController<VideoTogetherActivity> screen = Robolectric.buildActivity(VideoTogetherActivity.class, intent).setup();
        ImageView button = screen.get().findViewById(R.id.iv_play);
        play(100);
        // Tapping the button during playback must show the play icon; getCreatedFromResId tells
        // which drawable resource the image was made from.
        button.performClick();
        assertEquals(R.drawable.ic_play_white_small, shadowOf(button.getDrawable()).getCreatedFromResId());
        // A pause and resume of the screen must set the paused clip playing again, and the button
        // must follow with the pause icon.
        screen.pause().resume();
        GSYVideoView player = (GSYVideoView) ((ViewGroup) screen.get().findViewById(R.id.videoContainer)).getChildAt(0);
        assertEquals(CURRENT_STATE_PLAYING, player.getCurrentState());
        assertEquals(R.drawable.ic_pause_white_small, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void multiControllerKeepsTwoPlayersPlaying() {
        String a = Clips.make("a.mp4", 160, 120, 2, false);
        // Clips of 2 s and 3 s, so the 2 s one is the first to end.
        String b = Clips.make("b.mp4", 160, 120, 3, false);
        HomeActivity home = Home.open();
        ActivityController<MultiScreenPlayActivity> screen =
                Robolectric.buildActivity(MultiScreenPlayActivity.class, Home.pick(home, "视频同屏", a, b)).setup();
        MultiGSYVideoPlayer one = screen.get().findViewById(R.id.gsyVideoView1);
        MultiGSYVideoPlayer two = screen.get().findViewById(R.id.gsyVideoView2);
        play(1500);
        assertEquals(CURRENT_STATE_PLAYING, one.getCurrentState());
        assertEquals(CURRENT_STATE_PLAYING, two.getCurrentState());
        screen.pause();
        // Pausing the screen must pause both players at once, without any clock step.
        assertEquals(CURRENT_STATE_PAUSE, one.getCurrentState());
        assertEquals(CURRENT_STATE_PAUSE, two.getCurrentState());
        // This 1 s passes while the screen is paused and must not count as playback. After resume
        // about 0.5 s of the 2 s clip remains (1.5 s already played), so the 1600 ms below passes
        // its end.
        play(1000);
        screen.resume();
        assertEquals(CURRENT_STATE_PLAYING, two.getCurrentState());

        // the shorter clip ends: both stop, the bar is full and the button offers play
        play(1600);
        assertEquals(CURRENT_STATE_NORMAL, one.getCurrentState());
        assertEquals(CURRENT_STATE_NORMAL, two.getCurrentState());
        assertEquals(100, ((SeekBar) screen.get().findViewById(R.id.seekBar)).getProgress());
        ImageView button = screen.get().findViewById(R.id.iv_play);
        assertEquals(R.drawable.ic_play_white_small, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /** A clip whose container gives no duration is still added and played (the player reads the length itself). */
    @Test
    public void togetherControllerTakesAClipWithoutDurationMetadata() {
        Intent intent = Home.pick(Home.open(), "视频拼接", Clips.sizeOnly());
        // As in the other together tests, the choreographer is paused after the pick and before
        // the screen is built.
        ShadowChoreographer.setPaused(true);
        VideoTogetherActivity together = Robolectric.buildActivity(VideoTogetherActivity.class, intent).setup().get();
        play(100);
        GSYVideoView player = (GSYVideoView) ((ViewGroup) together.findViewById(R.id.videoContainer)).getChildAt(0);
        assertEquals(CURRENT_STATE_PLAYING, player.getCurrentState());
    }

    /** The seek bar let go before the player is set up (or after it is released) seeks nothing. */
    @Test
    public void glControllerSeekBarWithoutPlayerIsIgnored() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Built bare on a plain activity, so no player is ever attached to the controller.
        GlHorizontalVideoController controller = new GlHorizontalVideoController(screen);
        screen.setContentView(controller);
        // Runs the layout pass so the bar has a width and height for the touch to aim at.
        play(100);
        SeekBar bar = controller.findViewById(R.id.seekBar);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the bar's middle, 50 ms apart. The progress must move, showing that
        // the bar took the touch, while nothing starts playing.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        assertTrue(bar.getProgress() > 0);
        assertFalse(controller.isPlaying());
    }
}
