/*
 * Manages per-user road push subscriptions and registers the device on first launch. The read
 * calls getPushRoad and firstPush resolve URLs with GetMethodURLByFunCode. Adding or removing a
 * subscription uses GetMethodURLByFunCode_Write. Each method posts a fresh RequestParams and
 * returns the parsed JSON, or null after logging any exception.
 */
package com.belrero.gst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class PushWS extends WebServiceBase {

	/**
	 * Only userid is sent; the reply is the user's push settings as returned by c019.
	 */
	public JSONObject getPushRoad(String userid) {
		try {
			String url = this.GetMethodURLByFunCode("c019");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			JSONObject result = client.postToJson(url, params);
			return result;
		} catch (Exception e) {
			Log.e("获取个人推送设置异常",e.getMessage());
		}
		return null;
	}

	/**
	 * The roadid argument is sent under the field name roadoldid, the same key deletePushRoad
	 * uses, so one road identifier works for both calls.
	 */
	public JSONObject addPushRoad(String userid,String roadid) {
		try {
			String url = this.GetMethodURLByFunCode_Write("m015");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("roadoldid", roadid);
			JSONObject result = client.postToJson(url, params);
			return result;
		} catch (Exception e) {
			Log.e("增加个人高速推送异常",e.getMessage());
		}
		return null;
	}
	
	public JSONObject deletePushRoad(String userid,String roadoldid) {
		try {
			String url = this.GetMethodURLByFunCode_Write("m016");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("roadoldid", roadoldid);
			JSONObject result = client.postToJson(url, params);
			return result;
		} catch (Exception e) {
			Log.e("删除个人高速推送异常",e.getMessage());
		}
		return null;
	}
	/**
	 * All six device and app fields are posted as given; none are checked or defaulted here.
	 */
	public JSONObject firstPush(String appversion,String imei,String devicemodel,String deviceversion,String userid,String appname) {
		JSONObject json = null;
		try {
			String url = this.GetMethodURLByFunCode("c013");
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("appversion", appversion);
			params.put("imei", imei);
			params.put("devicemodel", devicemodel);
			params.put("deviceversion", deviceversion);
			params.put("userid", userid);
			params.put("appname", appname);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			// String.valueOf turns a null exception message into the text "null", and passing the
			// throwable also logs its stack trace.
			Log.e("首次启动设备注册异常", String.valueOf(ex.getMessage()), ex);
		}
		return json;
	}
}
