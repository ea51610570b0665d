/*
 * Reads and writes the Area table of area numbers and names through the shared DatabaseHelper
 * instance, running each public query or write while holding GlobalData.threadDBLock. Reads turn
 * rows into AreaMDL objects through convert, and the list form of Insert replaces the whole table
 * in one transaction. Errors do not reach callers: list reads give an empty list, single reads
 * give null, and writes give false.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.AreaMDL;
import com.belrero.gst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 数据字典-Area
 * 
 */
public class AreaDAL {
	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	public AreaDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		// One handle is fetched here and kept; every method reads and writes through it.
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * 查询缓存所有地区
	 * 
	 * @return
	 */
	public List<AreaMDL> Select() {
		try {
			// The shared lock serializes this class's database work with other classes that take
			// the same lock.
			synchronized (GlobalData.threadDBLock) {
				// The column order, areano then areaname, must match the indexes that convert
				// reads.
				String sql = "select areano,areaname from Area  ";
				Cursor cursor = mDb.rawQuery(sql, null);
				List<AreaMDL> list = new LinkedList<AreaMDL>();
				while (cursor.moveToNext()) {
					AreaMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
				return list;
			}
		} catch (Exception e) {
		}
		// Reached only when the query or row conversion threw, so callers get an empty list rather
		// than null.
		return new LinkedList<AreaMDL>();
	}

	public boolean delete() {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "delete from  Area ";
				mDb.execSQL(sql);
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 根据ID查找地区信息
	 * 
	 * @param areaNo
	 * @return
	 */

	public AreaMDL Select(String areaNo) {
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select areano,areaname from Area where areano=? ";
				// Appending "" turns a null areaNo into the text "null" instead of passing a null
				// bind argument.
				Cursor cursor = mDb.rawQuery(sql, new String[] { areaNo + "" });
				AreaMDL m = null;
				// Only the first matching row is used; any further rows with the same areano are
				// ignored.
				if (cursor.moveToNext()) {
					m = convert(cursor);
				}
				cursor.close();
				return m;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Index 0 is read as an int and index 1 as a string. If a read throws, the partly filled
	 * object is still returned.
	 */
	private AreaMDL convert(Cursor cursor) {
		AreaMDL i = new AreaMDL();
		try {
			i.setAreaNo(cursor.getInt(0));
			i.setAreaName(cursor.getString(1));
		} catch (Exception e) {

		}
		return i;

	}

	public boolean Insert(AreaMDL data) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into Area (areano,areaname) values (?,?)";
				mDb.execSQL(sql,
						new Object[] { data.getAreaNo(), data.getAreaName() });
			}

			return true;

		} catch (Exception e) {

			return false;
		}
	}

	/**
	 * Clears the table and inserts every item inside one transaction, so a failure on any row
	 * rolls back to the previous contents. An empty list empties the table and returns true.
	 */
	public boolean Insert(List<AreaMDL> datas) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into Area (areano,areaname) values (?,?)";
				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from  Area");
					for (AreaMDL data : datas) {
						mDb.execSQL(
								sql,
								new Object[] { data.getAreaNo(),
										data.getAreaName() });
					}
					mDb.setTransactionSuccessful();
					// The finally block still runs after this return, and since the transaction
					// was marked successful, endTransaction commits it.
					return true;
				} catch (Exception e) {
					Log.e("", e.toString());
				} finally {
					mDb.endTransaction();
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
