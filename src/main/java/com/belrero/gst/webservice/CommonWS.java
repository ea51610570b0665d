/*
 * Holds two one-off fetches: an advert image lookup posted to a function-code URL with a fixed sn
 * value, and a user-profile GET built directly from host(). Both discard any exception from the
 * request without logging and return null.
 */
package com.belrero.gst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CommonWS extends WebServiceBase{
	//获取首页广告图
	public JSONObject GetADPhoto()
	{	
		JSONObject json=null;
		String url=this.GetMethodURLByFunCode("c030");
		try {
			RequestParams params = getBaseParams();
			params.put("sn", "belrero");
			SyncHttpClient client=new SyncHttpClient();
			json= client.postToJson(url, params);
		}catch (Exception e){
			
		}
		return json;
	}
	
	/**
	 * 获取sina微博用户信息
	 * @param source
	 * @param access_token
	 * @param uid
	 * @return
	 */
	public JSONObject GetSinaInfo(String source, String access_token, String uid)
	{
		JSONObject json=null;
		// Values are URL-encoded into the query string. This call
		// skips the function-code lookup and uses GET.
		String url="http://" + host() + "/2/users/show.json?source=" + encodeParam(source) + "&access_token=" + encodeParam(access_token) + "&uid=" + encodeParam(uid);		
		try {
			SyncHttpClient client=new SyncHttpClient();
			String resultStr = client.get(url);
			json=new JSONObject(resultStr);
		}catch (Exception e){

		}
		return json;
	}

	private static String encodeParam(String value)
	{
		// A null value comes back unchanged, so the concatenation in GetSinaInfo writes the text
		// null into the query for it.
		if (value == null) {
			return null;
		}
		try {
			// Form encoding turns a space into + and reserved characters into %XX escapes, for
			// example "a b&c" becomes a+b%26c. UTF-8 is a charset every Java platform must
			// support, so the raw-value fallback is not reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
