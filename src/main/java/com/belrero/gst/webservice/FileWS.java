/*
 * Fetches a version document with a GET and a named JSON data file with a POST, both through
 * function-code URLs.
 */
package com.belrero.gst.webservice;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class FileWS extends WebServiceBase{
	public JSONObject getFileVersion(){
		JSONObject json=null;
        String url=GetMethodURLByFunCode("c001");
        try {
            SyncHttpClient client=new SyncHttpClient();
            json=new JSONObject(client.get(url));
        } catch (Exception e) {
          
        }
        return json;
	}
	
	public  JSONObject GetJsonData(String filename)
	{
	        JSONObject json=null;
	        String url=GetMethodURLByFunCode("c002");
	        // There is no try here, so an exception from the lookup or the post reaches the caller
	        // instead of becoming null.
	        RequestParams param=new RequestParams("filename",filename);
	        json=new SyncHttpClient().postToJson(url, param);
	        return json;
	}
}
