/*
 * Fetches the list of picture points as JSON by posting a fixed sn field to the c039 endpoint; any
 * exception is printed and null is returned.
 */
package com.belrero.gst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class SimplePicWS extends WebServiceBase {
	/**
	 * 获取图片点列表
	 */
	public JSONObject getPicTraffic(){
		String url = this.GetMethodURLByFunCode("c039");
		JSONObject json =null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("sn", "belrero");
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return json;
	}

}
