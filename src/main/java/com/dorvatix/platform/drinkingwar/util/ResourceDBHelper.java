package com.dorvatix.platform.drinkingwar.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloaded song clips of the JongHyun game: one row per song in table jonghyun, with the
 * file names of its question and answer clips.
 */
public class ResourceDBHelper extends SQLiteOpenHelper {

	public ResourceDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE jonghyun (title TEXT, singer TEXT, year INTEGER, question TEXT, answer TEXT, category TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
