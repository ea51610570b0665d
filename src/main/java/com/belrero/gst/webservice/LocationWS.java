/*
 * Posts to two fixed paths on host() instead of looking up function codes, and extends
 * BaseWebService rather than WebServiceBase. One call sends a coordinates string and the other an
 * appkey and deviceid pair. Each returns the parsed reply, or null when the request throws,
 * without logging.
 */
package com.belrero.gst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;
import com.belrero.webserverce.BaseWebService;

import org.json.JSONObject;

public class LocationWS extends BaseWebService {

	public JSONObject getMyHighwayLoc(String coordinates) {
		JSONObject json=null;
		String url= "http://" + host() + "/GSTAPIServer/index.php?/geoinfo/locate";
        try {
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("coordinates", coordinates);
            json=client.postToJson(url, param);
        } catch (Exception ex) {
        }
        return json;
	}
	public JSONObject getSockets(String appkey,String deviceid) {
		JSONObject json=null;
		String url="http://" + host() + "/UDogAPIServer/index.php?/device/getSockets";
        try {
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("appkey", appkey);
            param.put("deviceid", deviceid);
            json=client.postToJson(url, param);
        } catch (Exception ex) {
        }
        return json;
	}
}
