/*
 * Reads and writes rows of the Road table and maps each row to a RoadMDL. Every public method
 * holds GlobalData.threadDBLock, the same lock the other DAL classes here use, so their database
 * calls run one at a time. Failures never escape: callers get an empty list, null or false
 * instead.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.RoadMDL;
import com.belrero.gst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class RoadDAL {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context context;
	public RoadDAL(Context c)
	{
		this.context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		// The handle is fetched once here and reused by every method, writes included.
		mDb = mDbHelper.getReadableDatabase();
	}
	
	/**
	 * The query has no ORDER BY, so rows come back in no fixed order; any error, even mid-loop,
	 * drops the partial rows and returns an empty list, never null.
	 */
	public List<RoadMDL> Select()
	{
		List<RoadMDL> mdls=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				String sql="select roadno,areano,roadname,roadcode from Road  ";
				Cursor cur= mDb.rawQuery(sql, null);
				mdls=new LinkedList<RoadMDL>();
				while(cur.moveToNext()){
					RoadMDL item= convert(cur);	
					mdls.add(item);
				}
				cur.close();
			}
		}catch(Exception ex)
		{
			mdls=new LinkedList<RoadMDL>();
		}
		return mdls;		
	}
	
	public boolean delete()
	{
		boolean result=false;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				 String sql = "delete from  Road ";
				 mDb.execSQL(sql);
				 result=true;								
			}
		}catch(Exception ex)
		{
			
		}
		return result;		
	}
	
	/**
	 * Returns only the first row whose roadno equals id, or null when none matches or the query
	 * throws.
	 */
	public RoadMDL Select(int id)
	{
		RoadMDL item=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				String sql="select roadno,areano,roadname,roadcode from Road where roadno=? ";
				Cursor cur= mDb.rawQuery(sql, new String[]{id+""});					
				if(cur.moveToNext()){
					item= convert(cur);											
				}
				cur.close();
			}
		}catch(Exception ex)
		{
			item=null;
		}
		return item;		
	}
	
	/**
	 * Reads by position, so indices 0 to 3 must match the column order of both select statements.
	 * A throwing read skips that setter and the ones after it, but the partly filled item is still
	 * returned.
	 */
	private RoadMDL convert(Cursor cur)
	{
		RoadMDL item=new RoadMDL();
		try{
			item.setRoadNo(cur.getInt(0));
			item.setAreaNo(cur.getInt(1));
			item.setRoadName(cur.getString(2));
			item.setRoadCode(cur.getString(3));
		}catch(Exception ex)
		{
			
		}				
		return item;
	}
	
	public boolean Insert(RoadMDL item)
	{
		boolean result=true;
		try{
			synchronized(GlobalData.threadDBLock)
			{				
			 String sql = "insert into Road (roadno,areano,roadname,roadcode) values (?,?,?,?)";
			 mDb.execSQL(sql, new Object[] {item.getRoadNo(),item.getAreaNo(),item.getRoadName(),item.getRoadCode()});
			}
		}catch(Exception ex)
		{			
			result=false;
		}
		return result;		
	}
	
	/**
	 * Replaces the whole table: the delete and all inserts share one transaction. If any insert
	 * throws, the inner catch skips setTransactionSuccessful, endTransaction rolls back, the old
	 * rows stay and false is returned. An empty list clears the table and returns true.
	 */
	public boolean Insert(List<RoadMDL> items)
	{
		boolean result=false;
		try{
			synchronized(GlobalData.threadDBLock)
			{
			 String sql = "insert into Road (roadno,areano,roadname,roadcode) values (?,?,?,?)";
		
				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from  Road");
					for(RoadMDL item:items)
					{
						mDb.execSQL(sql, new Object[] {item.getRoadNo(),item.getAreaNo(),item.getRoadName(),item.getRoadCode()});
					}
					mDb.setTransactionSuccessful();
					result=true;
				} 
				catch (Exception e) {
				
				} 
				finally{
					mDb.endTransaction();
				}
	    	}
		}catch(Exception ex)
		{			
			result=false;
		}
		return result;		
	}
}
