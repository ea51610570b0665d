/*
 * Queries nearby-service data by position, road, keyword or item id. Each method starts from
 * getBaseParams(), adds its own fields, and posts them to the URL resolved for its function code.
 * The parsed JSON reply is returned. If anything in the try block throws, every exception is
 * caught and printed and the method returns null.
 */
package com.belrero.gst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class PoiSiteWS extends WebServiceBase {
	/**
	 * 获取"周边服务"列表
	 */
	public JSONObject getPoiSite(String latitude,String longitude,String roadoldid) {
		String url = this.GetMethodURLByFunCode("c940");
		JSONObject json =null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			// Starting from getBaseParams() rather than an empty RequestParams means whatever
			// fields the base class supplies go out with every request in this class.
			RequestParams params = getBaseParams();
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			params.put("roadoldid", roadoldid);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return json;
	}
	/**
	 * 根据路段获取服务列表
	 */
	public JSONObject getSiteByRoadOldid(String latitude,String longitude,String roadoldid) {
		String url = this.GetMethodURLByFunCode("c939");
		JSONObject json =null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			// The roadoldid argument is posted under the field name keyword, so this request
			// carries no roadoldid field, unlike getPoiSite.
			params.put("keyword", roadoldid);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return json;
	}
	
	/**
	 * 搜索"周边服务"
	 */
	public JSONObject getSiteByKeyword(String keyword) {
		String url = this.GetMethodURLByFunCode("c943");
		JSONObject json =null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("keyword", keyword);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return json;
	}
	/**
	 * 获取周边服务详细
	 */
	public JSONObject getPoiHTML(String newid) {
		// Only newid is added to the base params; the reply is returned as parsed JSON rather than
		// raw HTML text.
		String url = this.GetMethodURLByFunCode("c042");
		JSONObject json =null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = getBaseParams();
			params.put("newid", newid);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return json;
	}

}
