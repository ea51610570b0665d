/*
 * Reads and writes rows of the RoadPoi SQLite table as RoadPoiMDL objects. Every public method
 * takes GlobalData.threadDBLock before touching the shared mDb handle, so its database work is
 * serialized with the other DAL classes that lock the same object. Queries open a cursor, map each
 * row through convert by column position, and close the cursor. The list form of Insert clears the
 * table and refills it inside one transaction. Failures are swallowed: list queries then return an
 * empty list, single-row queries return null, and writes return false.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.util.DatabaseHelper;
import com.belrero.gst.util.ObjectHelper;

import java.util.LinkedList;
import java.util.List;

public class RoadPoiDAL {

	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context context;

	/** 类对象模式 */
	public RoadPoiDAL(Context con) {
		this.context = con;
		// The helper and database handle are fetched once here and reused by every method,
		// including the deletes and inserts; this class never closes the handle.
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * 查询所有 RoadPoi
	 * 
	 * @return List<RoadPoiMDL>
	 */
	public List<RoadPoiMDL> Select() {
		List<RoadPoiMDL> list;
		try {
			synchronized (GlobalData.threadDBLock) {
				// The fifteen listed columns fix positions 0 to 14 for convert; phone, address and
				// the later fields are not selected by this query.
				String sql = "select poiid,roadoldid,name,stationcode,newstationno,nickname,miles,status,pointtype,remark,coor_x,coor_y,seq,picx,picy from RoadPoi ";
				Cursor cursor = mDb.rawQuery(sql, null);
				list = new LinkedList<RoadPoiMDL>();
				while (cursor.moveToNext()) {
					RoadPoiMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// Any failure, including one from the query itself, yields an empty list rather than
			// null, so callers can iterate without a null check.
			list = new LinkedList<RoadPoiMDL>();
		}

		return list;
	}

	/**
	 * 按类型查询 RoadPoi
	 * 
	 * @param poiType
	 * @return List<RoadPoiMDL>
	 */
	public List<RoadPoiMDL> SelectByType(String poiType) {
		List<RoadPoiMDL> list;
		try {
			synchronized (GlobalData.threadDBLock) {
				// select * relies on the table's own column order matching the positions convert
				// reads, including the later columns from phone to services4.
				String sql = "select * from RoadPoi where pointtype=?";
				Cursor cursor = mDb.rawQuery(sql,
						new String[] { poiType + "" });
				list = new LinkedList<RoadPoiMDL>();
				while (cursor.moveToNext()) {
					RoadPoiMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
		}
		} catch (Exception e) {
			list = new LinkedList<RoadPoiMDL>();
		}

		return list;
	}

	/**
	 * 查询 RoadPoi
	 * 
	 * @param roadoldid
	 * @param poiType
	 * @return List<RoadPoiMDL>
	 */
	public List<RoadPoiMDL> SelectTypeByRoadid(String roadoldid, String poiType) {
		List<RoadPoiMDL> list;
		try {
			synchronized (GlobalData.threadDBLock) {
				// Rows come back sorted by miles. Unlike the other lookups, neither argument is
				// concatenated with an empty string, so null values are passed to the bind as they
				// are.
				String sql = "select * from RoadPoi where roadoldid=? and pointtype=? order by miles";
				Cursor cursor = mDb.rawQuery(sql, new String[] { roadoldid,
						poiType });
				list = new LinkedList<RoadPoiMDL>();
				while (cursor.moveToNext()) {
					RoadPoiMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
		}
		} catch (Exception e) {
			list = new LinkedList<RoadPoiMDL>();
		}
		return list;
	}

	/**
	 * 删除所有 RoadPoi
	 * 
	 * @return boolean
	 */
	public boolean delete() {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				// Removes every row outside any transaction; result becomes true only when execSQL
				// returns without throwing.
				String sql = "delete from  RoadPoi ";
				mDb.execSQL(sql);
			result = true;
		}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 查询单个 RoadPoi
	 * 
	 * @param poiid
	 * @return RoadPoiMDL
	 */
	public RoadPoiMDL Select(int poiid) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select * from RoadPoi where poiid=? ";
				Cursor cursor = mDb.rawQuery(sql,
						new String[] { poiid + "" });
				RoadPoiMDL i = null;
				// Only the first matching row is used; with no row, or on any exception, the
				// method returns null.
				if (cursor.moveToNext()) {
					i = convert(cursor);
				}
				cursor.close();
				return i;
		}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 查询单个 RoadPoi
	 * 
	 * @param Code
	 * @return RoadPoiMDL
	 */
	public RoadPoiMDL SelectByCode(String Code) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select * from RoadPoi where stationcode=? ";
				Cursor cursor = mDb.rawQuery(sql,
						new String[] { Code + "" });
				RoadPoiMDL i = null;
				if (cursor.moveToNext()) {
					i = convert(cursor);
				}
				cursor.close();
				return i;
		}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 将cursor转化成 RoadPoi类
	 * 
	 * @return RoadPoiMDL
	 */
	private RoadPoiMDL convert(Cursor cursor) {
		// The object is created before any column is read, so a partly filled instance is still
		// returned when a read throws: fields set before the failing index keep their values and
		// the rest stay unset.
		RoadPoiMDL i = new RoadPoiMDL();
		try {
			i.setPoiId(cursor.getInt(0));
			i.setRoadOldId(cursor.getInt(1));
			i.setName(cursor.getString(2));
			i.setStationCode(cursor.getString(3));
			i.setNewStationNo(cursor.getString(4));
			i.setNickName(cursor.getString(5));
			// miles is read as text and converted by ObjectHelper.Convert2Double rather than with
			// getDouble.
			i.setMiles(ObjectHelper.Convert2Double(cursor.getString(6)));
			i.setStatus(cursor.getString(7));
			i.setPointType(cursor.getString(8));
			// Column 8 feeds both the raw pointtype string and the PoiTypeEnum looked up from that
			// same string.
			i.setPoiType(PoiTypeEnum.getPoiTypeEnum(cursor.getString(8)));
			i.setRemark(cursor.getString(9));
			// Index 11 goes to Coor_x and index 10 to Coor_y, while Insert writes getCoor_y into
			// coor_x and getCoor_x into coor_y. The two swaps cancel, so a saved value reads back
			// into the same field; changing only one side would exchange the coordinates.
			i.setCoor_x(cursor.getString(11));
			i.setCoor_y(cursor.getString(10));
			i.setSeq(cursor.getInt(12));
			i.setPicx(cursor.getString(13));
			i.setPicy(cursor.getString(14));
			// Indices 15 to 27 follow the insert column order, phone through services4.
			i.setPhone(cursor.getString(15));
			i.setAddress(cursor.getString(16));
			i.setExportlanes(cursor.getString(17));
			i.setEntralanes(cursor.getString(18));
			i.setExportetclanes(cursor.getString(19));
			i.setEntraetclanes(cursor.getString(20));
			i.setEntranames(cursor.getString(21));
			i.setExportnames(cursor.getString(22));
			i.setExternalroad(cursor.getString(23));
			i.setServices1(cursor.getString(24));
			i.setServices2(cursor.getString(25));
			i.setServices3(cursor.getString(26));
			i.setServices4(cursor.getString(27));

		} catch (Exception e) {
		}

		return i;
	}

	/**
	 * 插入 RoadPoi
	 * 
	 * @param data
	 * @return boolean
	 */
	public boolean Insert(RoadPoiMDL data) {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				// The 28 placeholders match the column list one for one, with the two coordinate
				// arguments passed y first to pair with convert.
				String sql = "insert into RoadPoi (poiid,roadoldid,name,stationcode,newstationno,nickname,miles,status,pointtype,remark,coor_x,coor_y,seq,picx,picy,phone,address,exportlanes,entralanes,exportetclanes,entraetclanes,entranames,exportnames,externalroad,services1,services2,services3,services4) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				mDb.execSQL(
						sql,
						new Object[]{data.getPoiId(),data.getRoadOldId(),data.getName(),data.getStationCode(),data.getNewStationNo(),data.getNickName(),data.getMiles(),data.getStatus(),data.getPointType(),data.getRemark(),data.getCoor_y(),data.getCoor_x(),data.getSeq(),data.getPicx(),data.getPicy(),data.getPhone(),data.getAddress(),data.getExportlanes(),data.getEntralanes(),data.getExportetclanes(),data.getEntraetclanes(),data.getEntranames(),data.getExportnames(),data.getExternalroad(),data.getServices1(),data.getServices2(),data.getServices3(),data.getServices4()});
				result = true;
		}
		} catch (Exception e) {
			// Any exception, including one from a null data argument, leaves the result false.
			result = false;
		}

		return result;
	}

	/**
	 * 插入多个 RoadPoi
	 * 
	 * @param datas
	 * @return boolean
	 */
	public boolean Insert(List<RoadPoiMDL> datas) {
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into RoadPoi (poiid,roadoldid,name,stationcode,newstationno,nickname,miles,status,pointtype,remark,coor_x,coor_y,seq,picx,picy,phone,address,exportlanes,entralanes,exportetclanes,entraetclanes,entranames,exportnames,externalroad,services1,services2,services3,services4) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				try {
					// The delete and all inserts share one transaction, so the list replaces the
					// table contents as a unit.
					mDb.beginTransaction();
					mDb.execSQL("delete from  RoadPoi");
					for (RoadPoiMDL data : datas) {
						mDb.execSQL(
								sql,
								new Object[]{data.getPoiId(),data.getRoadOldId(),data.getName(),data.getStationCode(),data.getNewStationNo(),data.getNickName(),data.getMiles(),data.getStatus(),data.getPointType(),data.getRemark(),data.getCoor_y(),data.getCoor_x(),data.getSeq(),data.getPicx(),data.getPicy(),data.getPhone(),data.getAddress(),data.getExportlanes(),data.getEntralanes(),data.getExportetclanes(),data.getEntraetclanes(),data.getEntranames(),data.getExportnames(),data.getExternalroad(),data.getServices1(),data.getServices2(),data.getServices3(),data.getServices4()});
					}
					// Reached only if every insert succeeded. An exception skips this call, so
					// endTransaction rolls the delete back, the old rows survive and the method
					// returns false. An empty list commits an empty table and returns true, while
					// a null list throws in the loop and rolls back.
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
