/*
 * Opens the system gallery to pick an image and turns the returned Uri into a filesystem path.
 * getByAlbum starts the pick with request code GET_BY_ALBUM. The caller's onActivityResult gets
 * the Uri and passes it to getFilePathByUri.
 */
package com.ly.videoplayer.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从系统相册选图
 */
public class SelectPicUtil {
    /**
     * The caller compares requestCode with this value in onActivityResult to recognise the gallery
     * result.
     */
    public static final int GET_BY_ALBUM = 801;

    /**
     * 打开系统相册，结果在 onActivityResult(801) 中返回
     */
    public static void getByAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, GET_BY_ALBUM);
    }

    /**
     * file:// 或 content:// 的 Uri 转文件路径
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any other Uri is queried for the DATA column. The result stays null when the query
        // returns no cursor or the cursor has no rows.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
