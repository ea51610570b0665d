/*
 * Keeps SimpleMapPub rows, five text columns each, as SimpleMapsPubMDL objects. It lists all rows
 * or those for one mapid, fetches one row by id, inserts one row, clears the table, and replaces
 * the whole table in one transaction. SelectByPubCode reads the MinSimpleMapPub table instead but
 * reuses convert because it selects the same five columns. Every call locks
 * GlobalData.threadDBLock around the shared mDb handle, and failures become an empty list, null or
 * false.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.SimpleMapsPubMDL;
import com.belrero.gst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class SimpleMapPubDAL {

	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context context;

	/** 类对象模式 */
	public SimpleMapPubDAL(Context con) {
		this.context = con;
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * 查询所有 SimpleMapPub
	 * 
	 * @return List<SimpleMapsPubMDL>
	 */
	public List<SimpleMapsPubMDL> Select() {
		List<SimpleMapsPubMDL> list;
		try {
			synchronized (GlobalData.threadDBLock) {
				// The order id, mapid, pubcode, x, y must match the positions convert reads; every
				// query in this class uses it.
				String sql = "select id,mapid,pubcode,x,y from SimpleMapPub  ";
				Cursor cursor = mDb.rawQuery(sql, null);
				list = new LinkedList<SimpleMapsPubMDL>();
				while (cursor.moveToNext()) {
					SimpleMapsPubMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
		}
		} catch (Exception e) {
			list = new LinkedList<SimpleMapsPubMDL>();
		}

		return list;
	}

	/**
	 * 删除所有 SimpleMapPub
	 * 
	 * @return boolean
	 */
	public boolean delete() {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "delete from  SimpleMapPub ";
				mDb.execSQL(sql);
			// true only when the delete statement runs without throwing.
			result = true;
		}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 查询 SimpleMapPub
	 * 
	 * @param mapid
	 * @return List<SimpleMapsPubMDL>
	 */
	public List<SimpleMapsPubMDL> SelectByMapid(String mapid) {
		List<SimpleMapsPubMDL> list;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select id,mapid,pubcode,x,y from SimpleMapPub where mapid=?";
				Cursor cursor = mDb.rawQuery(sql,
						new String[] { mapid + "" });
				list = new LinkedList<SimpleMapsPubMDL>();
				while (cursor.moveToNext()) {
					SimpleMapsPubMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
		}
		} catch (Exception e) {
			list = new LinkedList<SimpleMapsPubMDL>();
		}
		return list;
	}

	/**
	 * 查询单个 SimpleMapPub
	 * 
	 * @param id
	 * @return SimpleMapsPubMDL
	 */
	public SimpleMapsPubMDL Select(String id) {
		SimpleMapsPubMDL i = null;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select id,mapid,pubcode,x,y from SimpleMapPub where id=? ";
				Cursor cursor = mDb.rawQuery(sql,
						new String[] { id + "" });
				// Only the first row for the id is returned; with no row, i stays null.
				if (cursor.moveToNext()) {
					i = convert(cursor);
				}
				cursor.close();
		}
		} catch (Exception e) {
			i = null;
		}
		return i;
	}

	/**
	 * 将cursor转化 SimpleMapPub 类
	 * 
	 * @return SimpleMapsPubMDL
	 */
	private SimpleMapsPubMDL convert(Cursor cursor) {
		SimpleMapsPubMDL i = new SimpleMapsPubMDL();
		try {
			// All five fields, including x and y, are read as strings; a failed read leaves the
			// later fields unset.
			i.setId(cursor.getString(0));
			i.setMapid(cursor.getString(1));
			i.setPubcode(cursor.getString(2));
			i.setX(cursor.getString(3));
			i.setY(cursor.getString(4));

		} catch (Exception e) {
		}

		return i;
	}

	/**
	 * 插入 SimpleMapPub
	 * 
	 * @param data
	 * @return boolean
	 */
	public boolean Insert(SimpleMapsPubMDL data) {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into SimpleMapPub (id,mapid,pubcode,x,y) values (?,?,?,?,?)";
				mDb.execSQL(
						sql,
						new Object[]{data.getId(),data.getMapid(),data.getPubcode(),data.getX(),data.getY()});
				// Set only after execSQL succeeds; any exception, such as one from a null data
				// argument, returns false.
				result = true;
		}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * 插入多个 SimpleMapPub
	 * 
	 * @param datas
	 * @return boolean
	 */
	public boolean Insert(List<SimpleMapsPubMDL> datas) {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into SimpleMapPub (id,mapid,pubcode,x,y) values (?,?,?,?,?)";
				try {
					mDb.beginTransaction();
					// The delete and inserts commit together. Any exception is logged with an
					// empty tag and skips setTransactionSuccessful, so the table rolls back to its
					// previous rows and false is returned.
					mDb.execSQL("delete from  SimpleMapPub");
					for (SimpleMapsPubMDL data : datas) {
						mDb.execSQL(
								sql,
								new Object[]{data.getId(),data.getMapid(),data.getPubcode(),data.getX(),data.getY()});
					}
					mDb.setTransactionSuccessful();
					result = true;
				} catch (Exception e) {
					Log.e("",e.toString());
				} finally {
					mDb.endTransaction();
				}
		}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * 按 pubcode 查询单个 MinSimpleMapPub
	 * 
	 * @param pubcode
	 * @return SimpleMapsPubMDL
	 */
	public SimpleMapsPubMDL SelectByPubCode(String pubcode) {
		SimpleMapsPubMDL list = null;
		try {
			synchronized (GlobalData.threadDBLock) {
				// Reads the MinSimpleMapPub table, not SimpleMapPub; its five selected columns
				// line up with convert. The variable named list holds a single object: the first
				// match, or null.
				String sql = "select id,mapid,pubcode,x,y from MinSimpleMapPub where pubcode=? ";
				Cursor cursor = mDb.rawQuery(sql,
						new String[] { pubcode + "" });
				if (cursor.moveToNext()) {
					list = convert(cursor);
				}
				cursor.close();
		}
		} catch (Exception e) {
			list = null;
		}

		return list;
	}
}
