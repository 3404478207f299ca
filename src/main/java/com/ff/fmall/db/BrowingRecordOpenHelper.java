/*
 * Creates browingrecord.db at schema version 1. SQLiteOpenHelper runs onCreate only when the file
 * does not exist yet.
 */
package com.ff.fmall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The browsing-history database: table browingrecord (gid, time).
 */
public class BrowingRecordOpenHelper extends SQLiteOpenHelper {

	public BrowingRecordOpenHelper(Context context) {
		super(context, "browingrecord.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No key or unique constraint, so the table itself accepts duplicate gid rows.
		db.execSQL("create table browingrecord (gid text, time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
