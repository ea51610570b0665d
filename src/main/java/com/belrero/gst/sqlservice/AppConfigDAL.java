/*
 * Keeps string settings in the AppConfig table through the shared DatabaseHelper database. Every
 * statement runs under GlobalData.threadDBLock. Both methods swallow errors: select falls back to
 * "" and insert returns false.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.util.DatabaseHelper;

/**
 * 配置表操作 (AppConfig: KeyName, Value)
 */
public class AppConfigDAL {
	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	public AppConfigDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * 取配置值，没有时返回""
	 */
	public String select(String key) {
		String value = "";
		try {
			synchronized (GlobalData.threadDBLock) {
				// limit 0,1 reads at most the first matching row.
				Cursor cursor = mDb.rawQuery("select Value from AppConfig where KeyName=? limit 0,1", new String[] { key });
				// A missing row and a NULL value both leave the result as "".
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					value = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 写配置值，已有的键被替换
	 */
	public boolean insert(String key, String value) {
		try {
			synchronized (GlobalData.threadDBLock) {
				// Deleting first keeps a single row per key, removing any duplicates too. The two
				// statements are not in a transaction, so if the insert fails the old value is
				// already gone and false is returned.
				mDb.execSQL("delete from AppConfig where KeyName=?", new Object[] { key });
				mDb.execSQL("insert into AppConfig (KeyName,Value) values (?,?)", new Object[] { key, value });
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
