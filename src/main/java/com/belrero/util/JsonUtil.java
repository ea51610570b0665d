package com.belrero.util;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Null-safe reads of server replies. */
public class JsonUtil {

	/** true when "status" is "ok" (any case). */
	public static boolean GetJsonStatu(JSONObject json) {
		return json != null && "ok".equalsIgnoreCase(json.optString("status"));
	}

	/** "" for a null object, a missing key or "null". */
	public static String GetString(JSONObject json, String key) {
		String val = json == null ? "" : json.optString(key);
		return val.equalsIgnoreCase("null") ? "" : val;
	}

	public static String GetString(Map<String, String> map, String key) {
		String val = map == null ? null : map.get(key);
		return val == null || val.equalsIgnoreCase("null") ? "" : val;
	}

	/** null when missing or not an object. */
	public static JSONObject GetJsonObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	/** null when missing or not an array. */
	public static JSONArray GetArr(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}
}
