/*
 * Wraps the account-related server calls: registration, login, password set, reset and change,
 * profile and avatar updates, binding, verification codes, feedback, complaints, favourite roads
 * and device updates. Most methods resolve a URL from a function code, using GetMethodURLByFunCode
 * for reads and GetMethodURLByFunCode_Write for writes. The three verification-code calls instead
 * build a path on host(). Each method fills a new RequestParams, posts it synchronously, and
 * returns the parsed JSON reply. Any exception yields null; some methods log it and others drop it
 * silently.
 */
package com.belrero.gst.webservice;

import android.util.Log;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

public class UserWS extends WebServiceBase {

	/**
	 * 注册用户
	 */
	public JSONObject register(String deviceid, String ucode, String password,
			String devicename, String version,String code) {
		// The six arguments are posted unchanged to the write URL for m908, including the plain
		// password and the code field.
		String url = this.GetMethodURLByFunCode_Write("m908");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("deviceid", deviceid);
			params.put("ucode", ucode);
			params.put("password", password);
			params.put("devicename", devicename);
			params.put("version", version);
			params.put("code", code);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			Log.e("UserWS", "注册用户错误", ex);
		}
		return json;
	}
	
	/**
	 * 忘记密码
	 */
	public JSONObject forgetPwd(String deviceid, String ucode,String password,String code) {
		// Takes the same fields as register minus devicename and version, posted to m907. The new
		// password travels in the same request as code.
		String url = this.GetMethodURLByFunCode_Write("m907");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("deviceid", deviceid);
			params.put("ucode", ucode);
			params.put("password", password);
			params.put("code", code);
			json = client.postToJson(url, params);
		} catch (Exception e) {
			Log.e("UserWS", "忘记密码错误", e);
		}
		return json;
	}

	/**
	 * 登录
	 */
	public JSONObject login(String ucode, String password) {
		// Login goes through the read-style URL even though it sends the password, unlike register
		// and the password methods, which use the _Write variant.
		String url = this.GetMethodURLByFunCode("c003");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("ucode", ucode);
			params.put("password", password);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			Log.e("UserWS", "登录错误", ex);
		}
		return json;
	}
	/**
	 * 绑定
	 */
	public JSONObject Binding(String userid,String username,String type,String code,String file,String deviceid,String devicename,String version){
		// Binding also uses the read-style URL. All eight arguments are posted as they are, with
		// file sent as a plain string field.
		String url = this.GetMethodURLByFunCode("c048");
		JSONObject json = null;
		try {
			SyncHttpClient client =new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("username", username);
			params.put("type", type);
			params.put("code", code);
			params.put("file", file);
			params.put("deviceid", deviceid);
			params.put("devicename", devicename);
			params.put("version", version);
			json = client.postToJson(url, params);
		} catch (Exception e) {
			Log.e("反馈意见出错", e.getMessage());
		}
		return json;
	}
	
	/**
	 * 修改用户资料
	 */
	public JSONObject modifyNick(String userid,String username,String phone,String mail,String code){
		// Sends username, phone, mail and code together with userid in one write request to m024,
		// so all of these fields go in a single call.
		String url = this.GetMethodURLByFunCode_Write("m024");
		JSONObject json = null;
		try {
			SyncHttpClient  client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("username", username);
			params.put("phone", phone);
			params.put("mail", mail);
			params.put("code", code);
			json = client.postToJson(url, params);
		} catch (Exception e) {
			Log.e("修改用户资料错误", e.getMessage());
		}
		return json;
	}
	/**
	 * 修改密码
	 */
	public JSONObject modifyPwd(String userid,String oldpwd,String newpwd){
		String url = this.GetMethodURLByFunCode_Write("m010");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			// The server keys are oldpsw and newpsw, not the Java parameter names oldpwd and
			// newpwd.
			params.put("oldpsw", oldpwd);
			params.put("newpsw", newpwd);
			json = client.postToJson(url, params);
		} catch (Exception e) {
			Log.e("修改密码错误", e.getMessage());
		}
		return json;
	}
	/**
	 *设置密码
	 */
	public JSONObject setPwd(String userid,String password,String code){
		// Unlike modifyPwd, no old password is sent; the code field goes with the new password
		// instead.
		String url = this.GetMethodURLByFunCode_Write("m912");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("password", password);
			params.put("code", code);
			json = client.postToJson(url, params);
		} catch (Exception e) {
			Log.e("设置密码错误", e.getMessage());
		}
		return json;
	}
	/**
	 * 修改头像
	 */
	public JSONObject ModifyPic(String file,String userid){
		String url =this.GetMethodURLByFunCode_Write("m035");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			// file is posted as an ordinary string parameter. Exceptions are discarded without
			// logging, so a failed update just returns null.
			params.put("file", file);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
		}
		return json;
	}
	

	/**
	 * 注销登录
	 */
	public JSONObject logout(String userid) {
		// Only userid is posted, to the write URL for m002.
		String url = this.GetMethodURLByFunCode_Write("m002");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			Log.e("注销登录错误", ex.getMessage());
		}
		return json;
	}

	//调新邮件验证码
	public JSONObject getCode(String deviceid, String ucode) {
		// The verification-code calls skip the function-code lookup and build an http URL directly
		// from host(). They therefore change only when host() changes.
		String url = "http://" + host() + "/gstdeliverycode/index.php?/sendmessagemail/GetMobileVerifyCode";
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("deviceid", deviceid);
			params.put("ucode", ucode);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			Log.e("发送验证码错误", ex.getMessage());
		}
		return json;
	}
	
	//投诉调新邮件验证码
	public JSONObject getComplaintCode(String deviceid, String ucode) {
		// The request is the same as in getCode, deviceid and ucode; only the path differs, naming
		// the complaint verification-code action.
		String url = "http://" + host() + "/gstdeliverycode/index.php?/sendmessagemail/GetComplaintVerifyCodeByMobile";
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("deviceid", deviceid);
			params.put("ucode", ucode);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			Log.e("发送验证码错误", ex.getMessage());
		}
		return json;
	}
	//调新邮件验证码
	public JSONObject getForgetPwdCode(String deviceid, String ucode) {
		// The same deviceid and ucode request once more, with the path for the password
		// verification code.
		String url = "http://" + host() + "/gstdeliverycode/index.php?/sendmessagemail/GetMobilePassWordVerifyCode";
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("deviceid", deviceid);
			params.put("ucode", ucode);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
			Log.e("发送验证码错误", ex.getMessage());
		}
		return json;
	}
	/**
	 * 检测邮箱或者手机是否注册
	 */
	public JSONObject checkRegister(String ucode){
		// Only ucode is posted, on the read-style URL for c934.
		String url = this.GetMethodURLByFunCode("c934");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("ucode", ucode);
			json = client.postToJson(url, params);
		} catch (Exception e) {
			Log.e("UserWS", "检测注册错误", e);
		}
		return json;
	}



	/**
	 * 反馈意见
	 */
	public JSONObject feedback(String userid, String advice) {
		// advice is the free-text body; it is posted with userid to m025 on the write URL.
		String url = this.GetMethodURLByFunCode_Write("m025");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("advice", advice);
			json = client.postToJson(url, params);
		} catch (Exception e) {
			Log.e("反馈意见出错", e.getMessage());
		}
		return json;
	}
	/**
	 * 投诉
	 */
	public JSONObject complaint(String worknum, String cardnum,
			String occtime, String occplace, String content, String name,
			String carnum, String phone, String email, String indentity,String code) {
		// All eleven arguments are posted under keys matching their parameter names, including
		// indentity spelled that way, which is the key the server receives.
		String url = this.GetMethodURLByFunCode_Write("m913");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("worknum", worknum);
			params.put("cardnum", cardnum);
			params.put("occtime", occtime);
			params.put("occplace", occplace);
			params.put("content", content);
			params.put("name", name);
			params.put("carnum", carnum);
			params.put("phone", phone);
			params.put("email", email);
			params.put("indentity", indentity);
			params.put("code", code);
			json = client.postToJson(url, params);
		} catch (Exception e) {
			Log.e("提交投诉出错", e.getMessage());
		}
		return json;
	}
	
	/**
	 * 个人信息
	 */
	public JSONObject getMessage(String userid){
		String url = this.GetMethodURLByFunCode("c938");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			// From here on, several methods catch exceptions without logging anything, so null is
			// their only sign of failure.
			json = client.postToJson(url, params);
		} catch (Exception ex) {
		}
		return json;
	}
	
	/**
	 * 获取收藏路段
	 */
	public JSONObject GetUserHighWayFav(String userid){
		// Reading favourite roads uses the read URL. Adding (m007) and deleting (m008) use the
		// write URL and identify the road by roadoldid.
		String url = GetMethodURLByFunCode("c010");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
		}
		return json;
	}

	/**
	 * 收藏路段
	 */
	public JSONObject addUserHighWayFav(String userid,String roadoldid){
		String url = GetMethodURLByFunCode_Write("m007");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("roadoldid", roadoldid);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
		}
		return json;
	}
	
	/**
	 * 删除路段收藏
	 */
	public JSONObject deleteUserHighWayFav(String userid,String roadoldid){
		String url = GetMethodURLByFunCode_Write("m008");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("roadoldid", roadoldid);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
		}
		return json;
	}
	/**
	 * type is sent exactly as given, under the same field name that Binding posts.
	 */
	public JSONObject unBang(String userid,String type){
		String url = this.GetMethodURLByFunCode_Write("m909");
		JSONObject json =null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			params.put("type",type);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
		}
		return json;
	}
	/**
	 * 检查VIP用户
	 */
	public JSONObject checkVipUser(String imei, String key) {
		String url = this.GetMethodURLByFunCode("c028");
		JSONObject result = null;
		try {
			RequestParams params = new RequestParams();
			// Concatenating with "" turns a null imei into the four-character string "null"
			// instead of passing null to params.put.
			params.put("imei", imei + "");
			params.put("certifykey", key);
			SyncHttpClient client = new SyncHttpClient();
			result = client.postToJson(url, params);
			// This method returns from inside the try and returns null straight from the catch;
			// the result matches the other methods' pattern of returning json, which stays null on
			// failure.
			return result;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 投诉后投诉列表
	 */
	public JSONObject GetMyReport(String userid){
		// Only userid is sent to c942 on the read URL; no other filter fields go with the request.
		String url = this.GetMethodURLByFunCode("c942");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userid", userid);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
		}
		return json;
	}
	/**
	 * 更新设备信息
	 */
	public JSONObject updateDevice(String deviceid,String userid,String devicename,String version){
		// Sends the same device fields as register (deviceid, devicename, version) plus userid to
		// the write URL for m905.
		String url =this.GetMethodURLByFunCode_Write("m905");
		JSONObject json = null;
		try {
			SyncHttpClient client = new SyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("deviceid", deviceid);
			params.put("userid", userid);
			params.put("devicename", devicename);
			params.put("version", version);
			json = client.postToJson(url, params);
		} catch (Exception ex) {
		}
		return json;
	}
}
