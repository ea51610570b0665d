/*
 * Stores navigation favourites in the NaviFav table (id, name, type, coordinates as text, seq) and
 * reads them back as NaviFavMDL objects through convert. Reads and inserts go through the handle
 * opened in the constructor, while the three delete-by methods reopen it as writable and keep that
 * handle for later calls. Every operation holds GlobalData.threadDBLock, and failures turn into
 * empty lists, null or false.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.NaviFavMDL;
import com.belrero.gst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 导航 收藏站
 * 
 */
public class NaviFavDAL {
	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	public NaviFavDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * 查询所有相关 如（收藏）
	 * 
	 * @return List<NaviFavMDL>
	 */
	public List<NaviFavMDL> Select() {
		try {
			synchronized (GlobalData.threadDBLock) {
				// The column order must match the positions convert reads.
				String sql = "select id, name,type,coor_x,coor_y,seq from NaviFav ";
				Cursor cursor = mDb.rawQuery(sql, null);
						
				List<NaviFavMDL> list = new LinkedList<NaviFavMDL>();
				while (cursor.moveToNext()) {
					NaviFavMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
				return list;
			}
		} catch (Exception e) {
		}
		return new LinkedList<NaviFavMDL>();
	}

	/**
	 * 根据type查找相关记录
	 * 
	 * @param type
	 * @return
	 */
	public List<NaviFavMDL> SelectByType(String type) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select id,name,type,coor_x,coor_y,seq from NaviFav where type = ?";
				// A null type cannot be bound and throws; the catch then returns an empty list.
				Cursor cursor = mDb.rawQuery(sql, new String[]{type});
				List<NaviFavMDL> list = new LinkedList<NaviFavMDL>();
				while (cursor.moveToNext()) {
					NaviFavMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
				return list;
			}
		} catch (Exception e) {
		}
		return new LinkedList<NaviFavMDL>();
	}
	
	public boolean delete() {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "delete from  NaviFav ";
				mDb.execSQL(sql);
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 根据ID查找
	 * 
	 * @param poiid
	 * @return
	 */

	public NaviFavMDL Select(String poiid) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select id, name,type,coor_x,coor_y,seq from NaviFav "
						+ " where id=? ";
				Cursor cursor = mDb
						.rawQuery(sql, new String[] { poiid + "" });
				NaviFavMDL m = null;
				// Only the first row with this id is converted.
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
	 * 根据type查找相关记录
	 * 
	 * @param type
	 * @return
	 */

	public NaviFavMDL SelectType(String type) {
		// Gives only the first row of the given type; without ORDER BY, which row that is depends
		// on the database.
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select id, name,type,coor_x,coor_y,seq from NaviFav "
						+ " where type=? ";
				Cursor cursor = mDb
						.rawQuery(sql, new String[] { type + "" });
				NaviFavMDL m = null;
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
	 * Every column, coordinates and seq included, is read as a string and stored unparsed.
	 */
	private NaviFavMDL convert(Cursor cursor) {
		NaviFavMDL i = new NaviFavMDL();
		try {
			i.setPoiid(cursor.getString(0));
			i.setName(cursor.getString(1));
			i.setType(cursor.getString(2));
			i.setCoor_x(cursor.getString(3));
			i.setCoor_y(cursor.getString(4));
			i.setSeq(cursor.getString(5));
		} catch (Exception e) {
		}
		return i;
	}

	public boolean Insert(NaviFavMDL data) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into NaviFav (id,name,type,coor_x,coor_y,seq) values (?,?,?,?,?,?)";
				mDb.execSQL(sql,
						new Object[] { data.getPoiid(), data.getName(),
								data.getType(), data.getCoor_x(),data.getCoor_y(),data.getSeq() });
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 根据名称删除
	 * 
	 * @param name
	 * @return
	 */
	public boolean DeleteByName(String name) {
		try {
			synchronized (GlobalData.threadDBLock) {
				// Replaces the shared mDb field with the writable handle, so later calls on this
				// instance use it too.
				mDb = mDbHelper.getWritableDatabase();
				// The number of deleted rows is ignored, so true is returned even when no name
				// matched.
				mDb.delete("NaviFav", "name=?",
						new String[] { name });
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 根据type删除所有相关记录
	 * 
	 * @param type
	 * @return
	 */
	public boolean DeleteByType(String type) {
		try {
			synchronized (GlobalData.threadDBLock) {
				mDb = mDbHelper.getWritableDatabase();
				mDb.delete("NaviFav", "type=?",
						new String[] { type });
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 根据ID删除
	 * 
	 * @param poiid
	 * @return
	 */
	public boolean DeleteByid(String poiid) {
		try {
			synchronized (GlobalData.threadDBLock) {
				mDb = mDbHelper.getWritableDatabase();
				mDb.delete("NaviFav", "id=?",
						new String[] { poiid });
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
