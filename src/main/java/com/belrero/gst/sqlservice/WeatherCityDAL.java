/*
 * Keeps rows of the WeatherCity table (id, name, coor_x, coor_y), writing a model's coordinate as
 * two decimal-degree columns and rebuilding it into a geo point on read. Every method holds
 * GlobalData.threadDBLock during its database work. Failure comes back as an empty list, null or
 * false rather than an exception. Insert(List) replaces the table contents in one transaction.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.WeatherCityPoiMDL;
import com.belrero.gst.util.DatabaseHelper;
import com.belrero.gst.util.ObjectHelper;

import java.util.LinkedList;
import java.util.List;

public class WeatherCityDAL {

	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	public WeatherCityDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
	}

	public List<WeatherCityPoiMDL> Select() {
		List<WeatherCityPoiMDL> result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select id,name,coor_x,coor_y from WeatherCity  ";
				Cursor cursor = mDb.rawQuery(sql, null);
				result = new LinkedList<WeatherCityPoiMDL>();
				while (cursor.moveToNext()) {
					WeatherCityPoiMDL i = convert(cursor);
					result.add(i);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// An exception while reading replaces any partial result with an empty list.
			result = new LinkedList<WeatherCityPoiMDL>();
		}

		return result;
	}

	public boolean delete() {

		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "delete from  WeatherCity ";

				mDb.execSQL(sql);
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	public WeatherCityPoiMDL Select(int id) {

		WeatherCityPoiMDL result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select id,name,coor_x,coor_y from WeatherCity where id=? ";
				// Only the first row for the id is converted.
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

	private WeatherCityPoiMDL convert(Cursor cursor) {
		WeatherCityPoiMDL i = new WeatherCityPoiMDL();
		try {
			i.setId(cursor.getInt(0));
			i.setCity(cursor.getString(1));
			// The stored coor_y column is passed first and coor_x second. This matches Insert,
			// which writes longitude to coor_x and latitude to coor_y.
			i.setCoor(ObjectHelper.Convert2GeoPoint(cursor.getString(3),cursor.getString(2)));
		} catch (Exception e) {
		}
		return i;
	}

	public boolean Insert(WeatherCityPoiMDL data) {

		boolean result = true;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "insert into WeatherCity (id,name,coor_x,coor_y) values (?,?,?,?)";

				// Dividing the E6 integers by the double 1E6 stores degrees; for example,
				// longitudeE6 116397000 becomes 116.397. A null coordinate throws, and the insert
				// is reported as false.
				mDb.execSQL(sql,
						new Object[] { data.getId(), data.getCity(), data.getCoor().getLongitudeE6() / 1E6,data.getCoor().getLatitudeE6() / 1E6 });

			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	public boolean Insert(List<WeatherCityPoiMDL> datas) {

		boolean result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "insert into WeatherCity (id,name,coor_x,coor_y) values (?,?,?,?)";
				// The delete and all inserts commit together only if setTransactionSuccessful is
				// reached. On any failure the exception is logged, the transaction rolls back and
				// the old cities remain.
				mDb.beginTransaction();
				try {
					result = false;
					mDb.execSQL("delete from  WeatherCity");
					for (WeatherCityPoiMDL data : datas) {
						mDb.execSQL(sql, new Object[] { data.getId(), data.getCity(), data.getCoor().getLongitudeE6() / 1E6,data.getCoor().getLatitudeE6() / 1E6 });
					}
					mDb.setTransactionSuccessful();
					result = true;
				} catch (Exception e) {
					Log.e("",e.toString());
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
