/*
 * Lazily caches reference tables (roads, areas, stations, pois, device pois, weather cities) read
 * through DAL classes, for the whole process. Each getter loads its list on first use and keeps
 * it. It reloads whenever the cached list is null or empty, so an empty table is queried again on
 * every call. Loading uses the static context most recently passed to getInstance(Context);
 * getInstance() without arguments creates the instance but never sets that context.
 */
package com.belrero.gst.common;

import android.content.Context;

import com.belrero.gst.model.AreaMDL;
import com.belrero.gst.model.DevicePoiMDL;
import com.belrero.gst.model.RoadMDL;
import com.belrero.gst.model.RoadNewMDL;
import com.belrero.gst.model.RoadNewPoiMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.StationMDL;
import com.belrero.gst.model.WeatherCityPoiMDL;
import com.belrero.gst.sqlservice.AreaDAL;
import com.belrero.gst.sqlservice.DevicePoiDAL;
import com.belrero.gst.sqlservice.RoadDAL;
import com.belrero.gst.sqlservice.RoadNewDAL;
import com.belrero.gst.sqlservice.RoadNewPoiDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.sqlservice.StationDAL;
import com.belrero.gst.sqlservice.WeatherCityDAL;

import java.util.List;

public class BaseData
{
	private List<RoadOldMDL> roadOlds;
	private List<RoadNewMDL> roadNews;
	private List<RoadMDL> roads;
	private List<AreaMDL> areas;
	private List<StationMDL> stations;
	private List<RoadPoiMDL> roadPois;
	private List<RoadNewPoiMDL> roadNewPois;
	private List<DevicePoiMDL> devicePois;
	private List<WeatherCityPoiMDL> weatherCitys;
	/**
	 * Both getInstance overloads share this one instance. Creation is synchronized so concurrent
	 * first calls still produce a single object.
	 */
	private static BaseData instance;
	/**
	 * Replaced whenever getInstance(Context) gets a context that is not equal to the current one.
	 * It stays null if only getInstance() has been called.
	 */
	private static Context mContext;

	public synchronized static BaseData getInstance()
	{
		if (instance == null)
		{
			instance = new BaseData();
		}
		return instance;
	}
	
	public synchronized static BaseData getInstance(Context c)
	{
		if (mContext==null || !mContext.equals(c)) {
			mContext=c;
		}
		if (instance == null)
		{
			instance = new BaseData();
		}
		return instance;
	}

	public List<RoadOldMDL> getRoadOlds()
	{
		// Example: if Select returns an empty list, the next call reads from storage again instead
		// of returning the cached empty list.
		if (roadOlds == null || roadOlds.size()<=0)
		{
			roadOlds=new RoadOldDAL(mContext).Select();
		}
		return roadOlds;
	}

	public List<RoadNewMDL> getRoadNews()
	{
		if (roadNews == null || roadNews.size()<=0)
		{
			roadNews=new RoadNewDAL(mContext).Select();
		}
		return roadNews;
	}

	public List<RoadMDL> getRoads()
	{
		if (roads == null || roads.size()<=0)
		{
			roads=new RoadDAL(mContext).Select();
		}
		return roads;
	}

	public List<AreaMDL> getAreas()
	{
		if (areas == null || areas.size()<=0)
		{
			areas=new AreaDAL(mContext).Select();
		}
		return areas;
	}

	public List<StationMDL> getStations()
	{
		if (stations == null || stations.size()<=0)
		{
			stations=new StationDAL(mContext).Select();
		}
		return stations;
	}
	public List<RoadPoiMDL> getRoadPois()
	{
		if (roadPois == null || roadPois.size()<=0)
		{
			roadPois=new RoadPoiDAL(mContext).Select();
		}
		return roadPois;
	}
	public List<RoadNewPoiMDL> getRoadNewPois()
	{
		if (roadNewPois == null || roadNewPois.size()<=0)
		{
			roadNewPois=new RoadNewPoiDAL(mContext).Select();
		}
		return roadNewPois;
	}
	public List<DevicePoiMDL> getDevicePois()
	{
		if (devicePois == null || devicePois.size()<=0)
		{
			devicePois=new DevicePoiDAL(mContext).Select();
		}
		return devicePois;
	}
	public List<WeatherCityPoiMDL> getWeatherCitys()
	{
		if (weatherCitys == null || weatherCitys.size()<=0)
		{
			weatherCitys=new WeatherCityDAL(mContext).Select();
		}
		return weatherCitys;
	}
	
}
