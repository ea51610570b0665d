/*
 * Requests toll rates between two stations and downloads reference lists of areas, roads and
 * stations. Every method builds a new RequestParams from scratch, without getBaseParams(), and
 * posts it with a synchronous SyncHttpClient to the URL for its function code, returning the
 * parsed JSON. Any exception is logged under a Chinese tag and turned into a null result, so
 * callers cannot tell a network failure from a parse failure.
 */
package com.belrero.gst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class PriceWS extends WebServiceBase {

	
	/**
	 * Rate lookup by station codes, with the same two fields as getPriceByStationCode but posted
	 * to function code c004 instead of c104.
	 */
	public JSONObject getPrice(String instationcode, String outstationcode) {
		try {
			String url = this.GetMethodURLByFunCode("c004");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("instationcode", instationcode);
			params.put("outstationcode", outstationcode);
			JSONObject result = client.postToJson(url, params);
			return result;
		} catch (Exception e) {
			Log.e("获取费率出错", e.getMessage());
		}
		return null;
	}
	/**
	 * 获取费率
	 */
	public JSONObject getPriceByPOIID(String instationid, String outstationid) {
		try {
			String url = this.GetMethodURLByFunCode("c034");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			// Here the stations are identified by ids (instationid/outstationid) rather than by
			// station codes.
			params.put("instationid", instationid);
			params.put("outstationid", outstationid);
			JSONObject result = client.postToJson(url, params);
			return result;
		} catch (Exception e) {
			Log.e("获取费率出错", e.getMessage());
		}
		return null;
	}
	/**
	 * 根据收费站获取费率
	 */
	public JSONObject getPriceByStationCode(String instationcode, String outstationcode) {
		try {
			String url = this.GetMethodURLByFunCode("c104");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("instationcode", instationcode);
			params.put("outstationcode", outstationcode);
			JSONObject result = client.postToJson(url, params);
			return result;
		} catch (Exception e) {
			Log.e("获取费率出错", e.getMessage());
		}
		return null;
	}
	/**
	 * Adds a path field alongside the two station codes and posts to c105; the path string is
	 * passed through unchanged.
	 */
	public JSONObject getMyPriceRoute(String instationcode, String outstationcode,String path) {
		try {
			String url = this.GetMethodURLByFunCode("c105");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("instationcode", instationcode);
			params.put("outstationcode", outstationcode);
			params.put("path", path);
			JSONObject result = client.postToJson(url, params);
			return result;
		} catch (Exception e) {
			Log.e("获取费率出错", e.getMessage());
		}
		return null;
	}
	/**
	 * getArea, getRoad and getStation all post to the same c002 endpoint and differ only in the
	 * filename field. Adding another list therefore means adding another filename value, not
	 * another function code.
	 */
	public JSONObject getArea() {
		try {
			String url = this.GetMethodURLByFunCode("c002");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("filename", "area");
			JSONObject result = client.postToJson(url, params);
			return result;
		} catch (Exception e) {
			Log.e("获取区域异常", e.getMessage());
		}
		return null;
	}
	public JSONObject getRoad() {
		try {
			String url = this.GetMethodURLByFunCode("c002");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("filename", "road");
			JSONObject result = client.postToJson(url, params);
			return result;
		} catch (Exception e) {
			Log.e("获取路段异常", e.getMessage());
		}
		return null;
	}
	public JSONObject getStation() {
		try {
			String url = this.GetMethodURLByFunCode("c002");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("filename", "station");
			JSONObject result = client.postToJson(url, params);
			return result;
		} catch (Exception e) {
			Log.e("获取收费站异常", e.getMessage());
		}
		return null;
	}
}
