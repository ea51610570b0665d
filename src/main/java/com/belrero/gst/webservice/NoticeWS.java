/*
 * Wraps the notice and user-report endpoints: the latest notice, reports near a point or along a
 * road, report submission, and a single VMS lookup. Every method except getNotice posts a
 * RequestParams built from getBaseParams() through a new SyncHttpClient and returns the parsed
 * JSONObject. These methods log any exception they catch and return null. getNotice uses a GET
 * instead and catches only JSONException.
 */
package com.belrero.gst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeWS extends WebServiceBase{
	/**
	 * 获取实时信息
	 * @return
	 */
	public JSONObject getNotice(){
		JSONObject json=null;
        String url=GetMethodURLByFunCode("c012");
        
        // Only JSONException is caught below, so any other exception thrown by the GET propagates
        // to the caller instead of becoming null.
        SyncHttpClient client=new SyncHttpClient();
        try {
			json=new JSONObject(client.get(url));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	public JSONObject getNearBroadcast(String x,String y){
		JSONObject json=null;
        try {
        	// In the report methods the URL lookup is inside the try, so a failure to resolve the
        	// code is logged and gives null, unlike getVMS where the lookup comes first.
        	String url=GetMethodURLByFunCode("c038");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams params = getBaseParams();  
            params.put("x", x);
            params.put("y", y);
            json=client.postToJson(url, params);
        } catch (Exception e) {
        	Log.e("获取用户报料异常",e.getMessage());
        }
        return json;
	}
	public JSONObject getAllBroadcast(String coor_x,String coor_y,String pageid){
		JSONObject json=null;
        try {
        	String url=GetMethodURLByFunCode("c011");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams params = getBaseParams();  
            // Uses the coor_x, coor_y and pageid fields that EventWS.GetRoundEvent sends to the
            // same c011 code; here pageid is already a string and passes through unchanged.
            params.put("coor_x", coor_x);
            params.put("coor_y", coor_y);
            params.put("pageid", pageid);
            json=client.postToJson(url, params);
        } catch (Exception e) {
        	Log.e("获取全部用户报料异常",e.getMessage());
        }
        return json;
	}
	
	public JSONObject getBroadcastNumByLine(String roadoldid){
		JSONObject json=null;
        try {
        	// Posts the roadoldid field to c043, as EventWS.GetReportByRoadOldId does, but with
        	// the base params added.
        	String url=GetMethodURLByFunCode("c043");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams params = getBaseParams();  
            params.put("roadoldid", roadoldid);
            json=client.postToJson(url, params);
        } catch (Exception e) {
        	Log.e("获取高速路线的车友报料异常",e.getMessage());
        }
        return json;
	}
	
	public JSONObject getBroadcastByLine(String roadoldid,String pageid){
		JSONObject json=null;
        try {
        	// getBroadcastByLine and getBroadcastByRoadOldid send the same fields, roadoldid and
        	// pageid, and differ only in code, c042 versus c046.
        	String url=GetMethodURLByFunCode("c042");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams params = getBaseParams();  
            params.put("roadoldid", roadoldid);
            params.put("pageid", pageid);
            json=client.postToJson(url, params);
        } catch (Exception e) {
        	Log.e("获取高速路线的车友报料异常",e.getMessage());
        }
        return json;
	}
	public JSONObject getBroadcastByRoadOldid(String roadoldid,String pageid){
		JSONObject json=null;
        try {
        	String url=GetMethodURLByFunCode("c046");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams params = getBaseParams();  
            params.put("roadoldid", roadoldid);
            params.put("pageid", pageid);
            json=client.postToJson(url, params);
        } catch (Exception e) {
        	Log.e("获取高速路线的车友报料异常",e.getMessage());
        }
        return json;
	}
	public JSONObject sendReport(String userid,String longitude, String latitude,String occplace,
			String eventtype, String content,String direction,String roadoldid,
			String directionname,String startstationno, String endstationno, String file){
        JSONObject json=null;
        try {
        	// The only write call in this class; its twelve arguments map one to one onto
        	// lower-case form fields, with the attachment sent as the string file.
        	String url=GetMethodURLByFunCode_Write("m903");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams params = getBaseParams();  
            params.put("userid", userid);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            params.put("occplace", occplace);
            params.put("eventtype", eventtype);
            params.put("content", content);
            params.put("direction", direction);
            params.put("roadoldid", roadoldid);
            params.put("directionname", directionname);
            params.put("startstationno", startstationno);
            params.put("endstationno", endstationno);
            params.put("file", file);
            json=client.postToJson(url, params);
        } catch (Exception e) {
        	Log.e("发送用户报料异常",e.getMessage());
        }
        return json;
    }
	
	public JSONObject getVMS(String vmsid){
		JSONObject json=null;
        String url=GetMethodURLByFunCode("c018");
        try {
    		SyncHttpClient client=new SyncHttpClient();
    		RequestParams params=getBaseParams();
    		params.put("vmsid", vmsid);
    		json=client.postToJson(url, params);
		}catch (Exception ex){
			// The three-argument Log.e records the stack trace as well, where the other methods
			// log only the message. The URL lookup comes before the try, so a failure there
			// propagates.
			Log.e("NoticeWS", "获取VMS信息异常", ex);
			
		}
	    return json;
	}
}
