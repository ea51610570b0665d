/*
 * Wraps the team endpoints of the remote service, one method per endpoint, each returning the
 * server's reply as a JSONObject. Every method resolves a URL from a function code, fills a fresh
 * RequestParams with its arguments, posts it through a new SyncHttpClient and returns the parsed
 * reply. Lookups of teams and members go through GetMethodURLByFunCode with c codes, while
 * creating, deleting, joining, leaving and the position pulse go through
 * GetMethodURLByFunCode_Write with m codes. No state is kept between calls, so the methods can be
 * called in any order. Any exception inside a method is logged under its own tag and ends in a
 * null return.
 */
package com.belrero.gst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class CarTeamWS extends WebServiceBase {

	/* 获取所在车队 */
	public JSONObject getMyteam(String userid) {
		// Stays null unless postToJson returns, so null is the caller's only sign that resolving
		// the URL or posting failed.
		JSONObject json =null;
        try {
            // The URL lookup sits inside the try in every method of this class, so a failure to
            // resolve a code is logged and gives null rather than reaching the caller.
            String url= GetMethodURLByFunCode("c015");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("userid", userid);
            
            json=client.postToJson(url, param);
        } catch (Exception e) {
        	 // String.valueOf turns a missing exception message into the text null before it is
        	 // logged.
        	 Log.e("获取所在车队异常",String.valueOf(e.getMessage()));
           
        }
        return json;
	}
	
	/* 创建车队 */
	public JSONObject createCarteam(String userid,String teamname,String teampassword){
		JSONObject json =null;
        try {
            // Sends the team password as a plain form field next to userid and teamname, resolved
            // through the write lookup like every m code here.
            String url= GetMethodURLByFunCode_Write("m017");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("userid", userid);
            param.put("teamname", teamname);
            param.put("teampassword", teampassword);
            
            json=client.postToJson(url, param);
        } catch (Exception e) {
        	 Log.e("创建车队异常",e.getMessage());
           
        }
        return json;
	}
	
	/* 获取指定车队成员列表 */
	public JSONObject getTeammate(String teamid){
		JSONObject json =null;
        try {
            String url= GetMethodURLByFunCode("c016");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("teamid",teamid);
            
            json=client.postToJson(url, param);
        } catch (Exception e) {
        	 Log.e("获取车队成员列表异常",e.getMessage());
           
        }
        return json;
	}
	
	/* 查找车队信息 */
	public JSONObject searchCarteam(String teamname){
		JSONObject json =null;
        try {
        	String url= GetMethodURLByFunCode("c017");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("teamname",teamname);
            
            json=client.postToJson(url, param);
        } catch (Exception e) {
        	 Log.e("搜索车队异常",e.getMessage());
        }
        return json;
	}
	
	/* 删除车队 */
	public JSONObject deleteMyCarteam(String userid,String teamid){
		JSONObject json =null;
        try {
            // Needs both the caller's userid and the target teamid; the reply JSON is returned as
            // the server sent it.
            String url= GetMethodURLByFunCode_Write("m018");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("userid", userid);
            param.put("teamid",teamid);
            
            json=client.postToJson(url, param);
        } catch (Exception e) {
        	Log.e("删除车队异常",e.getMessage());
        }
        return json;
	}
	
	/* 申请加入车队 （申请加入车队无需车队密码）*/
	public JSONObject joinCarTeam(String userid,String teamid){
		JSONObject json =null;
        try {
            // Two-argument overload: joins with no password through m019. The three-argument
            // overload below sends teampassword through m020 instead. Java picks the overload by
            // argument count, so passing a null third argument still selects m020.
            String url= GetMethodURLByFunCode_Write("m019");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("userid", userid);
            param.put("teamid",teamid);
           
            json=client.postToJson(url, param);
        } catch (Exception e) {
        	Log.e("加入车队异常",e.getMessage());
        }
        return json;
	}
	/* 提供密码加入车队（密码加入车队） */
	public JSONObject joinCarTeam(String userid,String teamid,String pwd){
		JSONObject json =null;
        try {
            // Same userid and teamid fields as the overload above, plus the password under
            // teampassword.
            String url= GetMethodURLByFunCode_Write("m020");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("userid", userid);
            param.put("teamid",teamid);
            param.put("teampassword",pwd);
            
            json=client.postToJson(url, param);
        } catch (Exception e) {
        	Log.e("密码加入车队异常",e.getMessage());
        }
        return json;
	}
	
	/* 脱离车队 */
	public JSONObject awayCarteam(String userid,String teamid){
		JSONObject json =null;
        try {
            String url= GetMethodURLByFunCode_Write("m021");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("userid", userid);
            param.put("teamid",teamid);
           
            json=client.postToJson(url, param);
        } catch (Exception e) {
        	Log.e("脱离车队异常",e.getMessage());
        }
        return json;
	}
	
    /* 车队脉冲 */
	public JSONObject getCarteamLocation(String userid,String teamid,String coorx,String coory){
		JSONObject json =null;
        try {
            // Sends userid, teamid and the caller's coordinates as coor_x and coor_y through write
            // code m022. The coordinate strings are forwarded unchanged, so their format is fixed
            // by the caller.
            String url= GetMethodURLByFunCode_Write("m022");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("userid", userid);
            param.put("teamid",teamid);
            param.put("coor_x",coorx);
            param.put("coor_y",coory);
           
            json=client.postToJson(url, param);
        } catch (Exception e) {
        	Log.e("车队脉冲异常",e.getMessage());
        }
        return json;
	}
	
    /* 用户所在车队在线成员列表 */
	public  JSONObject GetOnLineTeam(String userid){
		JSONObject json =null;
        try {
            // Takes only userid; unlike getTeammate, no teamid is sent, so the team is not named
            // in the request.
            String url= GetMethodURLByFunCode("c021");
            SyncHttpClient client=new SyncHttpClient();
            RequestParams param= new RequestParams();
            param.put("userid", userid);
           
            json=client.postToJson(url, param);
        } catch (Exception e) {
        	Log.e("车队脉冲异常",e.getMessage());
        }
        return json;
	}
	
	
}
