package com.belrero.gst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * Card service: news and service outlets (codes c950-c957).
 */
public class YTCardWS extends WebServiceBase {

	/**
	 * 附近网点
	 */
	public JSONObject getNearSite(String lon, String lat) {
		String url = this.GetMethodURLByFunCode("c950");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("lon", lon);
			params.put("lat", lat);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * 新闻
	 */
	public JSONObject getNews(String index, String pagesize) {
		String url = this.GetMethodURLByFunCode("c951");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("index", index);
			params.put("pagesize", pagesize);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * 新闻详情
	 */
	public JSONObject getNewsDetailById(String id) {
		String url = this.GetMethodURLByFunCode("c952");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("id", id);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * 片区
	 */
	public JSONObject getUnittollArea() {
		String url = this.GetMethodURLByFunCode("c953");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * 城市
	 */
	public JSONObject getUnittollCity() {
		String url = this.GetMethodURLByFunCode("c954");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * 区域
	 */
	public JSONObject getUnittollRegion() {
		String url = this.GetMethodURLByFunCode("c955");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * 网点类型
	 */
	public JSONObject getUnittollSiteType() {
		String url = this.GetMethodURLByFunCode("c956");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * 查询网点
	 */
	public JSONObject querySite(String cityid, String regionid, String type, String keyword, String lon, String lat) {
		String url = this.GetMethodURLByFunCode("c957");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("cityid", cityid);
			params.put("regionid", regionid);
			params.put("type", type);
			params.put("keyword", keyword);
			params.put("lon", lon);
			params.put("lat", lat);
			json = client.postToJson(url, params);
		} catch (Exception e) {
		}
		return json;
	}
}
