/*
 * Defines the schema of video.db: two tables, each with an autoincrement _id and a path column,
 * the record table adding current, duration and time columns. onUpgrade reruns onCreate, and
 * because both statements use "if not exists", an upgrade only adds missing tables and never
 * alters or drops existing ones.
 */
package com.ly.videoplayer.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDBOpenHelper extends SQLiteOpenHelper {


	//db名称
	public static final String SqLiteName = "video.db";
	//版本号
	public static final int mVersion = 2;
	 
	
	//传入SQLiteDatab名称
	public VideoDBOpenHelper(Context context) {
		super(context, SqLiteName, null, mVersion);
	}
	//创建table
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists video_path (_id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT)";
		db.execSQL(sql);
		sql = "create table if not exists video_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT,current LONG,duration LONG,time LONG)";
		db.execSQL(sql);
	}
	//oldVersion 老版本、  newVersion新版本
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
	
}
