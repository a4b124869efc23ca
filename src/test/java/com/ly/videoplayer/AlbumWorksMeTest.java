/*
 * Drives the app's screens under Robolectric: the album picker, My Works, the Me tab and the home
 * banner. Each test checks what a screen shows, starts and returns. Each test first sets up its
 * own data, such as clips from Clips, a fake MediaStore provider, work paths stored with
 * VideoCacheUtils, or an ApiServer. It then opens HomeActivity through Home and taps through the
 * screens. Background work is awaited with Clips.waitUntil, and idle runs the tasks due on the
 * main looper, which the row helpers need before they can read views. Tests that start ApiServer
 * stop it in finally, so its port is free for the next test.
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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ly.videoplayer.activity.AboutActivity;
import com.ly.videoplayer.activity.FeedbackActivity;
import com.ly.videoplayer.activity.HomeActivity;
import com.ly.videoplayer.activity.VideoActivity;
import com.ly.videoplayer.activity.WebViewActivity;
import com.ly.videoplayer.activity.video.MultiScreenPlayActivity;
import com.ly.videoplayer.activity.video.MyWorksActivity;
import com.ly.videoplayer.activity.video.SelectAlbumActivity;
import com.ly.videoplayer.dao.VideoCacheUtils;
import com.ly.videoplayer.dialog.AppUpdateTipsDialog;
import com.ly.videoplayer.model.PhotoData;
import com.ly.videoplayer.utils.AppUpdateUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DateUtils;
import com.ly.videoplayer.utils.FormatUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.youth.banner.Banner;
import com.sun.net.httpserver.HttpServer;

import org.angmarch.views.NiceSpinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** The album, My Works, the Me tab (cache, feedback, web pages, updates, About) and the home banner. */
@RunWith(RobolectricTestRunner.class)
public class AlbumWorksMeTest {

