/*
 * Drives the video edit screen under Robolectric with native graphics, covering the doodle, text,
 * sticker and album layers, their colours, and the composed video. Each test first calls open(),
 * which sets the shared clip and edit fields that every helper reads. Actions go in as clicks,
 * synthetic touch events and faked activity results, and idle() runs after most of them so that
 * posted work finishes before the next check. Drawn layers are checked by rendering rl_edit into a
 * bitmap. Composed output is checked by decoding frames with an external ffmpeg program, and the
 * nested Album provider answers the MediaStore query for the album test.
 */
package com.ly.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ly.videoplayer.activity.video.EditTextActivity;
import com.ly.videoplayer.activity.video.EditVideoActivity;
import com.ly.videoplayer.activity.video.VideoPreviewActivity;
import com.ly.videoplayer.utils.SelectPicUtil;
import com.ly.videoplayer.view.ColorSeekBar;
import com.ly.videoplayer.view.TouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 添加水印: the edit screen's doodle, text, sticker and album layers, their colours, and the composed video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {
    /**
     * Path of the generated source clip. The compose test decodes its frame as the "before" image,
     * and the failure test deletes the file.
     */
    private String clip;
    /**
     * Activity under test. It stays null until open() runs, so every helper that reads it needs
     * open() to have been called first.
     */
    private EditVideoActivity edit;

    /** The edit screen on a 160x120 clip, opened from the home tile and laid out (rl_edit sized to the video). */
    private void open() {
        clip = Clips.make("a.mp4", 160, 120, 1, false);
        // setup() takes the activity through create, start, resume and visible with the intent
        // that Home builds for the tile and clip.
        edit = Robolectric.buildActivity(EditVideoActivity.class, Home.pick(Home.open(), "添加水印", clip)).setup().get();
        // Lets the first layout pass and any posted work finish, so that rl_edit has its size
        // before tests read pixels from it.
        idle();
    }

    /** Runs posted work and lets the bars' slide animations end. */
    private static void idle() {
        // Advances the paused main looper's clock by 500 ms and runs every task due by then,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(View parent, int id) {
        // performClick runs the click listener synchronously, and idle() then runs whatever the
        // listener posted.
        parent.findViewById(id).performClick();
        idle();
    }

    private void click(int id) {
        // Searching from the decor view finds ids anywhere in the window, not only under the
        // content view.
        click(edit.getWindow().getDecorView(), id);
    }

    private static void touch(View v, int action, float x, float y) {
        // obtain takes downTime, eventTime, action, x, y and metaState. The event goes straight to
        // v, so x and y are in v's own coordinates.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Dispatch is synchronous, so the event is no longer in use and can go back to the pool.
        e.recycle();
    }

    /** A finger drawn along a row of the doodle layer; returns rl_edit's drawn colour in that row. */
    private int stroke(int y) {
        View tuYa = edit.findViewById(R.id.tuYaView);
        touch(tuYa, MotionEvent.ACTION_DOWN, 20, y);
        touch(tuYa, MotionEvent.ACTION_MOVE, 100, y);
        touch(tuYa, MotionEvent.ACTION_UP, 100, y);
        // The finger runs from x 20 to x 100, so x 60 lies midway along the drawn row.
        return pixel(60, y);
    }

    /** rl_edit drawn as composeVideo draws it. */
    private int pixel(int x, int y) {
        View rl = edit.findViewById(R.id.rl_edit);
        // A new ARGB_8888 bitmap starts with every pixel 0, so a result of 0 means nothing in
        // rl_edit painted that pixel.
        Bitmap b = Bitmap.createBitmap(rl.getWidth(), rl.getHeight(), Bitmap.Config.ARGB_8888);
        rl.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    private ViewGroup layers() {
        // Text and sticker layers are added here as TouchView children, and the tests index them
        // in the order they were added.
        return edit.findViewById(R.id.rl_touch_view);
    }

    private void pickSticker(int index) {
        // The first child of imageSelectView is the strip of entries. Index 0 starts the album
        // pick, as the album test shows, and the later entries add stickers.
        ViewGroup strip = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.imageSelectView)).getChildAt(0);
        strip.getChildAt(index).performClick();
        idle();
    }

    private static void drag(View v, float fromX, float fromY, float toX, float toY, boolean release) {
        touch(v, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        // With release false the finger stays down, so a test can inspect the in-drag state and
        // send further moves itself.
        if (release) touch(v, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    /**
     * Walks the tree depth first and adds each view before its children, so found holds the
     * matches in layout order.
     */
    private static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void doodleStrokeIsDrawnAndUndone() {
        open();
        click(R.id.btn_edit_tuya);
        View bar = edit.findViewById(R.id.rl_tuya_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Before any colour is chosen, the doodle paint is red.
        assertEquals(Color.RED, stroke(30));
        // iv_return removes the stroke just drawn, so the sampled pixel is 0 again.
        click(bar, R.id.iv_return);
        assertEquals(0, pixel(60, 30));
        // Leaving the bar (ok or Back) ends drawing: a finger on the video then draws nothing.
        click(bar, R.id.iv_ok);
        assertEquals(0, stroke(40));
        click(R.id.btn_edit_tuya);
        edit.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_bottom_bar).getVisibility());
        assertEquals(0, stroke(50));
    }

    @Test
    public void colourSeekBarAndColourDialogSetTheDoodlePaint() {
        open();
        click(R.id.btn_edit_tuya);
        View bar = edit.findViewById(R.id.colorSeekBar);
        ((SeekBar) bar.findViewById(R.id.seekBar)).setProgress(60); // 60 of 100 over 9 colours: the 6th
        assertEquals(0xFF2196F3, stroke(30));
        ((SeekBar) bar.findViewById(R.id.seekBar)).setProgress(100); // the end is the last colour, not past it
        assertEquals(0xFF000000, stroke(40));
        // iv_color_pan opens the colour dialog, and getLatestDialog returns it.
        click(bar, R.id.iv_color_pan);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<SeekBar> rgb = all(dialog.getWindow().getDecorView(), SeekBar.class, new ArrayList<>());
        // Only the first and third bars are set, to 0x12 and 0x34; the middle one stays 0. That
        // gives the opaque colour 0xFF120034 checked below.
        rgb.get(0).setProgress(0x12);
        rgb.get(2).setProgress(0x34);
        Home.find(dialog.getWindow().getDecorView(), "OK").performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0xFF120034, stroke(50));
    }

    @Test
    public void textFromEditTextActivityBecomesALayer() {
        open();
        click(R.id.btn_edit_text);
        // Consumes the recorded start request. Its intent is reused to build EditTextActivity, so
        // that screen receives whatever extras the edit screen put in.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(10000, request.requestCode);
        EditTextActivity text = Robolectric.buildActivity(EditTextActivity.class, request.intent).setup().get();
        ((TextView) text.findViewById(R.id.et_text)).setText("水印");
        // After idle, tv_text mirrors what was typed into et_text.
        idle();
        TextView shown = text.findViewById(R.id.tv_text);
        assertEquals("水印", shown.getText().toString());
        click(text.getWindow().getDecorView(), R.id.iv_banner_ok);
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        // The text comes back rendered as a Bitmap under the "image" extra, sized like tv_text.
        Bitmap image = result.getParcelableExtra("image");
        assertEquals(shown.getWidth(), image.getWidth());
        assertEquals(shown.getHeight(), image.getHeight());

        // Delivers the result to the edit screen's onActivityResult with the request code of the
        // matching request.
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(1, layers().getChildCount());
        TouchView layer = (TouchView) layers().getChildAt(0);
        assertEquals(image.getWidth(), layer.getWidth());
        // Bitmap does not override equals, so this checks that the layer's background holds the
        // very Bitmap the result carried.
        assertEquals(image, ((BitmapDrawable) layer.getBackground()).getBitmap());
    }

    @Test
    public void stickerIsDraggedAndOneDroppedOutOfLimitsIsRemoved() {
        open();
        click(R.id.btn_edit_image);
        pickSticker(1);
        TouchView kept = (TouchView) layers().getChildAt(0);
        // Sticker 1 is 100 px wide, which is dp100 at this screen's density.
        assertEquals(100, kept.getWidth());
        drag(kept, 150, 200, 120, 230, false);
        // While dragging, the delete hint replaces the sticker bar.
        TextView hint = edit.findViewById(R.id.tv_hint_delete);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.rl_image_bar).getVisibility());
        // Lifting the finger ends the drag: the hint goes and the sticker bar returns.
        touch(kept, MotionEvent.ACTION_UP, 120, 230);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_image_bar).getVisibility());
        // The finger moved from (150, 200) to (120, 230), so the layer is translated by exactly
        // (-30, +30).
        assertEquals(-30, kept.getTranslationX(), 0);
        assertEquals(30, kept.getTranslationY(), 0);

        pickSticker(2);
        TouchView dropped = (TouchView) layers().getChildAt(1);
        // The screen is 320x470 px, dp100 100 px: below 470 - 50 the finger is out of limits.
        drag(dropped, 150, 200, 150, 440, false);
        // At y 440 the finger is past 420, so the hint turns red. Moving back to y 400 turns it
        // white again.
        assertEquals(Color.RED, hint.getCurrentTextColor());
        touch(dropped, MotionEvent.ACTION_MOVE, 150, 400);
        assertEquals(Color.WHITE, hint.getCurrentTextColor());
        touch(dropped, MotionEvent.ACTION_MOVE, 150, 440);
        // Releasing while out of limits removes the layer, which leaves only the first sticker.
        touch(dropped, MotionEvent.ACTION_UP, 150, 440);
        assertEquals(1, layers().getChildCount());
        assertEquals(kept, layers().getChildAt(0));
    }

    @Test
    public void albumPictureThroughRequest801() throws Exception {
        open();
        click(R.id.btn_edit_image);
        pickSticker(0);
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(SelectPicUtil.GET_BY_ALBUM, request.requestCode);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // The picture is written as a real PNG file so that the activity can decode it from a file
        // Uri.
        File png = new File(Environment.getExternalStorageDirectory(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        // Album pictures are shown as the layer's image drawable, while the text layer uses its
        // background.
        Bitmap shown = ((BitmapDrawable) ((TouchView) layers().getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.GREEN, shown.getPixel(20, 15));
        // The system album answers with a MediaStore content Uri: its file path is read from the _data column.
        Robolectric.setupContentProvider(Album.class, "media").path = png.getPath();
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A cancelled pick gives no data and adds nothing.
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, layers().getChildCount());
        // A second layer with the picture's height of 30 shows that the content Uri was resolved
        // through the provider to the same file.
        assertEquals(30, ((BitmapDrawable) ((TouchView) layers().getChildAt(1)).getDrawable()).getBitmap().getHeight());
    }

    /** MediaStore's images, holding one picture. */
    public static class Album extends ContentProvider {
        /**
         * Value of the single _data row. It is null until the test sets it.
         */
        String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and order are ignored. Every query gets one DATA
            // column holding one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void composeOverlaysTheLayersWhereTheyAre() {
        open();
        click(R.id.btn_edit_image);
        pickSticker(1);
        // The 100 px sticker, centred in the 298x224 rl_edit, moved 80 px left: x 19..119, y 62..162,
        // that is x 10..64, y 33..87 of the 160x120 video.
        drag(layers().getChildAt(0), 150, 200, 70, 200, true);
        // Starts composing. The progress dialog is checked right after.
        edit.findViewById(R.id.btn_done).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Composing finishes asynchronously, so the test polls with peek, which leaves the start
        // request in place to be taken below.
        Clips.waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null, 60000);
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // tempPath is the composed file that the preview is started with.
        String out = preview.getStringExtra("tempPath");
        // The output must hold only a video stream, at the source's 160x120 size.
        assertEquals("video,160,120", Clips.streams(out));
        byte[] before = frame(clip), after = frame(out);
        // The square from (30, 53) to (43, 66) lies inside the sticker's new place, video x 10..64
        // and y 33..87, so it must differ strongly from the source.
        assertTrue(diff(before, after, 30, 53) > 60);
        assertTrue(diff(before, after, 80, 53) < 8); // where the sticker was before the drag
        // Byte offset of pixel (37, 60) in rgb24: row 60 of 160 pixels, plus column 37, times 3
        // bytes. That is the centre of x 10..64 and y 33..87.
        int i = (60 * 160 + 37) * 3; // the sticker's red centre
        // & 0xFF turns the signed bytes into 0..255 before they are compared.
        assertTrue((after[i] & 0xFF) > 180 && (after[i + 1] & 0xFF) < 100 && (after[i + 2] & 0xFF) < 100);
    }

    /** Mean channel difference over a 14x14 square of two 160x120 rgb24 frames. */
    private static double diff(byte[] a, byte[] b, int x0, int y0) {
        long sum = 0;
        for (int y = y0; y < y0 + 14; y++) {
            // Each row covers 14 pixels times 3 channels, starting at the byte offset of (x0, y).
            // The row width of 160 is fixed here.
            for (int i = (y * 160 + x0) * 3; i < (y * 160 + x0 + 14) * 3; i++) sum += Math.abs((a[i] & 0xFF) - (b[i] & 0xFF));
        }
        // 14 * 14 * 3 = 588 bytes were summed, so the result is the mean difference per channel,
        // from 0 to 255.
        return sum / (14.0 * 14 * 3);
    }

    /** The frame at 0.5 s as raw rgb24. */
    private static byte[] frame(String path) {
        try {
            // -ss before -i seeks the input to 0.5 s. One frame goes to stdout as raw rgb24, which
            // is 160 * 120 * 3 = 57600 bytes for these clips. -v error keeps the log down to
            // errors.
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "0.5", "-i", path, "-frames:v", "1",
                    "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
            try (InputStream in = p.getInputStream()) {
                // stdout is read to the end before waitFor, so the pipe cannot fill up and stall
                // ffmpeg.
                byte[] frame = in.readAllBytes();
                assertEquals(0, p.waitFor());
                return frame;
            }
        } catch (Exception e) {
            // Wraps checked exceptions so that frame() can be used directly in expressions.
            throw new RuntimeException(e);
        }
    }

    /** The clip is gone when 完成 is tapped: ffmpeg fails, the dialog closes and the user is told. */
    @Test
    public void composeFailureIsToldAndClosesTheDialog() {
        open();
        // With the clip deleted, the ffmpeg run started by 完成 cannot read its input.
        new File(clip).delete();
        edit.findViewById(R.id.btn_done).performClick();
        Clips.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
        // The message is read from the text view inside the toast's custom layout.
        assertEquals("合成失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_textview)).getText().toString());
        // Nothing was started, so the preview never opens after a failure.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    /** A colour given to the text's colour bar is the one its transparency then fades. */
    @Test
    public void textColourGivenToTheBarIsFaded() {
        // Built without an intent, so the text screen runs on its own.
        EditTextActivity text = Robolectric.buildActivity(EditTextActivity.class).setup().get();
        ColorSeekBar bar = text.findViewById(R.id.textColorSeekBar);
        bar.initColor(0, 0xFF123456);
        ((SeekBar) bar.findViewById(R.id.sb_alpha)).setProgress(50);
        assertEquals(0x7F123456, ((TextView) text.findViewById(R.id.tv_text)).getCurrentTextColor());
    }
}
