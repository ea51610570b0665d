/*
 * Reads rescue phone entries, as name and phone pairs, from the RescuePhone table and can clear
 * it, holding GlobalData.threadDBLock for each operation. Rows become RescuePhoneMDL objects
 * through convert, and errors produce an empty list or false.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.RescuePhoneMDL;
import com.belrero.gst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 救援电话类
 * 
 */
public class RescueDAL {
	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	public RescueDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * 查询缓存所有电话
	 * 
	 * @return
	 */
	public List<RescuePhoneMDL> Select() {
		try {
			synchronized (GlobalData.threadDBLock) {
				// Name must stay first and phone second, matching the indexes convert reads.
				String sql = "select name,phone from RescuePhone";
				Cursor cursor = mDb.rawQuery(sql, null);
				List<RescuePhoneMDL> list = new LinkedList<RescuePhoneMDL>();
				while (cursor.moveToNext()) {
					RescuePhoneMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
				return list;
			}
		} catch (Exception e) {
		}
		// Returned only when the query or conversion threw, so callers never receive null.
		return new LinkedList<RescuePhoneMDL>();
	}

	/**
	 * 数据库清空
	 * @return
	 */
	public boolean delete() {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "delete from  RescuePhone ";
				mDb.execSQL(sql);
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * If a read throws, the entry is returned with whatever fields were set before it.
	 */
	private RescuePhoneMDL convert(Cursor cursor) {
		RescuePhoneMDL i = new RescuePhoneMDL();
		try {
			i.setName(cursor.getString(0));
			i.setPhone(cursor.getString(1));
		} catch (Exception e) {

		}
		return i;

	}

}
