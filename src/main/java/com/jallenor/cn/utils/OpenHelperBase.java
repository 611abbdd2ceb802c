/*
 * SQLite helper that builds its schema from model classes through TableHelper: onCreate creates
 * their tables, and onUpgrade drops them and then creates them again, so stored rows are lost on
 * every version rise. Any exception from TableHelper is swallowed.
 */
package com.jallenor.cn.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelperBase extends SQLiteOpenHelper {

	private Class<?>[] mModelClasses;

	public OpenHelperBase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, Class<?>[] pModelClasses) {
		super(context, name, factory, version);
		this.mModelClasses = pModelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			TableHelper.createTablesByClasses(db, this.mModelClasses);
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Both branches drop the same tables; either way onCreate then rebuilds them.
		if (oldVersion < newVersion) {
			try {
				TableHelper.dropTablesByClasses(db, this.mModelClasses);
			} catch (Exception e) {
			}
		} else {
			try {
				TableHelper.dropTablesByClasses(db, this.mModelClasses);
			} catch (Exception e) {
			}
		}

		this.onCreate(db);
	}

}
