/*
 * Reads and rewrites rows of the SimpleMapRoadOld table (mapid, roadoldid, x and y, all as text),
 * mapping each row to a SimpleMapRoadOldMDL through convert. Every public method holds
 * GlobalData.threadDBLock while it uses the database, and the other classes here lock that same
 * object. Failures never throw: they come back as an empty list, null or false.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.SimpleMapRoadOldMDL;
import com.belrero.gst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class SimpleMapRoadOldDAL {

	Context context;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;

	public SimpleMapRoadOldDAL(Context c) {
		context = c;
		mDbHelper = DatabaseHelper.getInstance(context);
		mDb = mDbHelper.getReadableDatabase();
	}

	public List<SimpleMapRoadOldMDL> Select() {
		List<SimpleMapRoadOldMDL> result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select mapid,roadoldid,x,y from SimpleMapRoadOld";
				Cursor cursor = mDb.rawQuery(sql, null);
				result = new LinkedList<SimpleMapRoadOldMDL>();
				while (cursor.moveToNext()) {
					SimpleMapRoadOldMDL i = convert(cursor);
					result.add(i);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// Any exception, even after some rows were read, discards the partial list, so an
			// error looks the same as an empty table.
			result = new LinkedList<SimpleMapRoadOldMDL>();
		}

		return result;
	}

	// ids is a comma-separated list; each entry is bound to the IN clause
	public List<SimpleMapRoadOldMDL> Select(String ids) {
		List<SimpleMapRoadOldMDL> result;
		try {
			synchronized (GlobalData.threadDBLock) {

				// An empty ids string still splits into one empty entry, giving "in (?)" bound to
				// "", while a null ids throws and yields an empty list.
				String[] parts = ids.split(",");
				String[] args = new String[parts.length];
				StringBuilder placeholders = new StringBuilder();
				for (int k = 0; k < parts.length; k++) {
					if (k > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
					// For ids " '12', 7" this builds placeholders "?,?" and args ["12", "7"].
					args[k] = unquote(parts[k].trim());
				}
				String sql = "select mapid,roadoldid,x,y from SimpleMapRoadOld where roadoldid in ("
						+ placeholders.toString() + ") ";
				Cursor cursor = mDb.rawQuery(sql, args);
				result = new LinkedList<SimpleMapRoadOldMDL>();
				while (cursor.moveToNext()) {
					SimpleMapRoadOldMDL i = convert(cursor);
					result.add(i);
				}
				cursor.close();
			}
		} catch (Exception e) {
			result = new LinkedList<SimpleMapRoadOldMDL>();
		}

		return result;
	}
	
	public boolean delete() {

		boolean result = false;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "delete from  SimpleMapRoadOld ";

				mDb.execSQL(sql);
				result = true;
			}
		} catch (Exception e) {

		}
		return result;
	}

	public SimpleMapRoadOldMDL Select(int id) {

		SimpleMapRoadOldMDL result;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "select mapid,roadoldid,x,y from SimpleMapRoadOld where roadoldid=? ";
				// When several rows share the roadoldid, only the first one is converted.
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

	/**
	 * Strips one matching pair of single or double quotes: "'a'" becomes a, but "'a\"" or a lone
	 * quote is returned unchanged.
	 */
	private static String unquote(String value) {
		if (value.length() >= 2
				&& ((value.startsWith("'") && value.endsWith("'")) || (value
						.startsWith("\"") && value.endsWith("\"")))) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * Indexes 0 to 3 follow the column order of the select statements; if a read throws, the
	 * partly filled model is still returned.
	 */
	private SimpleMapRoadOldMDL convert(Cursor cursor) {
		SimpleMapRoadOldMDL i = new SimpleMapRoadOldMDL();
		try {
			i.setMapid(cursor.getString(0));
			i.setRoadoldid(cursor.getString(1));
			i.setX(cursor.getString(2));
			i.setY(cursor.getString(3));
		} catch (Exception e) {
		}
		return i;
	}

	public boolean Insert(SimpleMapRoadOldMDL data) {

		boolean result = true;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "insert into SimpleMapRoadOld (mapid,roadoldid,x,y) values (?,?,?,?)";

				mDb.execSQL(sql,
						new Object[] { data.getMapid(),
								data.getRoadoldid(), data.getX()
										, data.getY() });

			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}
	
	
	public boolean Insert(List<SimpleMapRoadOldMDL>  datas) {

		boolean result ;
		try {
			synchronized (GlobalData.threadDBLock) {

				String sql = "insert into SimpleMapRoadOld (mapid,roadoldid,x,y) values (?,?,?,?)";

				// The delete and every insert share one transaction, and endTransaction in finally
				// commits only after setTransactionSuccessful. If one row fails, the delete rolls
				// back as well and the old rows stay. An empty list just clears the table and
				// returns true.
				mDb.beginTransaction();
				try {
					result = false;
					mDb.execSQL("delete from SimpleMapRoadOld");
					for(SimpleMapRoadOldMDL data :datas){						
						mDb.execSQL(sql,
								new Object[] { data.getMapid(),
										data.getRoadoldid(), data.getX()
												, data.getY() });						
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
