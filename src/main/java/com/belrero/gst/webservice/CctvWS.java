/*
 * Wraps the CCTV endpoints: nearby cameras, a user's favourites with add and delete, a picture URL
 * lookup and a list of broken cameras. Each method resolves its URL before the try, then builds
 * params, posts through a new SyncHttpClient and returns the parsed JSON. An exception from the
 * URL lookup therefore reaches the caller, while one from the request is printed and yields null.
 */
package com.belrero.gst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * CCTV lookups and favourites. Failures inside the try are printed as a stack trace and give
 * null.
 */
public class CctvWS extends WebServiceBase {
	/**
	 * 获取周边CCTV
	 * @param x经度
	 * @param y纬度
	 * @return
	 */
	public JSONObject getNearCCTV(String x, String y ) {
        JSONObject json=null;
        String url= GetMethodURLByFunCode("c037");
        try {
    		SyncHttpClient client=new SyncHttpClient();
    		// Only getNearCCTV starts from getBaseParams(), so the fields it supplies travel with
    		// x and y; every other method here starts from an empty RequestParams.
    		RequestParams params=getBaseParams();
    		params.put("x", x);
    		params.put("y", y);
    		json=client.postToJson(url, params);
		}catch (Exception ex){
			ex.printStackTrace();
			
		}
        return json;
    }
	
	public JSONObject getFavouriteCCTV(String userid){
    	JSONObject json=null;
        String url=GetMethodURLByFunCode("c009");
           
            try {
                SyncHttpClient client=new SyncHttpClient();
                RequestParams p = new RequestParams();
                p.put("userid",userid);
                json=client.postToJson(url, p);
    		}catch (Exception ex){
    			ex.printStackTrace();
    			
    		}
        return json;
    }
	
	public JSONObject addFavouriteCCTV(String userId, String cctvId)
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode_Write("m005");
	            
	            try {
	                SyncHttpClient client=new SyncHttpClient();
	                RequestParams p = new RequestParams();
	                // Concatenating with an empty string turns a null userId or cctvId into the
	                // text null rather than leaving the field out.
	                p.put("userid",""+userId);
	                p.put("cctvid",""+cctvId);
	                json=client.postToJson(url, p);
	    		}catch (Exception ex){
	    			ex.printStackTrace();
	    			
	    		}
	        return json;
	}
	
	public  JSONObject GetCCTVPictureURL(String cctvid, int userid)
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode("c006");
	            try {
	                SyncHttpClient client=new SyncHttpClient();
	                RequestParams p = new RequestParams();
	                // userid is an int here, so ""+userid gives its decimal text, for example 42
	                // becomes "42"; the other methods here take it as a String.
	                p.put("userid",""+userid);
	                p.put("cctvid",""+cctvid);
	                json=client.postToJson(url, p);
	    		}catch (Exception ex){
	    			ex.printStackTrace();
	    			
	    		}
	        return json;
	}
	/**
	 * 断开的CCTV
	 * @return
	 */
	public  JSONObject GetBreakCCTV()
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode("c027");
	            
	            try {
	                SyncHttpClient client=new SyncHttpClient();
	                RequestParams p = new RequestParams();
	                // The only field sent is a fixed sn value, the same one CommonWS and EventWS
	                // send to their parameterless endpoints.
	                p.put("sn",  "belrero");
	                json=client.postToJson(url, p);
	    		}catch (Exception ex){
	    			ex.printStackTrace();
	    			
	    		}
	        return json;
	}
	
	public JSONObject deleteFavouriteCCTV(String userId, String cctvId)
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode_Write("m006");
	            try {
	                SyncHttpClient client=new SyncHttpClient();
	                RequestParams p = new RequestParams();
	                // Pairs with addFavouriteCCTV: same userid and cctvid fields, write code m006
	                // instead of m005, and the values go in as given without the ""+ conversion.
	                p.put("userid",userId);
	                p.put("cctvid",cctvId);
	                json=client.postToJson(url, p);
	    		}catch (Exception ex){
	    			ex.printStackTrace();
	    			
	    		}
	        return json;
	}
}
