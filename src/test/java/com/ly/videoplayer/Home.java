package com.ly.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.videoplayer.activity.HomeActivity;
import com.ly.videoplayer.activity.video.SelectAlbumActivity;
import com.ly.videoplayer.model.PhotoData;

import org.robolectric.Robolectric;

import java.util.ArrayList;

/** The home screen as a user drives it: a tile, the album's answer, the job that follows. */
public final class Home {
    private Home() {
    }

    public static HomeActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The first view under root that shows this text. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the editor tile with this title and returns the album request it opens. */
    public static Intent tapTile(HomeActivity home, String title) {
        View view = find(home.getWindow().getDecorView(), title);
        assertNotNull(title, view);
        while (view.getId() != R.id.content_view) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectAlbumActivity.class.getName(), album.getComponent().getClassName());
        return album;
    }

    /** The album's answer to its request: the picked clips, in order, as SelectAlbumActivity returns them. */
    public static Intent albumResult(Intent album, String... paths) {
        ArrayList<PhotoData> list = new ArrayList<>();
        for (String path : paths) {
            PhotoData photo = new PhotoData();
            photo.path = path;
            list.add(photo);
        }
        return new Intent().putExtra("type", album.getIntExtra("type", 0)).putExtra("video", true)
                .putExtra("single", album.getBooleanExtra("single", true)).putExtra("list", list);
    }

    /** Taps the tile, answers the album with the clips and returns what the home screen starts next (null if nothing yet). */
    public static Intent pick(HomeActivity home, String title, String... paths) {
        Intent album = tapTile(home, title);
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, albumResult(album, paths));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }
}
