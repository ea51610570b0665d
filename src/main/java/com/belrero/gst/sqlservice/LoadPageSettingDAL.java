/*
 * Keeps start-page settings in the loadpage_setting table, one row per _id holding an image blob,
 * name, text, minimum show time, in-time and a flag. Insert deletes any row with the same id
 * before inserting, so it acts as a replace. updateState moves the flag so that at most the given
 * id has _flag 1. All work runs under GlobalData.threadDBLock, and failures return null or false
 * instead of throwing.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.LoadPageSettingMDL;
import com.belrero.gst.util.DatabaseHelper;

/**
 * 启动页设置表操作 LoadPageSettingDAL.
 */
public class LoadPageSettingDAL {
	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	public LoadPageSettingDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}

	public LoadPageSettingMDL Select(String id) {
		try {
			synchronized (GlobalData.threadDBLock) {
				// "limit 0,1" returns at most the first matching row.
				String sql = "select _id,_name,_images,_text from loadpage_setting where _id=? " + " limit 0,1 ";
				Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(id) });
				LoadPageSettingMDL m= null;
				if (cursor.moveToFirst()) {
					m = new LoadPageSettingMDL();
					m.setId(cursor.getString(0));
					// The image is read as raw bytes from column 2, since the query selects
					// _images as the third column.
					m.setImageStreamString(cursor.getBlob(2));
					m.setName(cursor.getString(1));
					m.setText(cursor.getString(3));
				}

				cursor.close();
				return m;
			}
		} catch (Exception e) {
		}
		return null;
	}

	public boolean Insert(LoadPageSettingMDL data) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "insert into loadpage_setting (_id,_images,_minshowtime,_intime,_text,_flag,_name) values (?,?,?,?,?,?,?)";
				// Clearing the id first keeps one row per id when Insert is called again for the
				// same setting.
				mDb.execSQL("delete from loadpage_setting where _id=?", new Object[] { String.valueOf(data.getId()) });
				mDb.execSQL(
						sql,
						new Object[] { data.getId(),
								data.getImageStreamString(),
								data.getMinShowTime(), data.getInTime(),
								data.getText(),data.getFlag(),data.getName() });
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public LoadPageSettingMDL hasName(String name) {
		try {
			synchronized (GlobalData.threadDBLock) {
				// Only id, name and image are selected, so the returned object's text stays unset.
				String sql = "select _id,_name,_images from loadpage_setting where _name=? " + " limit 0,1 ";
				Cursor cursor = mDb.rawQuery(sql, new String[]{name});
				LoadPageSettingMDL m = null;
				if (cursor.moveToFirst()) {
					m = new LoadPageSettingMDL();
					m.setId(cursor.getString(0));
					m.setImageStreamString(cursor.getBlob(2));
					m.setName(cursor.getString(1));
				}

				cursor.close();
				return m;
			}
		} catch (Exception e) {
			return null;
		}
		
	}
	
	/**
	 * Changes only the image blob of the row with the given id; other columns are left as they
	 * are.
	 */
	public boolean Update(String strid,byte[] images) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "update loadpage_setting set _images=?"
								+ " where _id=?";

				mDb.execSQL(sql, new Object[] { images, String.valueOf(strid) });
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	 /**
	  * Clears _flag on every row, then sets it to 1 on the row with this id. An empty id leaves
	  * every row at 0. A null id throws in equals after the clear has run, and the exception is
	  * only logged.
	  */
	 public void updateState(String id) {
		try {
			synchronized (GlobalData.threadDBLock) {
				String sql = "update  loadpage_setting set _flag = 0"; 

				mDb.execSQL(sql);
				
				if(!id.equals("")){
					sql = "update  loadpage_setting set _flag = 1 where _id=?"; 
					mDb.execSQL(sql, new Object[] { id });
				}
			}
		} catch (Exception e) {
			Log.e("updateState", ""+e);
		}
	 }

	/**
	 * Returns true even when no row has this id, because execSQL reports no row count.
	 */
	public boolean Delete(String id) {
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "delete from  loadpage_setting where _id=?";
				mDb.execSQL(sql, new Object[] { String.valueOf(id) });
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
