package com.belrero.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONObject;

/** Gson of a reply's "data" into the given type. */
public class JsonTransfer {

	/** null when the reply is null, has no "data" or does not fit the type. */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(JSONObject json, Type type) {
		try {
			return (T) new Gson().fromJson(json.get("data").toString(), type);
		} catch (Exception e) {
			return null;
		}
	}
}
