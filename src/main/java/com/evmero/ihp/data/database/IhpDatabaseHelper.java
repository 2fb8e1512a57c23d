package com.evmero.ihp.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's one database. Each table's owner creates it on demand, so onCreate has nothing to do. */
public class IhpDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ihp.db";
	private static final int DATABASE_VERSION = 1;

	public IhpDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
