/*
 * Stores device points (id, road id, name, type code, mileage, direction code, coordinates) in the
 * DevicePoi table and reads them back as DevicePoiMDL objects. Each query runs under
 * GlobalData.threadDBLock and passes its rows through convert, which derives enum values from the
 * stored codes. Coordinates go in as degrees computed from the model's E6 integers. The list form
 * of Insert replaces the whole table in one transaction, and failures give empty lists, null or
 * false instead of exceptions.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrero.gst.common.DeviceTypeEnum;
import com.belrero.gst.common.DirectionTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.DevicePoiMDL;
import com.belrero.gst.util.DatabaseHelper;
import com.belrero.gst.util.ObjectHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 设备点数据库操作类
 * 
 */
public class DevicePoiDAL {
	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	public DevicePoiDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}

	/**
	 * 查询所有设备（返回LIST）
	 * 
	 * @return
	 */
	public List<DevicePoiMDL> Select() {
		try {
			synchronized (GlobalData.threadDBLock) {
				// The eight columns must stay in this order because convert reads them by
				// position.
				String sql = "select deviceid,roadoldid,name,devicetype,miles,direction,coor_x,coor_y from DevicePoi  ";
				Cursor cursor = mDb.rawQuery(sql, null);

				List<DevicePoiMDL> list = new LinkedList<DevicePoiMDL>();
				while (cursor.moveToNext()) {
					DevicePoiMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
				return list;
			}
		} catch (Exception e) {
		}
		return new LinkedList<DevicePoiMDL>();
	}

	public List<DevicePoiMDL> SelectByType(String type) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select deviceid,roadoldid,name,devicetype,miles,direction,coor_x,coor_y from DevicePoi where devicetype=? ";
				// Appending "" turns a null type into the text "null" so the query still runs.
				Cursor cursor = mDb.rawQuery(sql,
						new String[] { type + "" });

				List<DevicePoiMDL> list = new LinkedList<DevicePoiMDL>();
				while (cursor.moveToNext()) {
					DevicePoiMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
				return list;
			}
		} catch (Exception e) {
		}
		return new LinkedList<DevicePoiMDL>();
	}
	
	public List<DevicePoiMDL> SelectTypeByRoadid(String roadOldid,String type) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "select deviceid,roadoldid,name,devicetype,miles,direction,coor_x,coor_y from DevicePoi where roadoldid=? and devicetype=? ";
				Cursor cursor = mDb.rawQuery(sql,
						new String[] { roadOldid,type });

				List<DevicePoiMDL> list = new LinkedList<DevicePoiMDL>();
				while (cursor.moveToNext()) {
					DevicePoiMDL i = convert(cursor);
					list.add(i);
				}
				cursor.close();
				return list;
			}
		} catch (Exception e) {
		}
		return new LinkedList<DevicePoiMDL>();
	}
	
	/**
	 * 删除数据库内所有数据
	 * @return
	 */
	public boolean delete(){
		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "delete from  DevicePoi ";
				mDb.execSQL(sql);
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 根据ID查找设备
	 * 
	 * @param id
	 * @return
	 */

	public DevicePoiMDL Select(int id) {
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select deviceid,roadoldid,name,devicetype,miles,direction,coor_x,coor_y from DevicePoi where deviceid=? ";
				// The int id is bound as text, for example 42 becomes "42".
				Cursor cursor = mDb.rawQuery(sql, new String[] { id + "" });
				DevicePoiMDL m = null;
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
	 * Builds a DevicePoiMDL from one row read in the fixed column order. If any read or conversion
	 * throws, the object is returned with only the fields set before the failure.
	 */
	private DevicePoiMDL convert(Cursor cursor) {
		DevicePoiMDL i = new DevicePoiMDL();
		try {
			i.setDeviceId(cursor.getInt(0));
			i.setRoadOldId(cursor.getInt(1));
			i.setName(cursor.getString(2));
			// Column 3 is read twice: kept as the raw code and mapped to a DeviceTypeEnum.
			i.setDeviceTypeCode(cursor.getString(3));
			i.setDeviceType(DeviceTypeEnum.getDeviceTypeEnum(cursor.getString(3)));
			i.setMiles(ObjectHelper.Convert2Double(cursor.getString(4)));
			// Column 5 likewise gives both the raw direction code and a DirectionTypeEnum.
			i.setDirectionCode(cursor.getString(5));
			i.setDirectionType(DirectionTypeEnum.getDirectionTypeEnum(cursor.getString(5)));
 			// Column 7 (coor_y) goes before column 6 (coor_x). Insert stores longitude in coor_x
 			// and latitude in coor_y, so the latitude value comes first.
 			i.setCoor(ObjectHelper.Convert2GeoPoint(cursor.getString(7), cursor.getString(6)));
		} catch (Exception e) {

		}
		return i;

	}

	/**
	 * A null coordinate makes getCoor() throw, so the row is not written and false is returned.
	 */
	public boolean Insert(DevicePoiMDL data) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into DevicePoi (deviceid,roadoldid,name,devicetype,miles,direction,coor_x,coor_y) values (?,?,?,?,?,?,?,?)";
				mDb.execSQL(
						sql,
						new Object[] { data.getDeviceId(), data.getRoadOldId(),
								data.getName(), data.getDeviceTypeCode(),
								data.getMiles(), data.getDirectionCode(),
								data.getCoor().getLongitudeE6()/1e6,
								data.getCoor().getLatitudeE6()/1e6 });
			}

			return true;

		} catch (Exception e) {

			return false;
		}
	}

	/**
	 * Deletes all rows and inserts the new list in one transaction; if any item fails,
	 * endTransaction rolls back and the old rows stay.
	 */
	public boolean Insert(List<DevicePoiMDL> datas) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into DevicePoi (deviceid,roadoldid,name,devicetype,miles,direction,coor_x,coor_y) values (?,?,?,?,?,?,?,?)";
				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from  DevicePoi");
					for (DevicePoiMDL data : datas) {
						mDb.execSQL(sql, new Object[] { data.getDeviceId(),
										data.getRoadOldId(), data.getName(),
										data.getDeviceTypeCode(),
										data.getMiles(),
										data.getDirectionCode(),
										data.getCoor().getLongitudeE6()/1e6,
										data.getCoor().getLatitudeE6()/1e6 });
					}
					mDb.setTransactionSuccessful();
					return true;
				} catch (Exception e) {
					 Log.e("Insert(List<DevicePoiMDL> datas)", e.getMessage());
				} finally {
					mDb.endTransaction();
				}
				// Reached after the inner catch has logged and the rolled-back transaction has
				// ended.
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
