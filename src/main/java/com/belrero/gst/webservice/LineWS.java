/*
 * Wraps road-line lookups: a user's lines, the stations of a line in one direction, events on a
 * line, nearby roads, and a raw POST to a URL the caller gives. The JSON methods resolve a
 * function-code URL before their try and return null without logging when the request throws.
 * GetRouteLine instead returns the response text, and logs and returns null on failure.
 */
package com.belrero.gst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class LineWS extends WebServiceBase {
	public JSONObject getLines(String userid){
    	JSONObject json=null;
        String url=GetMethodURLByFunCode("c005");
           
            try {
                SyncHttpClient client=new SyncHttpClient();
                RequestParams p = new RequestParams();
                p.put("userid",userid);
                json=client.postToJson(url, p);
    		}catch (Exception ex){
    			
    		}
        return json;
    }
	
	public JSONObject getStationByLines(int roadlineid,String direction){
    	JSONObject json=null;
        String url=GetMethodURLByFunCode("c008");
            try {
                SyncHttpClient client=new SyncHttpClient();
                RequestParams p = new RequestParams();
                // The int roadlineid becomes decimal text, for example 7 becomes "7", and
                // direction is sent under the field name directionid.
                p.put("roadlineid",roadlineid+"");
                p.put("directionid",direction);
                json=client.postToJson(url, p);
    		}catch (Exception ex){
    			
    		}
        return json;
    }
	
	public  JSONObject GetTrafficEventsByByLines(String roadlineid, String eventtype, String pageid)
    {
            JSONObject json=null;
            String url=GetMethodURLByFunCode("c007");
                
                try {
                	SyncHttpClient client=new SyncHttpClient();
                    RequestParams p = new RequestParams();
                    // Takes ready-made strings and passes them through unchanged; EventWS has an
                    // int-typed version that posts the same fields to c007.
                    p.put("roadlineid",roadlineid);
                    p.put("eventtype",eventtype);
                    p.put("pageid",pageid);
                    json=client.postToJson(url, p);
        		}catch (Exception ex){
        			
        		}
            return json;
    }
	/**
	 * 周边道路
	 * @param x经度
	 * @param y纬度
	 * @return
	 */
	public JSONObject getRoadNearby(String x, String y ) {
        JSONObject json=null;
        String url= GetMethodURLByFunCode("c033");
        try {
    		SyncHttpClient client=new SyncHttpClient();
    		RequestParams params=new RequestParams();
    		params.put("x", x);
    		params.put("y", y);
    		json=client.postToJson(url, params);
		}catch (Exception e){
			
		}
        return json;
    }
	
	public String GetRouteLine(String Url){
		// The URL is used exactly as given, with no function-code lookup and no params. The result
		// of post is appended to an empty string, and any exception replaces it with null, so null
		// marks a failure.
		String response="";
		try {
			SyncHttpClient client=new SyncHttpClient();
			response+=client.post(Url);
		} catch (Exception e) {
			Log.e("GetRouteLine",e.toString());
			response=null;
		}
		return response;
	}
}
