/*
 * Stores RoadNewPoi rows, each holding a roadnewid, a poiid and a seq value, with the same locked
 * select, insert and replace-all operations as the other DAL classes here. Rows become
 * RoadNewPoiMDL through convert, which reads by column position.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.RoadNewPoiMDL;
import com.belrero.gst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class RoadNewPoiDAL {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context context;
	public RoadNewPoiDAL(Context c)
	{
		this.context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}
	
	/**
	 * No ORDER BY, so the seq column does not order the result; an error gives an empty list.
	 */
	public List<RoadNewPoiMDL> Select()
	{
		List<RoadNewPoiMDL> mdls=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				String sql="select roadnewid,poiid,seq from RoadNewPoi  ";
				Cursor cur= mDb.rawQuery(sql, null);
				mdls=new LinkedList<RoadNewPoiMDL>();
				while(cur.moveToNext()){
					RoadNewPoiMDL item= convert(cur);	
					mdls.add(item);
				}
				cur.close();
			}
		}catch(Exception ex)
		{
			mdls=new LinkedList<RoadNewPoiMDL>();
		}
		return mdls;		
	}
	
	/**
	 * Runs outside any transaction; true only if execSQL completes.
	 */
	public boolean delete()
	{
		boolean result=false;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				 String sql = "delete from  RoadNewPoi ";
				 mDb.execSQL(sql);
				 result=true;								
			}
		}catch(Exception ex)
		{
			
		}
		return result;		
	}
	
	/**
	 * Filters on poiid. If that poi appears under several roadnewid values, only the first row the
	 * cursor yields is returned. Returns null on no match or on error.
	 */
	public RoadNewPoiMDL Select(int id)
	{
		RoadNewPoiMDL item=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				String sql="select roadnewid,poiid,seq from RoadNewPoi where poiid=? ";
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
	 * Positions 0, 1 and 2 are roadnewid, poiid and seq, matching both select lists.
	 */
	private RoadNewPoiMDL convert(Cursor cur)
	{
		RoadNewPoiMDL item=new RoadNewPoiMDL();
		try{
			item.setRoadNewId(cur.getInt(0));
			item.setPoiId(cur.getInt(1));
			item.setSeq(cur.getInt(2));
		}catch(Exception ex)
		{
			
		}				
		return item;
	}
	
	/**
	 * Returns false only when the insert throws.
	 */
	public boolean Insert(RoadNewPoiMDL item)
	{
		boolean result=true;
		try{
			synchronized(GlobalData.threadDBLock)
			{				
			 String sql = "insert into RoadNewPoi (roadnewid,poiid,seq) values (?,?,?)";
			 mDb.execSQL(sql, new Object[] {item.getRoadNewId(),item.getPoiId(),item.getSeq()});
			}
		}catch(Exception ex)
		{			
			result=false;
		}
		return result;		
	}
	
	/**
	 * Whole-table replacement in one transaction: if any insert throws, nothing commits and the
	 * old rows remain. An empty list commits an empty table and returns true.
	 */
	public boolean Insert(List<RoadNewPoiMDL> items)
	{
		boolean result=false;
		try{
			synchronized(GlobalData.threadDBLock)
			{
			 String sql = "insert into RoadNewPoi (roadnewid,poiid,seq) values (?,?,?)";
		
				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from  RoadNewPoi");
					for(RoadNewPoiMDL item:items)
					{
						mDb.execSQL(sql, new Object[] {item.getRoadNewId(),item.getPoiId(),item.getSeq()});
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
