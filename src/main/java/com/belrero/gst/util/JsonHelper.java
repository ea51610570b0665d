/*
 * Reads fields out of org.json objects, turning absent keys and the literal text null into empty
 * strings or zero so callers get plain values. GetEvents walks the data array and builds one
 * EventMDL per element through GetString. The typed getters pass the same cleaned string to
 * ObjectHelper converters. GetJsonStatu and getStatusCode both read the status key, one as a
 * yes/no check and one as a message lookup.
 */
package com.belrero.gst.util;

import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.model.EventMDL;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	/**
	 * Only a status equal to ok, ignoring case, gives true; a missing key or a null object is
	 * caught and gives false.
	 */
	public static boolean GetJsonStatu(JSONObject tJSONObject) {
		boolean b = false;
		try {
			String s = tJSONObject.getString("status");
			if (s.equalsIgnoreCase("ok")) {
				b = true;
			}
		} catch (JSONException e) {
			b = false;
		} catch (NullPointerException e) {
			b = false;
		}
		return b;
	}

	public static List<EventMDL> GetEvents(JSONObject tJSONObject) {

		try {
			JSONArray array = tJSONObject.getJSONArray("data");
			List<EventMDL> events = new LinkedList<EventMDL>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.opt(i);

				EventMDL em = new EventMDL();
				// eventid and roadoldid use getString rather than GetString, so a missing one
				// throws; the outer catch then drops every event already built and returns an
				// empty list, as it also does when an element fails the cast above.
				em.setEventId(object.getString("eventid"));
				em.setRoadOldId(object.getString("roadoldid"));
				em.setShortName(GetString(object, "shortname"));
				em.setRemark(GetString(object, "remark"));
				em.setOccTime(GetString(object, "occtime"));
				em.setOverTime(GetString(object, "overtime"));

				em.setCreateTime(GetString(object, "createtime"));
				em.setMiles(GetString(object, "miles"));
				em.setOccPlace(GetString(object, "occplace"));
				em.setStartNodeName(GetString(object, "StartNodeName"));
				em.setStartStake(GetString(object, "StartStake"));
				em.setEndNodeName(GetString(object, "EndNodeName"));
				em.setEndStake(GetString(object, "EndStake"));
				em.setEventCauseName(GetString(object, "EventCauseName"));
				em.setEventTypeCode(GetString(object, "Eventtype"));

				em.setEventType(EventTypeEnum
						.getEventTypeEnum(GetString(object, "Eventtype")));

				em.setEventstatus(GetString(object, "EventStatus"));

				// The arguments go coor_y first, then coor_x.
				em.setCoor(ObjectHelper.Convert2GeoPoint(
						GetString(object, "coor_y"),
						GetString(object, "coor_x")));
				events.add(em);
			}
			return events;
		} catch (Exception e) {
			e.printStackTrace();
			return new LinkedList<EventMDL>();
		}

	}

	public static String getStatusCode(JSONObject tJSONObject) {
		String v = "";
		try {

			v = tJSONObject.getString("status");
			// An empty status returns early, so parseInt never sees it.
			if (v.equals("")) {
				return "";
			}
			try {
				switch (Integer.parseInt(v
						.replace("", ""))) {
				// Most listed codes, and any code not listed, map to an empty string; only 8 and 3
				// return fixed text.
				case 2:
					return "";
				case 4:
					return "";
				case 5:
					return "";
				case 6:
					return "";
				case 7:
					return "";
				case 9:
					return "";
				case 10:
					return "";
				case 11:
					return "";
				case 12:
					return "";
				case 13:
					return "";
				case 14:
					return "";
				case 15:
					return "";
				case 8:
					return "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
				case 3:
					return "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
				default:
					return "";
				}
			} catch (Exception e) {
				// non-numeric status is returned unchanged
				return v;
			}

		} catch (JSONException e) {

			// Reached only when status is absent, since the inner catch handles parse failures.
			return "json error";
		}
	}

	public static String GetJsonString(String val) {
		String reString = "";
		// The check ignores case, so Null or NULL also becomes empty; any other text is kept as
		// is.
		if (!val.toLowerCase().equals("null")) {
			reString = val;
		}
		return reString;
	}

	public static String GetString(JSONObject jsonOBJECT, String key) {
		String num = "";
		try {
			// A missing key leaves the empty default.
			num = GetJsonString(jsonOBJECT.getString(key));
		} catch (JSONException ex) {

		}
		return num;
	}

	public static long GetLong(JSONObject jsonOBJECT, String key) {
		long num = 0;
		try {
			// Only JSONException is caught, so a missing key keeps 0.
			num = ObjectHelper
					.Convert2Long(GetJsonString(jsonOBJECT.getString(key)));
		} catch (JSONException ex) {

		}
		return num;
	}

	public static Date GetDate(JSONObject jsonOBJECT, String key) {
		Date num;
		try {
			// Unlike the numeric getters, this catches every exception, so a missing key or any
			// conversion failure yields the current time instead of an error.
			num = ObjectHelper.Convert2Date(GetJsonString(jsonOBJECT
					.getString(key)));
		} catch (Exception e) {
			num = new Date();
		}

		return num;
	}

	public static Date GetDate(JSONObject jsonOBJECT, String key,
			String dateType) {
		Date num;
		try {
			// Same fallback to the current time, with dateType passed on to the converter.
			num = ObjectHelper.Convert2Date(
					GetJsonString(jsonOBJECT.getString(key)), dateType);
		} catch (Exception e) {
			num = new Date();
		}

		return num;
	}

	public static int GetInt(JSONObject jsonOBJECT, String key) {
		int num = 0;
		try {
			num = ObjectHelper
					.Convert2Int(GetJsonString(jsonOBJECT.getString(key)));
		} catch (JSONException ex) {

		}
		return num;
	}

	public static double GetDouble(JSONObject jsonOBJECT, String key) {
		double num = 0.0;
		try {
			num = ObjectHelper
					.Convert2Double(GetJsonString(jsonOBJECT.getString(key)));
		} catch (JSONException ex) {

		}
		return num;
	}

}
