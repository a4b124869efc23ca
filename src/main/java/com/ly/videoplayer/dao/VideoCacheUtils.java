/*
 * Stores and reads video paths and saved playback positions in a local SQLite database through
 * static synchronized methods, so calls within one process run one at a time. Each method opens a
 * fresh writable database from VideoDBOpenHelper, runs its statements, then closes the cursor and
 * database in finally, so no connection is held between calls. The path table only gains rows and
 * is read back newest first. The record table keeps one row per path: the first call stores
 * duration and time, and later calls change only current. SQL errors are printed and swallowed, so
 * callers see only an empty list or a null record.
 */
package com.ly.videoplayer.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ly.videoplayer.model.VideoRecord;
import com.ly.videoplayer.utils.DLog;

import java.util.ArrayList;
import java.util.List;

public class VideoCacheUtils {
	
	/**
	 * A new helper on every call means opening the database also creates any missing tables,
	 * through the helper's onCreate or onUpgrade.
	 */
	private static synchronized SQLiteDatabase getSQLiteDatabase(Context context) {
		return new VideoDBOpenHelper(context).getWritableDatabase();
	}
	
	
	public static synchronized void addVideoPath(Context context,String videoPath) {
		DLog.d(VideoCacheUtils.class.getSimpleName(), "addVideoPath: "+videoPath);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getSQLiteDatabase(context);
			String sql = "select * from video_path where path=?";
			cursor = db.rawQuery(sql, new String[]{videoPath});
			// Inserting only when no row matches keeps adding the same path twice down to a single
			// row.
			if(cursor == null || cursor.getCount() == 0){
				sql = "insert into video_path (path) values(?)";
				db.execSQL(sql, new Object[]{videoPath});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
	}
	
	public static synchronized List<String> getVideoPathList(Context context) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getSQLiteDatabase(context);
			// _id autoincrements, so descending order lists the most recently added path first.
			String sql = "select * from video_path order by _id desc";
		    cursor = db.rawQuery(sql, null);
			if(cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("path")));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return list;
	}

	
	public static synchronized void addVideoRecord(Context context,String videoPath,long current,long duration) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getSQLiteDatabase(context);
			String sql = "select * from video_record where path=?";
			cursor = db.rawQuery(sql, new String[]{videoPath});
			// The first save for a path inserts a full row and stamps the current time.
			if(cursor == null || cursor.getCount() == 0){
				sql = "insert into video_record (path,current,duration,time) values(?,?,?,?)";
				db.execSQL(sql, new Object[]{videoPath,current,duration,System.currentTimeMillis()});
			}else{
				// Later saves overwrite only current. For example, saving (p, 5000, 60000) and
				// then (p, 9000, 70000) leaves current 9000, duration 60000 and the first
				// timestamp.
				sql = "update video_record set current=? where path=?";
				db.execSQL(sql, new Object[]{current,videoPath});
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
	}
	
	public static synchronized VideoRecord getVideoRecord(Context context,String videoPath) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		VideoRecord record = null;
		try {
			db = getSQLiteDatabase(context);
			String sql = "select * from video_record where path=?";
			cursor = db.rawQuery(sql, new String[]{videoPath});
			// If no row matches, record stays null. If several rows match, only the first is read.
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				record = new VideoRecord();
				record.current = cursor.getLong(cursor.getColumnIndex("current"));
				record.duration = cursor.getLong(cursor.getColumnIndex("duration"));
				record.time = cursor.getLong(cursor.getColumnIndex("time"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		// Null means either that no record exists or that the query threw.
		return record;
	}

}
