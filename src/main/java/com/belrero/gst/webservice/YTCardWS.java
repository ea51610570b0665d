/*
 * Calls the card service's read endpoints, one function code per method. Each method puts its
 * arguments into RequestParams and hands them to the shared post helper. post makes the request
 * through SyncHttpClient and returns null whenever anything throws, so callers see a missing
 * result rather than an exception.
 */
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
		RequestParams params = new RequestParams();
		params.put("lon", lon);
		params.put("lat", lat);
		return post("c950", params);
	}

	/**
	 * 新闻
	 */
	public JSONObject getNews(String index, String pagesize) {
		RequestParams params = new RequestParams();
		params.put("index", index);
		params.put("pagesize", pagesize);
		return post("c951", params);
	}

	/**
	 * 新闻详情
	 */
	public JSONObject getNewsDetailById(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		return post("c952", params);
	}

	/**
	 * 片区
	 */
	public JSONObject getUnittollArea() {
		// Like the other lookups below, this sends no parameters. Their results list the city,
		// region and type values that querySite filters on.
		return post("c953", new RequestParams());
	}

	/**
	 * 城市
	 */
	public JSONObject getUnittollCity() {
		return post("c954", new RequestParams());
	}

	/**
	 * 区域
	 */
	public JSONObject getUnittollRegion() {
		return post("c955", new RequestParams());
	}

	/**
	 * 网点类型
	 */
	public JSONObject getUnittollSiteType() {
		return post("c956", new RequestParams());
	}

	/**
	 * 查询网点
	 */
	public JSONObject querySite(String cityid, String regionid, String type, String keyword, String lon, String lat) {
		// All six filters are put on every call, whatever their values.
		RequestParams params = new RequestParams();
		params.put("cityid", cityid);
		params.put("regionid", regionid);
		params.put("type", type);
		params.put("keyword", keyword);
		params.put("lon", lon);
		params.put("lat", lat);
		return post("c957", params);
	}

	// 读接口; 出错时为 null
	private JSONObject post(String code, RequestParams params) {
		try {
			return new SyncHttpClient().postToJson(GetMethodURLByFunCode(code), params);
		} catch (Exception e) {
			return null;
		}
	}
}
