package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local search history: table records for the goods search (SearchInput) and table recordsorder
 * for the order search (SearchOrderInput), each an autoincrement id and the searched name.
 */
public class RecordSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "search_record.db";
	private static final int DB_VERSION = 1;

	public RecordSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table records(id integer primary key autoincrement,name varchar(200))");
		db.execSQL("create table recordsorder(id integer primary key autoincrement,name varchar(200))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
