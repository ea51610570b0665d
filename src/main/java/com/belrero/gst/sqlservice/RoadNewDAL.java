/*
 * Keeps the RoadNew table and maps its nine columns to RoadNewMDL. Each public method takes
 * GlobalData.threadDBLock and runs SQL on the handle opened in the constructor. Rows can be looked
 * up by roadnewid or by code. The list insert swaps the whole table contents inside one
 * transaction, and errors surface only as an empty list, null or false.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.RoadNewMDL;
import com.belrero.gst.util.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class RoadNewDAL {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context context;
	public RoadNewDAL(Context c)
	{
		this.context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}
	
	/**
	 * Any failure discards rows already read and yields an empty list rather than null.
	 */
	public List<RoadNewMDL> Select()
	{
		List<RoadNewMDL> mdls=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				String sql="select roadnewid,code,shortname,name,direction,remark,iconfile,passpoint,miles from RoadNew  ";
				Cursor cur= mDb.rawQuery(sql, null);
				mdls=new LinkedList<RoadNewMDL>();
				while(cur.moveToNext()){
					RoadNewMDL item= convert(cur);	
					mdls.add(item);
				}
				cur.close();
			}
		}catch(Exception ex)
		{
			mdls=new LinkedList<RoadNewMDL>();
		}
		return mdls;		
	}
	
	public boolean delete()
	{
		boolean result=false;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				 String sql = "delete from  RoadNew ";
				 mDb.execSQL(sql);
				 result=true;								
			}
		}catch(Exception ex)
		{
			
		}
		return result;		
	}
	
	/**
	 * id is bound as text, so 12 becomes "12". Only the first matching row is returned, or null
	 * when there is none or the query throws.
	 */
	public RoadNewMDL Select(int id)
	{
		RoadNewMDL item=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				String sql="select roadnewid,code,shortname,name,direction,remark,iconfile,passpoint,miles from RoadNew  where roadnewid=? ";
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
	 * Because of code+"", a null code is bound as the text "null" rather than as SQL NULL. If
	 * several rows share a code, the first one the cursor yields is returned.
	 */
	public RoadNewMDL Select(String code)
	{
		RoadNewMDL item=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				String sql="select roadnewid,code,shortname,name,direction,remark,iconfile,passpoint,miles from RoadNew  where code=? ";
				Cursor cur= mDb.rawQuery(sql, new String[]{code+""});					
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
	 * Indices 0 to 8 follow the select lists' order from roadnewid to miles; changing either side
	 * alone shifts every later field. A throwing read stops the remaining setters, but the item is
	 * still returned.
	 */
	private RoadNewMDL convert(Cursor cur)
	{
		RoadNewMDL item=new RoadNewMDL();
		try{
			item.setRoadNewId(cur.getInt(0));
			item.setCode(cur.getString(1));
			item.setShortName(cur.getString(2));
			item.setName(cur.getString(3));		
			item.setDirection(cur.getString(4));
			item.setRemark(cur.getString(5));
			item.setIcoFile(cur.getString(6));
			item.setPasspoint(cur.getString(7));
            item.setMiles(cur.getString(8));
		}catch(Exception ex)
		{
			
		}				
		return item;
	}
	
	/**
	 * result starts true and turns false only when the insert throws.
	 */
	public boolean Insert(RoadNewMDL item)
	{
		boolean result=true;
		try{
			synchronized(GlobalData.threadDBLock)
			{				
			 String sql = "insert into RoadNew (roadnewid,code,shortname,name,direction,remark,iconfile,passpoint,miles) values (?,?,?,?,?,?,?,?,?)";
			 mDb.execSQL(sql, new Object[] {item.getRoadNewId(),item.getCode(),item.getShortName(),item.getName(),item.getDirection(),item.getRemark(),item.getIcoFile(),item.getPasspoint(),item.getMiles()});
			}
		}catch(Exception ex)
		{			
			result=false;
		}
		return result;		
	}
	
	/**
	 * The delete and the inserts commit together or not at all. An exception lands in the inner
	 * catch, so setTransactionSuccessful is never reached and endTransaction rolls back, keeping
	 * the previous rows. A null list throws at the for loop after the delete and is rolled back
	 * the same way.
	 */
	public boolean Insert(List<RoadNewMDL> items)
	{
		boolean result=false;
		try{
			synchronized(GlobalData.threadDBLock)
			{
			 String sql = "insert into RoadNew (roadnewid,code,shortname,name,direction,remark,iconfile,passpoint,miles) values (?,?,?,?,?,?,?,?,?)";
		
				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from  RoadNew");
					for(RoadNewMDL item:items)
					{
						mDb.execSQL(sql, new Object[] {item.getRoadNewId(),item.getCode(),item.getShortName(),item.getName(),item.getDirection(),item.getRemark(),item.getIcoFile(),item.getPasspoint(),item.getMiles()});
					}
					mDb.setTransactionSuccessful();
					result=true;
				} 
				catch (Exception e) {
                    // The failure is logged before the finally block rolls back; result stays
                    // false.
                    Log.e("Insert(List<RoadNewMDL> datas)", e.getMessage());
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
