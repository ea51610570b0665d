/*
 * Maps the seven RoadRelate columns to RoadRelateMDL objects for listing, filtering by inroadno,
 * single inserts, clearing and whole-table replacement. All database work runs under
 * GlobalData.threadDBLock on the handle fetched in the constructor. convert reads columns by
 * position, in the order both select lists use. Errors are swallowed and reported as an empty
 * list, a null list, or false, depending on the method.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.RoadRelateMDL;
import com.belrero.gst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class RoadRelateDAL {

	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context context;

	/** 类对象模式 */
	public RoadRelateDAL(Context con) {
		this.context = con;
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * 查询所有 RoadRelate
	 * 
	 * @return List<RoadRelateMDL>
	 */
	public List<RoadRelateMDL> Select() {
		List<RoadRelateMDL> list;
		try {
			synchronized (GlobalData.threadDBLock) {
				// The seven columns are listed in the order convert reads them, positions 0 to 6;
				// the filtered query below keeps the same order.
				String sql = "select inroadno,instationno,outroadno,outstationno,instationcode,outstationcode,showname from RoadRelate  ";
				Cursor cursor = mDb.rawQuery(sql, null);
				list = new LinkedList<RoadRelateMDL>();
				while (cursor.moveToNext()) {
					RoadRelateMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
		}
		} catch (Exception e) {
			list = new LinkedList<RoadRelateMDL>();
		}

		return list;
	}

	/**
	 * 查询 RoadRelate
	 * 
	 * @param inroadno
	 * @return List<RoadRelateMDL>
	 */
	public List<RoadRelateMDL> Select(String inroadno) {
		List<RoadRelateMDL> list;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select inroadno,instationno,outroadno,outstationno,instationcode,outstationcode,showname from RoadRelate where inroadno=? ";
				// A null inroadno is sent as the text "null" because of the empty-string
				// concatenation.
				Cursor cursor = mDb.rawQuery(sql, new String[] { inroadno + ""});
				list = new LinkedList<RoadRelateMDL>();
				while (cursor.moveToNext()) {
					RoadRelateMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
		}
		} catch (Exception e) {
			// Unlike Select(), a failure here returns null instead of an empty list, so callers
			// must check for null.
			list = null;
		}
		return list;
	}

	/**
	 * 删除所有 RoadRelate
	 * 
	 * @return boolean
	 */
	public boolean delete() {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "delete from  RoadRelate ";
				mDb.execSQL(sql);
			// true only when the delete statement runs without throwing.
			result = true;
		}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 将cursor转化成 RoadRelate类
	 * 
	 * @return RoadRelateMDL
	 */
	private RoadRelateMDL convert(Cursor cursor) {
		// A read error leaves the remaining fields unset but still returns the object.
		RoadRelateMDL i = new RoadRelateMDL();
		try {
			i.setInroadno(cursor.getString(0));
			i.setInstationno(cursor.getString(1));
			i.setOutroadno(cursor.getString(2));
			i.setOutstationno(cursor.getString(3));
			i.setInstationcode(cursor.getString(4));
			i.setOutstationcode(cursor.getString(5));
			i.setShowname(cursor.getString(6));
		} catch (Exception e) {
		}

		return i;
	}

	/**
	 * 插入 RoadRelate
	 * 
	 * @param data
	 * @return boolean
	 */
	public boolean Insert(RoadRelateMDL data) {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into RoadRelate (inroadno,instationno,outroadno,outstationno,instationcode,outstationcode,showname) values (?,?,?,?,?,?,?)";
				mDb.execSQL(
						sql,
						new Object[]{data.getInroadno(),data.getInstationno(),data.getOutroadno(),data.getOutstationno(),data.getInstationcode(),data.getOutstationcode(),data.getShowname()});
				result = true;
		}
		} catch (Exception e) {
			// Any exception, including a null data argument, reports false.
			result = false;
		}

		return result;
	}

	/**
	 * 插入多个 RoadRelate
	 * 
	 * @param datas
	 * @return boolean
	 */
	public boolean Insert(List<RoadRelateMDL> datas) {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into RoadRelate (inroadno,instationno,outroadno,outstationno,instationcode,outstationcode,showname) values (?,?,?,?,?,?,?)";
				try {
					mDb.beginTransaction();
					// Clearing and refilling share one transaction. If any insert throws, the
					// empty catch skips setTransactionSuccessful, endTransaction rolls back, the
					// previous rows stay and false is returned; an empty list leaves the table
					// empty and returns true.
					mDb.execSQL("delete from  RoadRelate");
					for (RoadRelateMDL data : datas) {
						mDb.execSQL(
								sql,
								new Object[]{data.getInroadno(),data.getInstationno(),data.getOutroadno(),data.getOutstationno(),data.getInstationcode(),data.getOutstationcode(),data.getShowname()});
					}
					mDb.setTransactionSuccessful();
					result = true;
				} catch (Exception e) {
				} finally {
					mDb.endTransaction();
				}
		}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}
}
