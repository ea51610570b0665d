/*
 * Manages the app's local SQLite database "gst" at schema version 10 through one shared helper.
 * SQLiteOpenHelper calls onCreate when the database file is new, which builds all sixteen tables.
 * When an older stored version is found it calls onUpgrade, which applies each version step whose
 * threshold the old version meets. The CREATE statements are kept as constants so both paths build
 * the same table layouts.
 */
package com.belrero.gst.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "gst";
	public static final int DATABASE_VERSION = 10;
	private static Context mContext;
	private static DatabaseHelper instance = null;

	/**
	 * Synchronized so that concurrent first calls build only one helper. The helper keeps the
	 * context from the first call, and later calls only overwrite the static mContext.
	 */
	public synchronized static DatabaseHelper getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * Helpers built through this constructor are separate from the shared instance and may use
	 * their own name, factory or version.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context) {
		super(context, DatabaseHelper.DATABASE_NAME, null,
				DatabaseHelper.DATABASE_VERSION);
	}

	/**
	 * Square brackets quote identifiers in SQLite. Types such as NVARCHAR and NVARCHAR2 contain
	 * "CHAR", so SQLite gives those columns text affinity, and coordinates and miles stored this
	 * way must be parsed when read as numbers.
	 */
	private static final String LOADPAGE_SETTING_CREATE = "CREATE TABLE [loadpage_setting] ([_id] NVARCHAR NOT NULL PRIMARY KEY , [_images] BLOB,[_minshowtime] INTEGER,  [_flag] INTEGER, [_intime] NVARCHAR, [_text] NVARCHAR, [_name] NVARCHAR);";
	private static final String AppConfig_CREATE = "CREATE TABLE [AppConfig] ([KeyName] NVARCHAR2, [Value] NVARCHAR2);";
	private static final String Area_CREATE = "CREATE TABLE [Area] ([areano] INTEGER, [areaname] NVARCHAR2);";
	private static final String DevicePoi_CREATE = "CREATE TABLE [DevicePoi] ([deviceid] INTEGER, [roadoldid] INTEGER, [name] NVARCHAR2, [devicetype] NVARCHAR2, [miles] NVARCHAR2, [direction] NVARCHAR2, [coor_x] NVARCHAR2, [coor_y] NVARCHAR2);";
	private static final String Road_CREATE = "CREATE TABLE [Road] ([roadno] INTEGER,[areano] INTEGER, [roadname] NVARCHAR2, [roadcode] NVARCHAR2);";
	private static final String RoadNew_CREATE = "CREATE TABLE [RoadNew] ([roadnewid] INTEGER,[code] NVARCHAR2, [shortname] NVARCHAR2, [name] NVARCHAR2,[direction] NVARCHAR2, [remark] NVARCHAR2, [iconfile] NVARCHAR2, [passpoint] NVARCHAR2, [miles] NVARCHAR2);";
	private static final String RoadNewPoi_CREATE = "CREATE TABLE [RoadNewPoi] ([roadnewid] INTEGER, [poiid] INTEGER, [seq] INTEGER);";
	/**
	 * This layout already includes picurl, direction1 and direction2, which onUpgrade adds by
	 * ALTER to databases made before them.
	 */
	private static final String RoadOld_CREATE = "CREATE TABLE [RoadOld] ([roadoldid] INTEGER,[roadoldcode] NVARCHAR2, [shortname] NVARCHAR2, [startend] NVARCHAR2,[miles] NVARCHAR2, [status] NVARCHAR2, [iconfile] NVARCHAR2, [newcode] NVARCHAR2, [remark] NVARCHAR2, [coor_x] NVARCHAR2, [coor_y] NVARCHAR2, [cctvnumber] INTEGER, [seq] INTEGER,[areano] INTEGER,[direction1] NVARCHAR2,[direction2] NVARCHAR2,[picurl] NVARCHAR2);";
	private static final String SimpleMapRoadOld_CREATE = "CREATE TABLE [SimpleMapRoadOld] ([mapid] NVARCHAR2, [roadoldid] NVARCHAR2,[x] NVARCHAR2, [y] NVARCHAR2);";
	private static final String RoadPoi_CREATE = "CREATE TABLE [RoadPoi] ([poiid] INTEGER,[roadoldid] INTEGER, [name] NVARCHAR2, [stationcode] NVARCHAR2,[newstationno] NVARCHAR2, [nickname] NVARCHAR2, [miles] NVARCHAR2, [status] NVARCHAR2,[pointtype] NVARCHAR2, [remark] NVARCHAR2, [coor_x] NVARCHAR2, [coor_y] NVARCHAR2, [seq] INTEGER,[picx] NVARCHAR2,[picy] NVARCHAR2,[phone] NVARCHAR2,[address] NVARCHAR2,[exportlanes] INTEGER,[entralanes] INTEGER,[exportetclanes] INTEGER,[entraetclanes] INTEGER,[entranames] INTEGER,[exportnames] INTEGER,[externalroad] INTEGER,[services1] NVARCHAR2,[services2] NVARCHAR2,[services3] NVARCHAR2,[services4] NVARCHAR2);";
	private static final String Station_CREATE = "CREATE TABLE [Station] ([areano] INTEGER,[roadno] INTEGER,[stationno] INTEGER, [stationname] NVARCHAR2, [stationcode] NVARCHAR2,[itype] NVARCHAR2,[stationid] NVARCHAR2,[x] NVARCHAR2,[y] NVARCHAR2);";
	private static final String WeatherCity_CREATE = "CREATE TABLE [WeatherCity] ([id] INTEGER, [name] NVARCHAR2,[coor_x] NVARCHAR2, [coor_y] NVARCHAR2);";
	private static final String SimpleMapPub_CREATE = "CREATE TABLE [SimpleMapPub] ([id] NVARCHAR2,[mapid] NVARCHAR2, [pubcode] NVARCHAR2,[x] NVARCHAR2, [y] NVARCHAR2);";
	private static final String RescuePhone_CREATE = "CREATE TABLE [RescuePhone] ([name] NVARCHAR2,[phone] NVARCHAR2);";
	private static final String RoadRelate_CREATE ="CREATE TABLE [RoadRelate] ([inroadno] NVARCHAR2,[instationno] NVARCHAR2,[outroadno] NVARCHAR2,[outstationno] NVARCHAR2,[instationcode] NVARCHAR2,[outstationcode] NVARCHAR2,[showname] NVARCHAR2);";
	private static final String NaviFav_CREATE = "CREATE TABLE [NaviFav] ([id] NVARCHAR2,[name] NVARCHAR2,[type] NVARCHAR2,[coor_x] NVARCHAR2,[coor_y] NVARCHAR2,[seq] NVARCHAR2);";
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(LOADPAGE_SETTING_CREATE);
		db.execSQL(AppConfig_CREATE);
		db.execSQL(Area_CREATE);
		db.execSQL(DevicePoi_CREATE);
		db.execSQL(Road_CREATE);
		db.execSQL(RoadNew_CREATE);
		db.execSQL(RoadNewPoi_CREATE);
		db.execSQL(RoadOld_CREATE);
		db.execSQL(RoadPoi_CREATE);
		db.execSQL(Station_CREATE);
		db.execSQL(WeatherCity_CREATE);
		db.execSQL(SimpleMapPub_CREATE);
		db.execSQL(SimpleMapRoadOld_CREATE);
		db.execSQL(RescuePhone_CREATE);
		db.execSQL(RoadRelate_CREATE);
		db.execSQL(NaviFav_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion<=1){
			db.execSQL(AppConfig_CREATE);
		}
		if (oldVersion <= 2) {
			db.execSQL(Area_CREATE);
			db.execSQL(DevicePoi_CREATE);
			db.execSQL(Road_CREATE);
			db.execSQL(RoadNew_CREATE);
			db.execSQL(RoadNewPoi_CREATE);
			db.execSQL(RoadOld_CREATE);
			db.execSQL(SimpleMapRoadOld_CREATE);
			db.execSQL(RoadPoi_CREATE);
			db.execSQL(Station_CREATE);
			db.execSQL(WeatherCity_CREATE);
			db.execSQL(RoadRelate_CREATE);
		}
		if (oldVersion <= 3) {
			db.execSQL(SimpleMapPub_CREATE);
		}
		if(oldVersion<=7){
			// Statements in one try stop at the first failure, such as adding a column that
			// already exists, and the AppConfig update after it then does not run. The error is
			// swallowed so the remaining blocks still run.
			try{
				db.execSQL("alter Table [RoadOld] add picurl NVARCHAR2;");
				String sql = "update AppConfig set Value=? "
						+ " where KeyName =?";
				// Resets SQL_ROADOLDVER in AppConfig to "0" once the column is added. The UPDATE
				// changes nothing if that key has no row yet.
				db.execSQL(sql, new Object[] { "0", "SQL_ROADOLDVER" });
			}catch(Exception ex){
			}
		}
		
		if(oldVersion <= 9){
			try{
				// As with picurl, a failure on direction1 also skips direction2 and the AppConfig
				// update below.
				db.execSQL("alter Table [RoadOld] add direction1 NVARCHAR2;");
				db.execSQL("alter Table [RoadOld] add direction2 NVARCHAR2;");
				String sql = "update AppConfig set Value=? "
						+ " where KeyName =?";
				db.execSQL(sql, new Object[] { "0", "SQL_ROADOLDVER" });
			}catch(Exception ex){
			}
		}
		
		if (oldVersion <= 5) {
			try {
				// Caught so that an existing NaviFav table does not end the upgrade. This block
				// sits after the version 9 block despite its lower threshold, and it touches only
				// its own table.
				db.execSQL(NaviFav_CREATE);
			} catch (Exception ex) {
			}
		}
		
	}
	
}
