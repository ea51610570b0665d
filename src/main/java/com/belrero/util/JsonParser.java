package com.belrero.util;

import org.json.JSONArray;
import org.json.JSONObject;

/** iFlytek dictation result: {"ws":[{"cw":[{"w":"..."}]}]} */
public class JsonParser {

	/** Joins the first candidate word of every slot; "" if the text is no such JSON. */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
		}
		return ret.toString();
	}
}
