/*
 * Keeps locally stored road, area, station, POI, device, weather-city and map tables in step with
 * server versions. Each updateX method reads the version recorded under an SQL_*VER key in
 * AppConfigDAL. Only when the server version is strictly higher does it fetch the matching JSON
 * through FileWS and pass it to insertX. insertX parses the JSON into model lists with Gson type
 * tokens, writes them through that table's DAL, and only then records the new version. The insertX
 * methods are public, so JSON that has already been fetched can be stored directly.
 * updateSimpleMaps differs: it returns map download entries instead of storing rows.
 */
package com.belrero.gst.common;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.model.AreaMDL;
import com.belrero.gst.model.DevicePoiMDL;
import com.belrero.gst.model.RoadMDL;
import com.belrero.gst.model.RoadNewMDL;
import com.belrero.gst.model.RoadNewPoiMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.RoadRelateMDL;
import com.belrero.gst.model.SimpleMapRoadOldMDL;
import com.belrero.gst.model.SimpleMapsPubMDL;
import com.belrero.gst.model.StationMDL;
import com.belrero.gst.model.WeatherCityPoiMDL;
import com.belrero.gst.sqlservice.AppConfigDAL;
import com.belrero.gst.sqlservice.AreaDAL;
import com.belrero.gst.sqlservice.DevicePoiDAL;
import com.belrero.gst.sqlservice.RoadDAL;
import com.belrero.gst.sqlservice.RoadNewDAL;
import com.belrero.gst.sqlservice.RoadNewPoiDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.sqlservice.RoadRelateDAL;
import com.belrero.gst.sqlservice.SimpleMapPubDAL;
import com.belrero.gst.sqlservice.SimpleMapRoadOldDAL;
import com.belrero.gst.sqlservice.StationDAL;
import com.belrero.gst.sqlservice.WeatherCityDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.FileWS;
import com.belrero.util.JsonTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDataHelper {
	private Context mContext;
	/**
	 * The version store: each key is an SQL_*VER name and each value is a version number kept as a
	 * string.
	 */
	private AppConfigDAL dal;

	/**
	 * This context is shared by the version store and by the table DAL that each insert method
	 * creates.
	 */
	public UpdateDataHelper(Context context) {
		mContext = context;
		dal = new AppConfigDAL(context);
	}

	/**
	 * A strictly-newer check. The stored string is parsed with Convert2Float, so with "1.5"
	 * stored, a serverVer of 1.5 gives false and 1.6 gives true.
	 */
	public boolean isUpdate(float serverVer, String SQLName) {
		return serverVer > ObjectHelper.Convert2Float(dal.select(SQLName));
	}

	/**
	 * 是否更新数据 如果服务器版本大于或等于本地版本时更新数据
	 * @param serverVer
	 * @param SQLName
	 * @return
	 */
	public boolean isUpdates(float serverVer, String SQLName) {
		// Uses the same comparison but also accepts equality, so 1.5 against a stored "1.5"
		// returns true where isUpdate returns false.
		return serverVer >= ObjectHelper.Convert2Float(dal.select(SQLName));
	}

	/**
	 * The JSON is fetched inside this call; when the recorded version is equal or higher, nothing
	 * is fetched or written.
	 */
	public void updateRoadOld(float serverVer) {
		if (isUpdate(serverVer, "SQL_ROADOLDVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("roadold");
			insertRoadOld(serverVer, jsonObject);
		}
	}

	/**
	 * The version is written only after Insert reports success. A failed insert keeps the old
	 * version, so the next updateRoadOld call with the same serverVer fetches and inserts again.
	 */
	public void insertRoadOld(float serverVer, JSONObject jsonObject) {
		// The anonymous TypeToken subclass preserves the generic List<RoadOldMDL> type, so
		// JsonTransfer can build typed model objects instead of raw maps.
		List<RoadOldMDL> roadOldMDLs = JsonTransfer.fromJson(jsonObject, new TypeToken<List<RoadOldMDL>>() {}.getType());
		RoadOldDAL roadOldDAL = new RoadOldDAL(mContext);
		if (roadOldDAL.Insert(roadOldMDLs))
			dal.insert("SQL_ROADOLDVER",String.valueOf(serverVer));
	}

	public void updateSimpleMapRoadOld(float serverVer) {
		if(isUpdate(serverVer,"SQL_SIMPLEMAPROADOLDVER")){
			JSONObject jsonObject = new FileWS().GetJsonData("simplemaproadold");
			insertSimpleMapRoadOld(serverVer, jsonObject);
		}
	}

	public void insertSimpleMapRoadOld(float serverVer, JSONObject jsonObject) {
		List<SimpleMapRoadOldMDL> simpleMapRoadOldMDLs = JsonTransfer.fromJson(jsonObject,
				new TypeToken<List<SimpleMapRoadOldMDL>>() {
		}.getType());
		SimpleMapRoadOldDAL simpleMapRoadOldDAL = new SimpleMapRoadOldDAL(mContext);
		if (simpleMapRoadOldDAL.Insert(simpleMapRoadOldMDLs))
			dal.insert("SQL_SIMPLEMAPROADOLDVER",String.valueOf(serverVer));
	}

	public void updateArea(float serverVer) {
		// The key SQL_ATRAVER must be identical here and in insertArea; otherwise the checked
		// version and the recorded version refer to different entries.
		if (isUpdate(serverVer, "SQL_ATRAVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("area");
			insertArea(serverVer, jsonObject);
		}
	}

	public void insertArea(float serverVer, JSONObject jsonObject) {
		List<AreaMDL> datas = JsonTransfer.fromJson(jsonObject, new TypeToken<List<AreaMDL>>() {}.getType());
		AreaDAL mDal = new AreaDAL(mContext);
		if (mDal.Insert(datas))
			dal.insert("SQL_ATRAVER",String.valueOf(serverVer));
	}

	public void updateRoad(float serverVer) {
		if (isUpdate(serverVer, "SQL_ROADVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("road");
			insertRoad(serverVer, jsonObject);
		}
	}

	public void insertRoad(float serverVer, JSONObject jsonObject) {
		List<RoadMDL> datas = JsonTransfer.fromJson(jsonObject, new TypeToken<List<RoadMDL>>() {}.getType());
		RoadDAL mDal = new RoadDAL(mContext);
		// Same success-gated pattern: the version is recorded only after the rows are written, so
		// the table and its version stay consistent.
		if (mDal.Insert(datas))
			dal.insert("SQL_ROADVER", String.valueOf(serverVer));
	}

	public void updateStation(float serverVer) {
		if (isUpdate(serverVer, "SQL_STATIONVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("station");
			insertStation(serverVer, jsonObject);
		}
	}

	public void insertStation(float serverVer, JSONObject jsonObject) {
		List<StationMDL> datas = JsonTransfer.fromJson(jsonObject, new TypeToken<List<StationMDL>>() {}.getType());
		StationDAL mDal = new StationDAL(mContext);
		if (mDal.Insert(datas))
			dal.insert("SQL_STATIONVER", String.valueOf(serverVer));
	}

	public void updateRoadNew(float serverVer) {
		if (isUpdate(serverVer, "SQL_ROADNEWVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("roadnew");
			insertRoadNew(serverVer, jsonObject);
		}
	}

	public void insertRoadNew(float serverVer, JSONObject jsonObject) {
		List<RoadNewMDL> datas = JsonTransfer.fromJson(jsonObject, new TypeToken<List<RoadNewMDL>>() {}.getType());
		RoadNewDAL mDal = new RoadNewDAL(mContext);
		if (mDal.Insert(datas))
			dal.insert("SQL_ROADNEWVER", String.valueOf(serverVer));
	}

	public void updateRoadPoi(float serverVer) {
		if (isUpdate(serverVer, "SQL_ROADPOIVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("roadpoi");
			insertRoadPoi(serverVer, jsonObject);
		}
	}

	public void insertRoadPoi(float serverVer, JSONObject jsonObject) {
		List<RoadPoiMDL> datas = JsonTransfer.fromJson(jsonObject, new TypeToken<List<RoadPoiMDL>>() {}.getType());
		RoadPoiDAL mDal = new RoadPoiDAL(mContext);
		if (mDal.Insert(datas))
			dal.insert("SQL_ROADPOIVER", String.valueOf(serverVer));
	}

	public void updateRoadNewPoi(float serverVer) {
		if (isUpdate(serverVer, "SQL_ROADNEWPOIVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("roadnewpoi");
			insertRoadNewPoi(serverVer, jsonObject);
		}
	}

	public void insertRoadNewPoi(float serverVer, JSONObject jsonObject) {
		List<RoadNewPoiMDL> datas = JsonTransfer.fromJson(jsonObject, new TypeToken<List<RoadNewPoiMDL>>() {}.getType());
		RoadNewPoiDAL mDal = new RoadNewPoiDAL(mContext);
		if (mDal.Insert(datas))
			dal.insert("SQL_ROADNEWPOIVER", String.valueOf(serverVer));
	}

	public void updateDevicePoi(float serverVer) {
		if (isUpdate(serverVer, "SQL_DEVICEPOIVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("devicepoi");
			insertDevicePoi(serverVer, jsonObject);
		}
	}

	public void insertDevicePoi(float serverVer, JSONObject jsonObject) {
		List<DevicePoiMDL> datas = JsonTransfer.fromJson(jsonObject, new TypeToken<List<DevicePoiMDL>>() {}.getType());
		DevicePoiDAL mDal = new DevicePoiDAL(mContext);
		if (mDal.Insert(datas))
			dal.insert("SQL_DEVICEPOIVER", String.valueOf(serverVer));
	}

	public void updateWeatherCity(float serverVer) {
		if (isUpdate(serverVer, "SQL_WEATHERCITYVER")) {
			// The data is fetched under the name "weather", while its version is kept under
			// SQL_WEATHERCITYVER.
			JSONObject jsonObject = new FileWS().GetJsonData("weather");
			insertWeatherCity(serverVer, jsonObject);
		}
	}

	public void insertWeatherCity(float serverVer, JSONObject jsonObject) {
		List<WeatherCityPoiMDL> datas = JsonTransfer.fromJson(jsonObject, new TypeToken<List<WeatherCityPoiMDL>>() {}.getType());
		WeatherCityDAL mDal = new WeatherCityDAL(mContext);
		if (mDal.Insert(datas))
			dal.insert("SQL_WEATHERCITYVER",String.valueOf(serverVer));
	}

	public void updateSimpleMapPub(float serverVer) {
		if (isUpdate(serverVer, "SQL_SIMPLEMAPPUBVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("simplemappub");
			insertSimpleMapPub(serverVer, jsonObject);
		}
	}

	public void insertSimpleMapPub(float serverVer, JSONObject jsonObject) {
		List<SimpleMapsPubMDL> datas = JsonTransfer.fromJson(jsonObject,
				new TypeToken<List<SimpleMapsPubMDL>>() {
				}.getType());
		SimpleMapPubDAL mDal = new SimpleMapPubDAL(mContext);
		if (mDal.Insert(datas))
			dal.insert("SQL_SIMPLEMAPPUBVER",String.valueOf(serverVer));
	}

	public void updateRoadRelate(float serverVer) {
		if (isUpdate(serverVer, "SQL_ROADRELATEVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("roadrelate");
			insertRoadRelate(serverVer, jsonObject);
		}
	}

	public void insertRoadRelate(float serverVer, JSONObject jsonObject) {
		List<RoadRelateMDL> datas = JsonTransfer.fromJson(jsonObject, new TypeToken<List<RoadRelateMDL>>() {}.getType());
		// RoadRelateDAL is created fresh for each insert and shares the helper's context.
		RoadRelateDAL mDal = new RoadRelateDAL(mContext);
		if (mDal.Insert(datas))
			dal.insert("SQL_ROADRELATEVER", String.valueOf(serverVer));
	}

	/**
	 * 更新simpleAndroid区介版本
	 * @param serverVer
	 */
	public void updateSimpleAndroid(float serverVer) {
		// Stores the version unconditionally, with no comparison or download, so a lower value
		// overwrites a higher one.
		dal.insert("SQL_SIMPLEMAPANDROIDVER",String.valueOf(serverVer));
	}

	/**
	 * 更新simpleAndroidHTML版本
	 * @param serverVer
	 */
	public void updateSimpleAndroidHTML(float serverVer) {
		// Like updateSimpleAndroid, this overwrites the stored HTML version directly, with no
		// server check.
		dal.insert("SQL_SIMPLEMAPANDROIDHTMLVER",String.valueOf(serverVer));
	}

	/**
	 * 返回simplemaps的url和mapid
	 * @param serverVer
	 * @return
	 */
	public List<HashMap<String,String>> updateSimpleMaps(float serverVer) {
		// A null result means no update was due. An empty list means the update check passed but
		// the response status was not ok or its data array was empty.
		List<HashMap<String,String>> maps = null;
		// No version is written in this method, so the same maps are returned again on the next
		// call until something else records SQL_SIMPLEMAPSVER.
		if(isUpdate(serverVer,"SQL_SIMPLEMAPSVER")) {
			JSONObject jsonObject = new FileWS().GetJsonData("simplemaps");
			maps = new ArrayList<>();
			try {
				// The data array is read only when status equals "ok", ignoring case. Any other
				// status leaves the list empty and falls through to the final return.
				if(jsonObject.getString("status").equalsIgnoreCase("ok")) {
					JSONArray urlArray =  jsonObject.getJSONArray("data");
					// Each element must carry url, mapid and name. getString throws when one is
					// missing, which stops the loop, and the entries already added remain in maps.
					for(int i=0;i<urlArray.length();i++) {
						HashMap<String,String> map = new HashMap<>();
						map.put("url",urlArray.getJSONObject(i).getString("url"));
						map.put("mapid",urlArray.getJSONObject(i).getString("mapid"));
						map.put("name",urlArray.getJSONObject(i).getString("name"));
						maps.add(map);
					}
					return maps;
				}
			}catch (Exception e){
				// on a parse error the entries read so far are returned
			}
		}
		return maps;
	}

}
