/*
 * Manages the RoadOld table, whose 17 columns include codes, names, miles, status, coordinates,
 * cctvnumber, seq, areano and two directions, mapped to RoadOldMDL. Most methods reassign mDb from
 * the helper inside GlobalData.threadDBLock, readable for queries and writable for delete and the
 * single insert. Queries return all rows sorted by miles or by areano, the rows for a
 * comma-separated id list, or one row by id. The list insert replaces the table in one
 * transaction.
 */
package com.belrero.gst.sqlservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.util.DatabaseHelper;
import com.belrero.gst.util.ObjectHelper;

import java.util.LinkedList;
import java.util.List;

public class RoadOldDAL {
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context context;
	public RoadOldDAL(Context c)
	{
		this.context = c;
		mDbHelper = DatabaseHelper.getInstance(c);
		mDb = mDbHelper.getReadableDatabase();
	}
	
	/**
	 * Sorted by miles; any error yields an empty list instead of null.
	 */
	public List<RoadOldMDL> Select()
	{
		List<RoadOldMDL> mdls=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				mDb = mDbHelper.getReadableDatabase();
				String sql="select roadoldid,roadoldcode,shortname,startend,miles,status,iconfile,newcode,remark,coor_x,coor_y,cctvnumber,seq,areano,direction1,direction2,picurl from RoadOld  order by miles ";
				Cursor cur= mDb.rawQuery(sql, null);
				mdls=new LinkedList<RoadOldMDL>();
				while(cur.moveToNext()){
					RoadOldMDL item= convert(cur);	
					mdls.add(item);
				}
				cur.close();
			}
		}catch(Exception ex)
		{
			mdls=new LinkedList<RoadOldMDL>();
		}
		return mdls;		
	}
	
	/**
	 * Same columns as Select(), ordered by areano instead of miles.
	 */
	public List<RoadOldMDL> SelectOrderByArea()
	{
		List<RoadOldMDL> mdls=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				mDb = mDbHelper.getReadableDatabase();
				String sql="select roadoldid,roadoldcode,shortname,startend,miles,status,iconfile,newcode,remark,coor_x,coor_y,cctvnumber,seq,areano,direction1,direction2,picurl from RoadOld  order by areano ";
				Cursor cur= mDb.rawQuery(sql, null);
				mdls=new LinkedList<RoadOldMDL>();
				while(cur.moveToNext()){
					RoadOldMDL item= convert(cur);	
					mdls.add(item);
				}
				cur.close();
			}
		}catch(Exception ex)
		{
			mdls=new LinkedList<RoadOldMDL>();
		}
		return mdls;		
	}
	
	/**
	 * Builds one placeholder per id so each value is bound, not pasted into the SQL. For example,
	 * "3, 7,9" splits to {"3"," 7","9"}, is trimmed to {"3","7","9"} and gives "in (?,?,?)". An
	 * empty string gives one "?" bound to "". A null ids throws inside the try and returns an
	 * empty list. The query sets no order.
	 */
	public List<RoadOldMDL> Select(String ids)
	{
		List<RoadOldMDL> mdls=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				mDb = mDbHelper.getReadableDatabase();
				// bind each comma-separated id as its own parameter
				String[] args=ids.split(",");
				StringBuilder marks=new StringBuilder();
				for(int n=0;n<args.length;n++){
					args[n]=args[n].trim();
					// The first mark has no leading comma, so n ids give n marks joined by n-1
					// commas.
					marks.append(n==0?"?":",?");
				}
				String sql="select roadoldid,roadoldcode,shortname,startend,miles,status,iconfile,newcode,remark,coor_x,coor_y,cctvnumber,seq,areano,direction1,direction2,picurl from RoadOld where roadoldid in ("+marks+") ";
				Cursor cur= mDb.rawQuery(sql, args);
				mdls=new LinkedList<RoadOldMDL>();
				while(cur.moveToNext()){
					RoadOldMDL item= convert(cur);	
					mdls.add(item);
				}
				cur.close();
			}
		}catch(Exception ex)
		{
			mdls=new LinkedList<RoadOldMDL>();
		}
		return mdls;		
	}
	
	public boolean delete()
	{
		boolean result=false;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				mDb = mDbHelper.getWritableDatabase();
				 String sql = "delete from  RoadOld ";
				 mDb.execSQL(sql);
				 result=true;								
			}
		}catch(Exception ex)
		{
			
		}
		return result;		
	}
	
	/**
	 * Returns the first row whose roadoldid equals id, or null if none matches or the query fails.
	 */
	public RoadOldMDL Select(int id)
	{
		RoadOldMDL item=null;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				mDb = mDbHelper.getReadableDatabase();
				String sql="select roadoldid,roadoldcode,shortname,startend,miles,status,iconfile,newcode,remark,coor_x,coor_y,cctvnumber,seq,areano,direction1,direction2,picurl from RoadOld where roadoldid=? ";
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
	 * Indices 0 to 16 must line up with the 17-column select lists. Columns 9 and 10 are read
	 * twice: passed together to ObjectHelper.Convert2GeoPoint for setCoor, and stored as raw
	 * strings, which Insert binds back. Miles arrives as a string and goes through
	 * ObjectHelper.Convert2Double. A throwing read skips all later setters.
	 */
	private RoadOldMDL convert(Cursor cur)
	{
		RoadOldMDL item=new RoadOldMDL();
		try{
			item.setRoadOldId(cur.getInt(0));
			item.setRoadOldCode(cur.getString(1));
			item.setShortName(cur.getString(2));
			item.setStartEnd(cur.getString(3));
			item.setMiles(ObjectHelper.Convert2Double(cur.getString(4)));
			item.setStatus(cur.getString(5));
			item.setIcoFile(cur.getString(6));
			item.setNewCode(cur.getString(7));
			item.setRemark(cur.getString(8));
			item.setCoor(ObjectHelper.Convert2GeoPoint(cur.getString(9),cur.getString(10)));
			item.setCoor_x(cur.getString(9));
			item.setCoor_y(cur.getString(10));
			item.setCCTVCount(cur.getInt(11));
			item.setSeq(cur.getInt(12));
			item.setAreano(cur.getInt(13));
			item.setDirection1(cur.getString(14));
			item.setDirection2(cur.getString(15));
			item.setPicurl(cur.getString(16));
		}catch(Exception ex)
		{
			
		}				
		return item;
	}
	
	/**
	 * Fetches the writable handle first; returns false only if something throws.
	 */
	public boolean Insert(RoadOldMDL item)
	{
		boolean result=true;
		try{
			synchronized(GlobalData.threadDBLock)
			{				
				mDb = mDbHelper.getWritableDatabase();
				String sql = "insert into RoadOld (roadoldid,roadoldcode,shortname,startend,miles,status,iconfile,newcode,remark,coor_x,coor_y,cctvnumber,seq,areano,direction1,direction2,picurl) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				mDb.execSQL(sql, new Object[] {item.getRoadOldId(),item.getRoadOldCode(),item.getShortName(),item.getStartEnd(),item.getMiles(),item.getStatus(),item.getIcoFile(),item.getNewCode(),item.getRemark(),item.getCoor_x(),item.getCoor_y(),item.getCCTVCount(),item.getSeq(),item.getAreano(),item.getDirection1(),item.getDirection2(),item.getPicurl()});
			}
		}catch(Exception ex)
		{			
			result=false;
		}
		return result;		
	}
	
	/**
	 * This method does not reassign mDb, so it runs on the handle left by the constructor or by
	 * the last method that set it. The delete and all inserts share one transaction, and any
	 * failure rolls back to the previous rows and returns false. An empty list leaves the table
	 * empty and returns true.
	 */
	public boolean Insert(List<RoadOldMDL> items)
	{
		boolean result=false;
		try{
			synchronized(GlobalData.threadDBLock)
			{
				String sql = "insert into RoadOld (roadoldid,roadoldcode,shortname,startend,miles,status,iconfile,newcode,remark,coor_x,coor_y,cctvnumber,seq,areano,direction1,direction2,picurl) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
				try {
					mDb.beginTransaction();
					mDb.execSQL("delete from RoadOld");
					for(RoadOldMDL item:items)
					{
						// Binding order must match the 17 columns named in sql, the same order
						// Insert(RoadOldMDL) uses.
						mDb.execSQL(sql, new Object[] {item.getRoadOldId(),item.getRoadOldCode(),item.getShortName(),item.getStartEnd(),item.getMiles(),item.getStatus(),item.getIcoFile(),item.getNewCode(),item.getRemark(),item.getCoor_x(),item.getCoor_y(),item.getCCTVCount(),item.getSeq(),item.getAreano(),item.getDirection1(),item.getDirection2(),item.getPicurl()});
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
