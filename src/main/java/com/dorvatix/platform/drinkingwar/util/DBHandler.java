package com.dorvatix.platform.drinkingwar.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Read-only game content (dictionary, truth questions and the quizzes), built once from the asset
 * content.sql. Table names are the app's own constants, never user input.
 */
public class DBHandler extends SQLiteOpenHelper {
	private static final String DB_NAME = "content.db";
	private static final String TEMP_NAME = "content.db.tmp";
	private static final String SCRIPT_NAME = "content.sql";
	private static final int DB_VERSION = 1;

	private final Context mContext;
	private SQLiteDatabase mDataBase;

	public DBHandler(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * Builds the database from the script if it does not exist yet. It is built under a temporary
	 * name and then renamed, so a half-built database never counts as existing.
	 */
	public void createDataBase() throws IOException {
		File file = mContext.getDatabasePath(DB_NAME);
		if (file.exists()) {
			return;
		}

		String script = readScript();

		mContext.deleteDatabase(TEMP_NAME);
		SQLiteDatabase db = mContext.openOrCreateDatabase(TEMP_NAME, Context.MODE_PRIVATE, null);
		try {
			db.beginTransaction();
			try {
				// One statement per line, each ending with ";".
				for (String statement : script.split(";\\s*\\n")) {
					if (statement.trim().length() > 0) {
						db.execSQL(statement);
					}
				}
				db.setVersion(DB_VERSION);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}

		if (!mContext.getDatabasePath(TEMP_NAME).renameTo(file)) {
			throw new IOException("Cannot create " + file);
		}
		mContext.deleteDatabase(TEMP_NAME);
	}

	public void openDataBase() {
		mDataBase = getReadableDatabase();
	}

	/**
	 * Every row of the table, in table order.
	 */
	public Cursor queryAll(String table) {
		return mDataBase.rawQuery("SELECT * FROM " + table + " ORDER BY rowid", null);
	}

	/**
	 * One random row of the table, or no row if it is empty.
	 */
	public Cursor randomQuery(String table) {
		return mDataBase.rawQuery("SELECT * FROM " + table + " ORDER BY RANDOM() LIMIT 1", null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// createDataBase builds the database with its version already set.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String readScript() throws IOException {
		InputStream in = mContext.getAssets().open(SCRIPT_NAME);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
