/*
 * Reads and rewrites rows of the Station table, turning each row into a StationMDL with convert,
 * which reads the three leading columns as ints and the rest as text. Lookups go by itype,
 * stationcode or stationid, and every method holds GlobalData.threadDBLock while it uses the
 * database. Errors are swallowed: list queries return an empty list, single lookups return null,
 * and writes return false. Insert(List) replaces the whole table inside one transaction.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.StationMDL;
import com.belrero.gst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class StationDAL {

	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	/**
	 * The helper comes from DatabaseHelper.getInstance, and the one mDb handle serves both the
	 * queries and the writes below.
	 */
	public StationDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
	}

	public List<StationMDL> Select() {
		List<StationMDL> result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select areano,roadno,stationno,stationname,stationcode,itype,stationid,x,y from Station  ";
				Cursor cursor = mDb.rawQuery(sql, null);
				result = new LinkedList<StationMDL>();
				while (cursor.moveToNext()) {
					StationMDL i = convert(cursor);
					result.add(i);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// An exception, even midway through reading, replaces the partial list with an empty
			// one.
			result = new LinkedList<StationMDL>();
		}

		return result;
	}
	
	public List<StationMDL> SelectByType(String itype) {
		List<StationMDL> result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select areano,roadno,stationno,stationname,stationcode,itype,stationid,x,y from Station where itype=? ";
				Cursor cursor = mDb.rawQuery(sql, new String[] { itype });
				result = new LinkedList<StationMDL>();
				while (cursor.moveToNext()) {
					StationMDL i = convert(cursor);
					result.add(i);
				}
				cursor.close();
			}
		} catch (Exception e) {
			result = new LinkedList<StationMDL>();
		}

		return result;
	}
	
	

	/**
	 * Runs the same query as SelectByCode. A null stationcode becomes the text "null" through the
	 * + "" concatenation, so the query searches for that literal code.
	 */
	public StationMDL Select(String stationcode) {

		StationMDL result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select areano,roadno,stationno,stationname,stationcode,itype,stationid,x,y from Station where stationcode=? ";
				Cursor cursor = mDb.rawQuery(sql, new String[] { stationcode + "" });
				result = null;
				// Only the first matching row is converted when several share the code.
				if (cursor.moveToNext()) {
					result = convert(cursor);
				}
				cursor.close();
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
	
	public StationMDL SelectByCode(String code) {

		StationMDL result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select areano,roadno,stationno,stationname,stationcode,itype,stationid,x,y from Station where stationcode=? ";
				Cursor cursor = mDb.rawQuery(sql, new String[] { code + "" });
				result = null;
				if (cursor.moveToNext()) {
					result = convert(cursor);
				}
				cursor.close();
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
	
	/**
	 * Matches the stationid column, not stationcode, and returns null both on no match and on any
	 * error.
	 */
	public StationMDL SelectById(String id) {

		StationMDL result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select areano,roadno,stationno,stationname,stationcode,itype,stationid,x,y from Station where stationid=? ";
				Cursor cursor = mDb.rawQuery(sql, new String[] { id + "" });
				result = null;
				if (cursor.moveToNext()) {
					result = convert(cursor);
				}
				cursor.close();
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	public boolean delete() {

		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "delete from  Station ";

				mDb.execSQL(sql);
				// True only when execSQL completes; the empty catch leaves it false.
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Indexes 0 to 8 follow the column order of the select lists. A read that throws leaves the
	 * remaining fields unset, but the model is still returned.
	 */
	private StationMDL convert(Cursor cursor) {
		StationMDL i = new StationMDL();
		try {
			i.setAreaNo(cursor.getInt(0));
			i.setRoadNo(cursor.getInt(1));
			i.setStationNo(cursor.getInt(2));
			i.setStationName(cursor.getString(3));
			i.setStationCode(cursor.getString(4));
			i.setItype(cursor.getString(5));
			i.setStationid(cursor.getString(6));
			i.setX(cursor.getString(7));
			i.setY(cursor.getString(8));
		} catch (Exception e) {
		}
		return i;
	}

	public boolean Insert(StationMDL data) {

		// Starts true, so only an exception makes the insert report failure.
		boolean result = true;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "insert into Station (areano,roadno,stationno,stationname,stationcode,itype,stationid,x,y) values (?,?,?,?,?,?,?,?,?)";

				mDb.execSQL(sql,
						new Object[] { data.getAreaNo(), data.getRoadNo(),
								data.getStationNo(), data.getStationName(),
								data.getStationCode(), data.getItype(),
								data.getStationid(), data.getX(), data.getY() });

			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	public boolean Insert(List<StationMDL> datas) {

		boolean result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "insert into Station (areano,roadno,stationno,stationname,stationcode,itype,stationid,x,y) values (?,?,?,?,?,?,?,?,?)";

				// Clearing the table and inserting all rows run in one transaction. endTransaction
				// in finally commits only if setTransactionSuccessful ran, so any failing row
				// rolls back the delete too and the old stations remain. A null list throws in the
				// loop and has the same effect; an empty list clears the table and returns true.
				mDb.beginTransaction();
				try {
					result = false;
					mDb.execSQL("delete from  Station");
					for (StationMDL data : datas) {
						mDb.execSQL(
								sql,
								new Object[] { data.getAreaNo(),
										data.getRoadNo(), data.getStationNo(),
										data.getStationName(),
										data.getStationCode(),
										data.getItype(), data.getStationid(),
										data.getX(), data.getY() });
					}
					mDb.setTransactionSuccessful();
					result = true;
				} catch (Exception e) {
					result = false;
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
