/*
 * Wraps the event endpoints: single events by id, nearby and per-road lists, user-submitted events
 * with image upload, and event counts. Every method except the handler-based GetEvent posts a
 * RequestParams through a new SyncHttpClient and returns the parsed JSONObject. An exception from
 * the request is swallowed without logging and gives null. The URL lookup sits before each try, so
 * a failure there reaches the caller. Function code c020 is reached three ways: GetEvent with a
 * handler, GetEvent returning JSON, and getEventById, which also sends the base params.
 * UploadRoundEvent and SendImages are the only write calls.
 */
package com.belrero.gst.webservice;

import com.belrero.net.AsyncHttpClient;
import com.belrero.net.AsyncHttpResponseHandler;
import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class EventWS extends WebServiceBase{
	/**
	 * 指定事件，异步方式
	 * @param eventid
	 */
	public  void GetEvent(String eventid, AsyncHttpResponseHandler responseHandler)
	{
	            // Returns nothing; the reply goes to responseHandler. An exception while building
	            // or starting the request is swallowed here, and this method reports nothing about
	            // it to the caller.
	            String url=GetMethodURLByFunCode("c020");
	            
	            try {
	            	AsyncHttpClient client=new AsyncHttpClient();
	                RequestParams p = new RequestParams();
	                p.put("eventid",eventid);
	                client.post(url, p, responseHandler);
	    		}catch (Exception e){
	    			
	    		}
	}
	/**
	 * 周边实时事件
	 * @param x经度
	 * @param y纬度
	 * @return
	 */
	public JSONObject getNearEvent(String x, String y ) {
        JSONObject json=null;
        String url= GetMethodURLByFunCode("c036");
        try {
    		SyncHttpClient client=new SyncHttpClient();
    		// Starts from getBaseParams(), as getEventById does; the other synchronous methods
    		// here build an empty RequestParams.
    		RequestParams params=getBaseParams();
    		params.put("x", x);
    		params.put("y", y);
    		json=client.postToJson(url, params);
		}catch (Exception e){
			
		}
        return json;
    }
	
	/**
	 * 高速公路事件
	 * @param roadlineid
	 * @param eventtype
	 * @param pageid
	 * @return
	 */
	public JSONObject GetTrafficEventsByByLines(int roadlineid, String eventtype, int pageid)
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode("c007");
	            
	            try {
	                RequestParams p = new RequestParams();
	                // The int arguments become decimal text, for example roadlineid 12 and pageid
	                // 1 are sent as "12" and "1", and a null eventtype is sent as the text null.
	                // LineWS has a String-typed method of the same name that posts the same fields
	                // to c007.
	                p.put("roadlineid",""+roadlineid);
	                p.put("eventtype",""+eventtype);
	                p.put("pageid",""+pageid);
	                json=new SyncHttpClient().postToJson(url, p);
	    		}catch (Exception e){
	    			
	    		}
	        return json;
	}
	
	/**
	 * 指定事件
	 * @param eventid
	 * @return
	 */
	public JSONObject GetEvent(String eventid)
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode("c020");
	            
	            try {
	                RequestParams p = new RequestParams();
	                p.put("eventid",eventid);
	                // Same endpoint and field as the handler-based GetEvent above, but this
	                // overload waits for the reply and returns it.
	                json=new SyncHttpClient().postToJson(url, p);
	    		}catch (Exception e){
	    			
	    		}
	        return json;
	}
	
	/**
	 * 所有车友报料（带设备信息)
	 * @return
	 */
	public JSONObject GetRoadOldEvent()
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode("c025");
	            
	            try {
	            	 RequestParams p = new RequestParams();
	            	 p.put("sn", "belrero");
	            	 SyncHttpClient client=new SyncHttpClient();
	                 json= client.postToJson(url, p);
	    		}catch (Exception ex){
	    			
	    		}
	        return json;
	}	
	/**
	  * 根据设备编号获取设备事件
	  * @param roadoldid
	  * @return
	  */
	public JSONObject GetReportByRoadOldId(String roadoldid)
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode("c043");
	            
	            try {
	            	 RequestParams p = new RequestParams();
	            	 p.put("roadoldid", roadoldid);
	            	 SyncHttpClient client=new SyncHttpClient();
	                 json= client.postToJson(url, p);
	    		}catch (Exception ex){
	    			
	    		}
	        return json;
	}
	/**
	 * 震动车友事件
	 * @param coor_x
	 * @param coor_y
	 * @param page
	 * @return
	 */
	public JSONObject GetRoundEvent(String coor_x, String coor_y, int page)
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode("c011");
	            try {
	                RequestParams p = new RequestParams();
	                // Sends the position as coor_x and coor_y and the page number as pageid, the
	                // same fields NoticeWS.getAllBroadcast posts to c011 along with the base
	                // params.
	                p.put("coor_x",""+coor_x);
	                p.put("coor_y",""+coor_y);
	                p.put("pageid",""+page);
	                json=new SyncHttpClient().postToJson(url, p);
	    		}catch (Exception e){
	    			
	    		}
	        return json;
	}
	
	/**
	 * 上传车友事件
	 * @param userid
	 * @param coor_x
	 * @param coor_y
	 * @param OccPlace
	 * @param EventType
	 * @param Remark
	 * @param direction
	 * @return
	 */
	public JSONObject UploadRoundEvent(int userid, String coor_x, String coor_y, String OccPlace, String EventType, String Remark, String direction)
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode_Write("m009");
	            try {
	                RequestParams p = new RequestParams();
	                // Each value goes through ""+, so the int userid becomes its decimal text and
	                // a null String argument becomes the text null. The mixed-case parameter names
	                // map to lower-case fields, for example OccPlace to occplace.
	                p.put("coor_x",""+coor_x);
	                p.put("coor_y",""+coor_y);
	                p.put("userid",""+userid);
	                p.put("occplace",""+OccPlace);
	                p.put("eventtype",""+EventType);
	                p.put("remark",""+Remark);
	                p.put("direction",""+direction);
	                json=new SyncHttpClient().postToJson(url, p);
	    		}catch (Exception e){
	    			
	    		}
	        return json;
	}
	
	public JSONObject SendImages(String eventid, String filetype, String filedata)
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode_Write("m011");
	            
	            try {
	            	 RequestParams p = new RequestParams();
	                 // The file content travels as one filedata form field next to filetype, so it
	                 // must already be text when passed in.
	                 p.put("eventid",""+eventid);
	                 p.put("filetype",filetype);
	            	 p.put("filedata",filedata);
	                 json=new SyncHttpClient().postToJson(url, p);
	    		}catch (Exception ex){
	    			
	    		}
	        return json;
	}
	
	public JSONObject EventCount()
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode("c035");
	            try {
	                RequestParams p = new RequestParams();
	                // EventCount and AreaEventCount differ only in function code, c035 versus
	                // c045; both send just the fixed sn value.
	                p.put("sn", "belrero");
	                json=new SyncHttpClient().postToJson(url, p);
	    		}catch (Exception e){
	    			
	    		}
	        return json;
	}
	
	public JSONObject AreaEventCount()
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode("c045");
	            try {
	                RequestParams p = new RequestParams();
	                p.put("sn", "belrero");
	                json=new SyncHttpClient().postToJson(url, p);
	    		}catch (Exception e){
	    			
	    		}
	        return json;
	}
	
	public JSONObject getEventById(String eventid)
	{
		JSONObject json=null;
        String url= GetMethodURLByFunCode("c020");
        try {
    		SyncHttpClient client=new SyncHttpClient();
    		// Posts to c020 like GetEvent(String), but with the base params added, so the two send
    		// different field sets for the same eventid.
    		RequestParams params=getBaseParams();
    		params.put("eventid", eventid);
    		json=client.postToJson(url, params);
		}catch (Exception e){
			
		}
        return json;
	}
}
