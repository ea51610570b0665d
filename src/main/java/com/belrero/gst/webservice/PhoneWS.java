/*
 * Fetches phone-number lists from the server as JSON, one method per function code. Each call
 * resolves its URL through the inherited GetMethodURLByFunCode, does a synchronous GET with a
 * fresh SyncHttpClient and parses the body.
 */
package com.belrero.gst.webservice;

import com.belrero.net.SyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneWS extends WebServiceBase {
	/**
	 * 获取更多电话
	 */
	public JSONObject getMorePhone(){
		String url = this.GetMethodURLByFunCode("c022");
		SyncHttpClient client = new SyncHttpClient();
		JSONObject json=null;
		try {
			// Only a JSONException from parsing is caught; it is printed and null is returned, so
			// callers must check for null.
			json = new JSONObject(client.get(url));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * 获取救援中心电话
	 */
	public JSONObject getRescuePhone(){
		String url = this.GetMethodURLByFunCode("c044");
		SyncHttpClient client = new SyncHttpClient();
		JSONObject json=null;
		try {
			json = new JSONObject(client.get(url));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 获取中心电话
	 */
	public JSONObject getCenterPhone(){
		String url = this.GetMethodURLByFunCode("c941");
		SyncHttpClient client = new SyncHttpClient();
		JSONObject json=null;
		try {
			json = new JSONObject(client.get(url));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
