/*
 * Finds model records in in-memory lists by id with linear scans and joins lists together. For
 * road-new ids, the link records give poi ids, and those are looked up in the road poi list.
 * Single lookups return the first match or null. List filters return a new list, which may be
 * empty.
 */
package com.belrero.gst.common;

import com.belrero.gst.model.DevicePoiMDL;
import com.belrero.gst.model.RoadNewPoiMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AllEntitiesOperater {

	public static RoadOldMDL GetRoadOldByID(int roadOldID,List<RoadOldMDL> lstRoadOld)
	{
		// A roadOldID of 0 counts as no road and returns null without scanning.
		if(lstRoadOld==null || roadOldID==0)return null;
		for(RoadOldMDL roadMDL : lstRoadOld)
		{ 
			if(roadMDL.getRoadOldId()==roadOldID)
				return roadMDL;
		}
		return null;
	}
	public static DevicePoiMDL GetDevicePoiById(String deviceID,List<DevicePoiMDL> lstDevicePoi)
	{
		for(DevicePoiMDL poiMDL:lstDevicePoi)
		{
			// The numeric device id is turned into a string so it can be compared with the
			// argument. For example, id 42 matches "42" but not "042".
			if(deviceID.equals(poiMDL.getDeviceId()+""))
			{
				return poiMDL;
			}
		}
		return null;
	}
	public static RoadPoiMDL GetRoadPoiById(int poiId,List<RoadPoiMDL> lstRoadPoi)
	{
		for(RoadPoiMDL poiMDL:lstRoadPoi)
		{
			if(poiMDL.getPoiId()==poiId)
			{
				return poiMDL;
			}
		}
		return null;
	}
	public static List<RoadPoiMDL> getPoiMDLByRoadNewId(int roadNewId, List<RoadNewPoiMDL> roadNewPoiMDLs, List<RoadPoiMDL> roadPoiMDLs) {
		List<RoadPoiMDL> items = new LinkedList<RoadPoiMDL>();
		try {
			// A matching link whose poi id is not in roadPoiMDLs adds nothing. Duplicate links add
			// the same poi twice. Any exception, such as one from a null list, ends the loop, and
			// the items gathered so far are returned.
			for (RoadNewPoiMDL roadNewPoiMDL : roadNewPoiMDLs) {
				if (roadNewPoiMDL.getRoadNewId()==roadNewId) {
					RoadPoiMDL itemPoi= GetRoadPoiById(roadNewPoiMDL.getPoiId(), roadPoiMDLs);
					if(itemPoi!=null)
					items.add(itemPoi);
				}
			}
		} catch (Exception e) {
		}
		return items;
	}
	public static List<RoadPoiMDL> getPoiMDLByRoadOldId(int roadOldId,	List<RoadPoiMDL> roadPoiMDLs) {
		List<RoadPoiMDL> items = new LinkedList<RoadPoiMDL>();
		try {
			// A null list throws inside the try, and the caught exception leaves the empty list as
			// the result.
			for (RoadPoiMDL roadPoiMDL : roadPoiMDLs) {
				if (roadPoiMDL.getRoadOldId()==roadOldId) {
					items.add(roadPoiMDL);
				}
			}
		} catch (Exception e) {
		}
		return items;
	}
	public static List<DevicePoiMDL> getDevicePoiMDLByRoadOldId(int roadOldId,List<DevicePoiMDL> devicePoiMDLs) {
		List<DevicePoiMDL> items = new LinkedList<DevicePoiMDL>();
		try {
			for (DevicePoiMDL devicePoiMDL : devicePoiMDLs) {
				if (devicePoiMDL.getRoadOldId()==roadOldId) {
					items.add(devicePoiMDL);
				}
			}
		} catch (Exception e) {
		}
		return items;
	}
	public static List<RoadPoiMDL> getRoadPoiMDLByPoiIds(List<String> lst,List<RoadPoiMDL> roadPoiMDLs) {
		List<RoadPoiMDL> items = new ArrayList<RoadPoiMDL>();
		try {
			// The result follows the order of lst. For each id only the first matching poi is
			// added because of the break, and ids with no match add nothing.
			for (String poiId : lst) {
				for (RoadPoiMDL roadPoiMDL : roadPoiMDLs) {
					if (poiId.equals(roadPoiMDL.getPoiId()+"")) {
						items.add(roadPoiMDL);
						break;
					}
				}
			}
		} catch (Exception e) {
			return items;
		}
		
		return items;
	}
}
