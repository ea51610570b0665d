/*
 * Converts data fetched in other shapes into the app's display types: camera records become CCTV
 * lists, raw event JSON becomes objects with renamed keys or NoticeMDL lists, and RoadOldMDL
 * entries are found by id. The methods share no state and can be called in any order. Only
 * getFavCCTV touches the local database, where it looks up each camera's device row to fill in its
 * name and position.
 */
package com.belrero.gst.util;

import android.content.Context;

import com.belrero.entity.CCTV;
import com.belrero.gst.model.CCTVNew;
import com.belrero.gst.model.CctvMDL;
import com.belrero.gst.model.DevicePoiMDL;
import com.belrero.gst.model.NoticeMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.DevicePoiDAL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTrasferUtil {
	/**
	 * Copies each CCTVNew into a new CCTV in input order, with coor_x as latitude and coor_y as
	 * longitude. Double.parseDouble throws on a missing or non-numeric coordinate, which aborts
	 * the whole conversion. Road name is left empty.
	 */
	public static List<CCTV> getCCTV(List<CCTVNew> datas){
		List<CCTV> dataCctvs=new ArrayList<CCTV>();
		for (CCTVNew data : datas) {
			CCTV cctv=new CCTV();
			cctv.setImageurl(data.getPicturefile());
			cctv.setImageurl2(data.getPicturefile2());
			cctv.setImageurl3(data.getPicturefile3());
			cctv.setPoiName(data.getName());
			cctv.setPoiId(data.getDeviceid());
			cctv.setRoadId(data.getRoadoldid());
			cctv.setRoadName("");
			cctv.setLat(Double.parseDouble(data.getCoor_x()));
			cctv.setLon(Double.parseDouble(data.getCoor_y()));
			cctv.setModified(data.getUpdatetime());
			dataCctvs.add(cctv);
		}
		return dataCctvs;
	}
	/**
	 * A new DevicePoiDAL is created for each element, so every camera costs one database lookup.
	 */
	public static List<CCTV> getFavCCTV(List<CctvMDL> datas,Context mContext){
		List<CCTV> dataCctvs=new ArrayList<CCTV>();
		for (CctvMDL data : datas) {
			CCTV cctv=new CCTV();
			// Looks up the device row by id; when none is found, only the id, time, first image and
			// favourite flag below are filled and the rest keep their defaults.
			DevicePoiMDL devicepoi = new DevicePoiDAL(mContext).Select(ObjectHelper.Convert2Int(data.getCctvid()));
			if(devicepoi!=null){
				cctv.setImageurl2("");
				cctv.setImageurl3("");
				cctv.setPoiName(devicepoi.getName() + "");
				cctv.setRoadId(devicepoi.getRoadOldId() + "");
				cctv.setRoadName(devicepoi.getName() + "");
				cctv.setLat(ObjectHelper.Convert2Double(devicepoi.getCoor_x()));
				cctv.setLon(ObjectHelper.Convert2Double(devicepoi.getCoor_y()));
			}
			cctv.setPoiId(data.getCctvid());
			cctv.setModified(data.getPicturetime());
			cctv.setImageurl(data.getPicturefile());
			// Any value other than exactly "0", null included, marks the camera as a favourite.
			cctv.setIsfav(!"0".equals(data.getIsfavorite()));
			dataCctvs.add(cctv);
		}
		return dataCctvs;
	}
	/**
	 * Copies twenty fields of each event into a new object, capitalising some keys (eventtype
	 * becomes Eventtype) and keeping others. JSONObject.get throws when a key is absent, so an
	 * event lacking any of them is logged and dropped, and the rest keep their order.
	 */
	public static JSONArray getNearEvent(JSONArray datas){
		JSONArray result = new JSONArray();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject jsontmp1 = new JSONObject();
			JSONObject jsontmp = (JSONObject) datas.opt(i);
			try {
				jsontmp1.put("remark", jsontmp.get("remark"));
				jsontmp1.put("occtime", jsontmp.get("occtime"));
				jsontmp1.put("Eventtype", jsontmp.get("eventtype"));
				jsontmp1.put("StartNodeName", jsontmp.get("startnodename"));
				jsontmp1.put("StartStake", jsontmp.get("startstake"));
				jsontmp1.put("EndNodeName", jsontmp.get("endnodename"));
				jsontmp1.put("EndStake", jsontmp.get("endstake"));
				jsontmp1.put("roadoldid", jsontmp.get("roadoldid"));
				jsontmp1.put("coor_x", jsontmp.get("coor_x"));
				jsontmp1.put("coor_y", jsontmp.get("coor_y"));
				jsontmp1.put("occplace", jsontmp.get("occplace"));
				jsontmp1.put("EventStatus", jsontmp.get("eventstatus"));
				jsontmp1.put("EventCauseName", jsontmp.get("eventcausename"));
				jsontmp1.put("miles", jsontmp.get("miles"));
				jsontmp1.put("eventid", jsontmp.get("eventid"));
				jsontmp1.put("createtime", jsontmp.get("createtime"));
				jsontmp1.put("seq", jsontmp.get("seq"));
				jsontmp1.put("shortname", jsontmp.get("shortname"));
				jsontmp1.put("trafficsplitcode",jsontmp.get("trafficsplitcode"));
				jsontmp1.put("intime", jsontmp.get("intime"));
				result.put(jsontmp1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Any failure, such as a missing key, ends the loop and returns the notices built so far, or
	 * an empty list if "data" is absent.
	 */
	public static List<NoticeMDL> getNoticeByEvent(JSONObject data){
		List<NoticeMDL> notices=new ArrayList<NoticeMDL>();
		try {
			JSONArray jsondatas = data.getJSONArray("data");
			for (int i = 0; i < jsondatas.length(); i++) {
				JSONObject jsontmp = (JSONObject) jsondatas.opt(i);
				NoticeMDL mdl=new NoticeMDL();
				mdl.setEventId(jsontmp.getString("eventid"));
				mdl.setEventTypeCode("");
				mdl.setOccTime(jsontmp.getString("occtime"));
				mdl.setRemark(jsontmp.getString("remark"));
				mdl.setRoadOldId(jsontmp.getString("roadoldid"));
				mdl.setShortName(jsontmp.getString("shortname"));
				notices.add(mdl);
			}
		} catch (Exception e) {
		}
		return notices;
	}
	/**
	 * Compares roadoldid with each id turned into text and returns the first match, e.g. "12"
	 * against ids [5, 12] gives 1. No match, a null list or a null roadoldid all give -1, the last
	 * two through the caught exception.
	 */
	public static int GetIndexByRoadOldId(String roadoldid,List<RoadOldMDL> roadold){
		int result = -1;
		try {
			for (int i = 0; i < roadold.size(); i++) {
				if (roadoldid.equals(roadold.get(i).getRoadOldId() + "")) {
					result = i;
					break;
				}
			}
		} catch (Exception ex) {
			result = -1;
		}
		return result;
	}
	public static RoadOldMDL GetRoadOldByID(int roadoldid,List<RoadOldMDL> roadOldList) {
		// Zero counts as no id, so null is returned without searching.
		if (roadOldList == null || roadoldid == 0) {
			return null;
		}
		for(RoadOldMDL old:roadOldList){
			if(old.getRoadOldId() == roadoldid){
				return old;
			}
		}
		return null;
	}
}