    /** MyWorksActivity reads metadata through a file descriptor: the retriever finds what Clips registered for its file. */
    @Before
    public void descriptorsReadTheirFile() {
        DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd));
    }

    /**
     * Turns a descriptor into its file path by reading FileDescriptor's private int field fd and
     * following that number's /proc/self/fd symlink, so it needs a host with procfs. Any failure,
     * such as blocked reflection, is rethrown unchecked and fails the test.
     */
    private static String pathOf(FileDescriptor fd) {
        try {
            Field f = FileDescriptor.class.getDeclaredField("fd");
            f.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + f.getInt(fd))).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the tasks due on the main looper, such as posted UI updates. Assertions made after a
     * click need this to see the click's effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the latest toast's text through the app's own toast layout. The call fails if no
        // toast has been shown yet.
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_message_textview);
    }

    /** The RecyclerView laid out, and the row view at this adapter position. */
    private static View row(RecyclerView list, int position) {
        // Idling first applies adapter updates posted to the main looper. The list is then
        // measured and laid out at an exact 1080 by 1920 size, because a RecyclerView that was
        // never laid out has no view holders and the lookup below would return null.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The device's MediaStore: a video row for each clip, in the given order. */
    private static void mediaStore(String... paths) {
        // Registers a provider under the media authority so the app's MediaStore queries reach
        // this cursor. It ignores projection, selection and sort order and returns a row for every
        // given path, in the order given.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE});
                for (int i = 0; i < paths.length; i++) {
                    File f = new File(paths[i]);
                    // IDs start at 1. The date column is in seconds, so lastModified milliseconds
                    // are divided by 1000; for example 5500 ms becomes 5.
                    cursor.addRow(new Object[]{i + 1, f.getPath(), f.lastModified() / 1000, f.length()});
                }
                return cursor;
            }

            // Unused stubs; onCreate returns true so the provider counts as loaded.
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    private static SelectAlbumActivity album(Intent request) {
        // setup takes the activity through create, start and resume before it is returned.
        SelectAlbumActivity album = Robolectric.buildActivity(SelectAlbumActivity.class, request).setup().get();
        NiceSpinner spinner = album.findViewById(R.id.folder_spinner);
        // The test takes the folder spinner turning visible as the sign that the clips have
        // loaded, and gives up after 10 s.
        Clips.waitUntil(() -> spinner.getVisibility() == View.VISIBLE, 10000);
        return album;
    }

    @Test
    public void albumGroupsByFolderAndReturnsOnePick() throws Exception {
        String a = Clips.make("a.mp4", 160, 120, 1, false);
        String b = Clips.make("b.mp4", 160, 120, 1, false);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // c is a copy of a in external storage's Movies folder, a second folder besides the one
        // holding a and b. The test expects Camera, the folder of a and b, at spinner index 2.
        String c = Files.copy(Paths.get(a), movies.toPath().resolve("c.mp4")).toString();
        mediaStore(c, a, b);
        HomeActivity home = Home.open();
        Intent request = Home.tapTile(home, "裁剪尺寸");
        SelectAlbumActivity album = album(request);
        NiceSpinner spinner = album.findViewById(R.id.folder_spinner);
        RecyclerView list = album.findViewById(R.id.rv_list);
        assertEquals("全部", spinner.getText().toString());
        // Row 0 is a group header whose count reads picked/total. Under 全部 no clip is picked yet,
        // out of three, giving 0/3.
        assertEquals("0/3", text(row(list, 0), R.id.tv_count));

        album.findViewById(R.id.btn_ok).performClick();
        // OK with nothing picked shows a toast and keeps the screen open.
        assertEquals("没有选择", toast());
        assertFalse(album.isFinishing());

        spinner.selectItem(2);
        assertEquals("Camera", spinner.getText().toString());
        assertEquals("Camera", text(row(list, 0), R.id.tv_group));
        // Under Camera the list holds the header plus a and b.
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        row(list, 2).performClick();
        // For this tile's request, tapping b after a moves the single selection: a's selection
        // mark is hidden and the header still counts one of two.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_select_layout).getVisibility());
        assertEquals("1/2", text(row(list, 0), R.id.tv_count));
        // Tapping the video flag icon of a row opens that clip in VideoActivity with its path as
        // the path extra.
        row(list, 2).findViewById(R.id.iv_video_flag).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(b, play.getStringExtra("path"));

        album.findViewById(R.id.btn_ok).performClick();
        assertTrue(album.isFinishing());
        Intent result = shadowOf(album).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The result carries type 2, video and single set, and a list holding only the last pick,
        // b.
        assertEquals(2, result.getIntExtra("type", 0));
        assertTrue(result.getBooleanExtra("video", false));
        assertTrue(result.getBooleanExtra("single", false));
        List<PhotoData> picked = (List<PhotoData>) result.getSerializableExtra("list");
        assertEquals(1, picked.size());
        assertEquals(b, picked.get(0).path);
    }

    @Test
    public void albumMultiPickKeepsOrderUpToMax() throws Exception {
        String a = Clips.make("a.mp4", 160, 120, 1, false);
        String b = Clips.make("b.mp4", 160, 120, 1, false);
        String c = Clips.make("c.mp4", 160, 120, 1, false);
        mediaStore(a, b, c);
        HomeActivity home = Home.open();
        Intent request = Home.tapTile(home, "视频同屏");
        SelectAlbumActivity album = album(request);
        RecyclerView list = album.findViewById(R.id.rv_list);
        // Positions 1 to 3 are a, b and c after the header at 0. This tile allows two picks, so
        // the third tap is refused with a toast and c stays unselected.
        row(list, 1).performClick();
        row(list, 2).performClick();
        row(list, 3).performClick();
        assertEquals("最多只能选择2个", toast());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.ll_select_layout).getVisibility());
        // Deselecting a and then selecting c renumbers the picks by the order they were made: b
        // becomes 1 and c becomes 2.
        row(list, 1).performClick();
        row(list, 3).performClick();
        assertEquals("1", text(row(list, 2), R.id.tv_number));
        assertEquals("2", text(row(list, 3), R.id.tv_number));

        album.findViewById(R.id.btn_ok).performClick();
        Intent result = shadowOf(album).getResultIntent();
        assertFalse(result.getBooleanExtra("single", true));
        List<PhotoData> picked = (List<PhotoData>) result.getSerializableExtra("list");
        assertEquals(2, picked.size());
        assertEquals(b, picked.get(0).path);
        assertEquals(c, picked.get(1).path);
        // Handing the album's result back to HomeActivity by hand makes home start the
        // multi-screen player with the two clips.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertEquals(MultiScreenPlayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home screen on its 我的 tab. */
    private static HomeActivity me() {
        HomeActivity home = Home.open();
        home.findViewById(R.id.tv_tab_me).performClick();
        idle();
        return home;
    }

    /** The Me tab's row with this name. */
    private static View meRow(HomeActivity home, String name) {
        // Home.find returns the view that shows the name. Walking up the parents to content_view
        // reaches the row root, which is clicked and also holds the row's value text.
        View row = Home.find(home.findViewById(R.id.lv_settings), name);
        while (row.getId() != R.id.content_view) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the Me tab's row with this name and returns what it starts (null if nothing). */
    private static Intent tapRow(HomeActivity home, String name) {
        meRow(home, name).performClick();
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /** My Works, opened from the Me tab, with its list loaded. */
    private static RecyclerView works(HomeActivity home) {
        // Robolectric does not start activities by itself, so My Works is built from the intent
        // that the 我的作品 row started.
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class, tapRow(home, "我的作品")).setup().get();
        RecyclerView list = works.findViewById(R.id.rv_works);
        // The test takes a set adapter as the sign that the works have been read.
        Clips.waitUntil(() -> list.getAdapter() != null, 10000);
        return list;
    }

    /** Long-presses a work and picks an entry of its menu; returns the dialog that follows. */
    private static Dialog menu(RecyclerView list, int position, int entry) {
        // A long press opens the work's action menu, and clicking an entry acts on the work. After
        // idle, whatever dialog is latest is returned; for share that is still the menu.
        row(list, position).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void myWorksListsNewestFirstAndPlays() {
        String a = Clips.make("a.mp4", 160, 120, 2, false);
        String b = Clips.make("b.mp4", 160, 120, 1, false);
        // gone.mp4 never exists, so only two works are listed. b, added and made last, comes
        // first.
        VideoCacheUtils.addVideoPath(RuntimeEnvironment.getApplication(), a);
        VideoCacheUtils.addVideoPath(RuntimeEnvironment.getApplication(), new File(a).getParent() + "/gone.mp4");
        VideoCacheUtils.addVideoPath(RuntimeEnvironment.getApplication(), b);
        RecyclerView list = works(me());
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("b.mp4", text(first, R.id.tv_name));
        // The expected text is built with the app's own DateUtils and FormatUtils, so only the
        // labels and the wiring are fixed here.
        assertEquals("日期：" + DateUtils.parseLongTime(new File(b).lastModified()), text(first, R.id.tv_date));
        assertEquals("时长：00:00:01", text(first, R.id.tv_duration));
        assertEquals("大小：" + FormatUtils.formatBytesInByte(new File(b).length()), text(first, R.id.tv_size));
        assertEquals("时长：00:00:02", text(row(list, 1), R.id.tv_duration));
        row(list, 1).performClick();
        Intent play = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(a, play.getStringExtra("path"));
    }

    @Test
    public void myWorksRenameKeepsExtensionAndIsListedOnNextVisit() {
        String a = Clips.make("a.mp4", 160, 120, 1, false);
        VideoCacheUtils.addVideoPath(RuntimeEnvironment.getApplication(), a);
        HomeActivity home = me();
        RecyclerView list = works(home);
        Dialog rename = menu(list, 0, R.id.ll_rename);
        EditText name = rename.findViewById(R.id.et_name);
        // The field shows the name without its .mp4 extension, and the entered name gets the
        // extension added back.
        assertEquals("a", name.getText().toString());
        name.setText("holiday");
        rename.findViewById(R.id.btn_right).performClick();
        idle();
        assertFalse(new File(a).exists());
        assertTrue(new File(new File(a).getParent(), "holiday.mp4").exists());
        // The row updates at once, and a fresh My Works lists holiday.mp4, so the stored path list
        // was changed as well.
        assertEquals("holiday.mp4", text(row(list, 0), R.id.tv_name));
        RecyclerView again = works(home);
        assertEquals(1, again.getAdapter().getItemCount());
        assertEquals("holiday.mp4", text(row(again, 0), R.id.tv_name));
    }

    @Test
    public void myWorksSharesShowsDetailsAndDeletes() {
        String a = Clips.make("a.mp4", 160, 120, 2, false);
        String b = Clips.make("b.mp4", 160, 120, 1, false);
        VideoCacheUtils.addVideoPath(RuntimeEnvironment.getApplication(), a);
        VideoCacheUtils.addVideoPath(RuntimeEnvironment.getApplication(), b);
        // Stores a playback record for a. Its details later show status 未结束 and a last duration of
        // 00:00:01, so 1500 ms is truncated to whole seconds, not rounded to 2.
        VideoCacheUtils.addVideoRecord(RuntimeEnvironment.getApplication(), a, 1500, 2000);
        RecyclerView list = works(me());
        menu(list, 0, R.id.ll_share);
        Intent chooser = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(b)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        Dialog details = menu(list, 1, R.id.ll_info);
        assertEquals("160x120", text(details, R.id.tv_resolution));
        assertEquals("00:00:02", text(details, R.id.tv_duration));
        assertEquals("未结束", text(details, R.id.tv_status));
        assertEquals("00:00:01", text(details, R.id.tv_last_duration));
        details.findViewById(R.id.btn_ok).performClick();
        // b has no playback record, so its details hide the history section.
        Dialog none = menu(list, 0, R.id.ll_info);
        assertEquals(View.GONE, none.findViewById(R.id.ll_history).getVisibility());
        none.findViewById(R.id.btn_ok).performClick();

        // btn_right confirms the delete. The file is removed and its row leaves the list, so a
        // moves up to row 0.
        menu(list, 0, R.id.ll_delete).findViewById(R.id.btn_right).performClick();
        idle();
        assertFalse(new File(b).exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("a.mp4", text(row(list, 0), R.id.tv_name));
    }

    @Test
    public void cleanCacheShowsSizeAndEmptiesCacheFolders() throws Exception {
        // Starting from an empty app folder means the size shown is exactly that of the two files
        // written below: 2048 + 1024 = 3072 bytes, shown as 3.0KB.
        Clips.run("rm", "-rf", Constants.FILEPATH);
        new File(Constants.DOWNLOAD_PATH).mkdirs();
        new File(Constants.VIDEO_PATH).mkdirs();
        Files.write(Paths.get(Constants.DOWNLOAD_PATH, "app.apk"), new byte[2048]);
        Files.write(Paths.get(Constants.VIDEO_PATH, "tmp.mp4"), new byte[1024]);
        HomeActivity home = me();
        // The size is shown only after it has been worked out, so the test waits for the row's
        // value instead of reading it at once.
        Clips.waitUntil(() -> "3.0KB".equals(text(meRow(home, "清理缓存"), R.id.tv_value)), 10000);
        meRow(home, "清理缓存").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idle();
        assertEquals("缓存已清除", toast());
        assertEquals("0.0B", text(meRow(home, "清理缓存"), R.id.tv_value));
        // The folders' removal is awaited, as it may finish after the toast and the 0.0B label.
        Clips.waitUntil(() -> !new File(Constants.DOWNLOAD_PATH).exists() && !new File(Constants.VIDEO_PATH).exists(), 10000);
    }

    @Test
    public void feedbackUnderFiveCharactersIsRefusedElsePosted() throws Exception {
        HttpServer server = ApiServer.start(808);
        try {
            // FEEDBACKS is static, so it is cleared before the posts are counted.
            ApiServer.FEEDBACKS.clear();
            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, tapRow(me(), "意见反馈")).setup().get();
            EditText content = feedback.findViewById(R.id.et_content);
            content.setText("1234");
            feedback.findViewById(R.id.btn_commit).performClick();
            // Four characters are refused with a toast. The next submit, with five, is the one
            // that reaches the server, as the count of 1 below shows.
            assertEquals("反馈的内容不得低于5个字", toast());
            content.setText("12345");
            ((EditText) feedback.findViewById(R.id.et_contacts)).setText("qq 10001");
            feedback.findViewById(R.id.btn_commit).performClick();
            Clips.waitUntil(feedback::isFinishing, 10000);
            assertEquals("提交成功，感谢您的反馈", toast());
            // The server received exactly the two form fields, content and contacts, from the
            // second submit.
            assertEquals(Map.of("content", "12345", "contacts", "qq 10001"), ApiServer.FEEDBACKS.get(0));
            assertEquals(1, ApiServer.FEEDBACKS.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void agreementAndPrivacyOpenTheirPageUnderTheirTitle() {
        HomeActivity home = me();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, tapRow(home, "用户协议")).setup().get();
        // The title shown is the row's name, and the page is the URL that the web view loaded
        // last.
        assertEquals("用户协议", text(web.getWindow().getDecorView(), R.id.tv_activity_title));
        assertEquals("http://www.appmaker.example/user_shortvideo.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tapRow(home, "关于我们")).setup().get();
        // Row 1 of About's settings list is the privacy policy entry, which opens WebViewActivity
        // with title and url extras.
        row(about.findViewById(R.id.rv_settings), 1).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertEquals("http://www.sitehost.example/privacy_shortvideo.html", privacy.getStringExtra("url"));
    }

    @Test
    public void updateFoundShowsMessageMarksAboutAndDownloads() throws Exception {
        HttpServer server = ApiServer.start(808);
        try {
            HomeActivity home = me();
            // With the server up, opening the home screen brings up the update dialog without any
            // tap.
            Clips.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateTipsDialog, 10000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(ApiServer.message, text(dialog, R.id.tv_content));
            // The newer version is remembered, and About shows it as 可更新 on its update row at
            // position 3.
            assertTrue(AppUpdateUtils.isNewVersion(home));
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tapRow(home, "关于我们")).setup().get();
            assertEquals("V1.0.0", text(about.getWindow().getDecorView(), R.id.tv_version));
            View update = row(about.findViewById(R.id.rv_settings), 3);
            assertEquals(View.VISIBLE, update.findViewById(R.id.tv_remind).getVisibility());
            assertEquals("可更新", text(update, R.id.tv_remind));

            // Update closes the dialog once the APK is saved in DOWNLOAD_PATH under a name holding
            // the server's versionCode, and then an install intent for that file is started. The
            // saved length must equal apkSize.
            dialog.findViewById(R.id.btn_update).performClick();
            Clips.waitUntil(() -> !dialog.isShowing(), 10000);
            Intent install = shadowOf(home).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            assertEquals(new File(Constants.DOWNLOAD_PATH, "LYVEditor_" + ApiServer.versionCode + ".apk"), apk);
            assertEquals(ApiServer.apkSize, apk.length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void manualCheckWithNothingNewerSaysItIsTheLatest() throws Exception {
        int latest = ApiServer.versionCode;
        // Makes the server report the app's own version code, so that nothing is newer.
        // versionCode is static, so it is restored in finally for the other tests.
        ApiServer.versionCode = BuildConfig.VERSION_CODE;
        HttpServer server = ApiServer.start(808);
        try {
            HomeActivity home = me();
            tapRow(home, "检查更新");
            Clips.waitUntil(() -> ShadowToast.getLatestToast() != null, 10000);
            assertEquals("已是最新版本", toast());
            // Exactly one toast and no dialog: a manual check with nothing newer only says the app
            // is up to date.
            assertEquals(1, ShadowToast.shownToastCount());
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(AppUpdateUtils.isNewVersion(home));
        } finally {
            server.stop(0);
            ApiServer.versionCode = latest;
        }
    }

    /** The banner's loader hands the drawable resource to Glide, which decodes it off the main thread and fits it to the view. */
    @Test
    public void homeBannerShowsItsImage() {
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown"); // Glide 3 keeps one instance across tests
        HomeActivity home = Home.open();
        Banner banner = home.findViewById(R.id.home_banner);
        ImageView image = (ImageView) banner.getChildAt(0);
        Clips.waitUntil(() -> image.getDrawable() != null, 10000);
        Bitmap bitmap = ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(image.getWidth(), bitmap.getWidth());
        assertEquals(image.getHeight(), bitmap.getHeight());
        assertTrue(image.getWidth() > 0);
    }

    /** A work the framework cannot read is listed with the others, and no file is left open. */
    @Test
    public void myWorksListsAnUnreadableFileAndClosesEachFile() throws Exception {
        String a = Clips.make("a.mp4", 160, 120, 1, false);
        File bad = new File(new File(a).getParent(), "bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        // Makes the shadow retriever throw when given bad.mp4, so reading that work's metadata
        // fails while a's still works.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getPath()), new IllegalArgumentException("setDataSource failed"));
        VideoCacheUtils.addVideoPath(RuntimeEnvironment.getApplication(), a);
        VideoCacheUtils.addVideoPath(RuntimeEnvironment.getApplication(), bad.getPath());
        assertEquals(2, works(me()).getAdapter().getItemCount());
        // The rows' thumbnails open the same files on Glide's threads and close them when done.
        Clips.waitUntil(() -> !opened(a) && !opened(bad.getPath()), 5000);
    }

    /**
     * Looks for a descriptor of this process that points at the file, comparing canonical paths,
     * which follow the /proc/self/fd symlinks. An IOException is rethrown unchecked.
     */
    private static boolean opened(String path) {
        try {
            for (File fd : new File("/proc/self/fd").listFiles()) {
                if (new File(path).getCanonicalPath().equals(fd.getCanonicalPath())) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Renaming a work to the name of another one fails: both files stay and the row keeps its file. */
    @Test
    public void myWorksRenameOntoAnotherWorkKeepsBoth() throws Exception {
        String a = Clips.make("a.mp4", 160, 120, 1, false);
        String b = Clips.make("b.mp4", 160, 120, 2, false);
        // A copy of a's bytes, used to show that the failed rename did not overwrite a.
        byte[] kept = Files.readAllBytes(Paths.get(a));
        VideoCacheUtils.addVideoPath(RuntimeEnvironment.getApplication(), a);
        VideoCacheUtils.addVideoPath(RuntimeEnvironment.getApplication(), b);
        RecyclerView list = works(me());
        Dialog rename = menu(list, 0, R.id.ll_rename);
        ((EditText) rename.findViewById(R.id.et_name)).setText("a");
        rename.findViewById(R.id.btn_right).performClick();
        idle();
        assertTrue(new File(b).exists());
        assertTrue(Arrays.equals(kept, Files.readAllBytes(Paths.get(a))));
        // The row still reads b.mp4 and still plays b, so the path it holds was not changed.
        assertEquals("b.mp4", text(row(list, 0), R.id.tv_name));
        row(list, 0).performClick();
        assertEquals(b, shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void feedbackNotReceivedIsSaidAndKept() {
        // No ApiServer is started in this test, and the submit is expected to fail.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, tapRow(me(), "意见反馈")).setup().get();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("12345");
        feedback.findViewById(R.id.btn_commit).performClick();
        // The closing of the waiting dialog marks the end of the attempt.
        Clips.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("提交失败", toast());
        assertFalse(feedback.isFinishing());
    }
}
