/*
 * Runs the profile screen for the logged-in user: it shows nickname, phone, email, avatar and the
 * QQ and Sina Weibo binding state, and lets the user edit these, bind or unbind the third-party
 * accounts, change the avatar and log out. onResume re-reads the user from the application through
 * loadData, so edits made in other screens show up on return. Binding goes from an SDK login, to a
 * callback posted to mHandler on the main thread, to a profile fetch, and then to BangTask. The
 * fields type, openid, access_token, num and qq_figue carry state between those steps. Avatar
 * changes come from camera or gallery intents; onActivityResult turns the image into a Base64 JPEG
 * and ModifyPicTask uploads it.
 */
package com.belrero.gst;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belrero.dialog.HalfScreenPopuWindow;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.AccessTokenKeeper;
import com.belrero.gst.util.ClipImage;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.LogoutAPI;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.CommonWS;
import com.belrero.gst.webservice.UserWS;
import com.belrero.gst.widget.ComfirmDialog;
import com.belrero.util.DensityHelper;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.BelreroImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManageActivity extends BaseActivity{
	/**
	 * Snapshot of the logged-in user, replaced on every loadData. Click handlers and tasks read it
	 * without null checks, relying on onResume having called loadData before any interaction.
	 */
	UserMDL user = null;
	
	/**
	 * Weibo token shared by SinaListener.onComplete, the SinaBang handler case and SinaLogout.
	 * SinaLogout overwrites it with the stored token.
	 */
	Oauth2AccessToken accessToken;
	UsersAPI mUsersAPI = null;
	LogOutRequestListener mLogoutRequestListener = new LogOutRequestListener();
	TextView tvNick,tvPhone,tvQQName,tvSinaName,tvChangeNick,tvChangePhone,tvEmail,tvChangeEmail;
	BelreroImageView imgIcon;
	ProgressBar pbQQ,pbSina;
	Button btnLogout,btnQQ,btnSina,btnPwdTips;
	LinearLayout llNick,llPhone,llChangePwd,llPwd,llEmail,llMyReport,llIcon;
	private Tencent mTencent;  
	private QQAuth mQQAuth;
	UserInfo mInfo;
	BangTask bangTask;
	/**
	 * Cross-step binding state. num is "id,token": openid and access token for QQ, uid and token
	 * for Sina. It is sent to UserWS.Binding as the account number. qq_figue is the QQ avatar URL
	 * that BangTask downloads.
	 */
	String type,num,openid,access_token,qq_figue;
	WeiboAuth mSinaWeibo;
	SsoHandler mSsoHandler;
	SharedPreferences preference,thirdPreference;
	private HalfScreenPopuWindow win;
	/**
	 * Request codes that onActivityResult checks for camera and gallery results. Any other code
	 * goes to the Tencent SDK, so a new request code must get its own branch before that else.
	 */
	private final static int CAMERA_WITH_DATA = 3023;
	private final static int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * File the camera app writes into. It is saved in onSaveInstanceState and restored in
	 * onCreate, so onActivityResult can still find it if the activity is recreated while the
	 * camera is in front.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Resolved once when the class loads, from the external storage root. doTakePhoto creates the
	 * directory on demand with mkdirs.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera");
	String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both checks are needed: a fresh launch passes a null bundle, and a saved bundle has the
		// key only while a capture was pending.
		if(savedInstanceState!=null && savedInstanceState.getString("currentPhotoFile")!=null){
			mCurrentPhotoFile = new File(savedInstanceState.getString("currentPhotoFile"));
		}
		setBaseContentLayout(R.layout.activity_userinfomanage);
		this.setTitle("个人中心");
		// init must run after the content layout is set, because it looks up every view by id.
		init();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path is stored only while a photo file exists. Otherwise the key is absent and
		// onCreate leaves the field null.
		if(mCurrentPhotoFile!=null){
			outState.putString("currentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from ChangeNickActivity, ChangePwdActivity or
		// the camera and gallery. The displayed values therefore follow the application's current
		// user object.
		loadData();
	}
	private void init(){
		tvNick = (TextView)findViewById(R.id.tvNick);
		tvPhone = (TextView)findViewById(R.id.tvPhone);
		tvQQName = (TextView)findViewById(R.id.tvQQName);
		tvSinaName = (TextView)findViewById(R.id.tvSinaName);
		tvEmail = (TextView)findViewById(R.id.tvEmail);
		tvChangeNick = (TextView)findViewById(R.id.tvChangeNick);
		tvChangePhone = (TextView)findViewById(R.id.tvChangePhone);
		tvChangeEmail = (TextView)findViewById(R.id.tvChangeEmail);
		imgIcon = (BelreroImageView)findViewById(R.id.imgIcon);
		imgIcon.setScaleEnable(false);
		imgIcon.setScaleEnabled(false);
		pbQQ = (ProgressBar)findViewById(R.id.pbQQ);
		pbSina = (ProgressBar)findViewById(R.id.pbSina);
		btnLogout = (Button)findViewById(R.id.btnLogout);
		btnQQ = (Button)findViewById(R.id.btnQQ);
		btnSina = (Button)findViewById(R.id.btnSina);
		btnPwdTips = (Button)findViewById(R.id.btnPwdTips);
		llNick = (LinearLayout)findViewById(R.id.llNick);
		llPhone = (LinearLayout)findViewById(R.id.llPhone);
		llChangePwd = (LinearLayout)findViewById(R.id.llChangePwd);
		llPwd = (LinearLayout)findViewById(R.id.llPwd);
		llEmail = (LinearLayout)findViewById(R.id.llEmail);
		llMyReport = (LinearLayout)findViewById(R.id.llMyReport);
		llIcon = (LinearLayout)findViewById(R.id.llIcon);
		
		// Both SDK objects use the same QQ app key. Tencent handles login, logout and activity
		// results; QQAuth holds the token and openid that setQQInfo uses for the profile request.
		this.mTencent=Tencent.createInstance(GlobalData.QQAPP_KEY,this.getApplicationContext());
		mQQAuth = QQAuth.createInstance(GlobalData.QQAPP_KEY, this.getApplicationContext());
		// The scope string lists the Weibo permissions requested when SinaBang authorizes through
		// the SsoHandler built next.
		mSinaWeibo=new WeiboAuth(this, GlobalData.SinaAPP_KEY, GlobalData.RedirectUrl, "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(UserInfoManageActivity.this, mSinaWeibo);
		
		// The order of these items matters: itemClickListener treats position 0 as the camera and
		// any other position as the gallery.
		List<String> items=new ArrayList<String>();
		items.add("拍照");
		items.add("从相册选择图片");
		win = new HalfScreenPopuWindow(this,itemClickListener,items);
		
		btnLogout.setOnClickListener(clickListener);
		btnQQ.setOnClickListener(clickListener);
		btnSina.setOnClickListener(clickListener);
		llNick.setOnClickListener(clickListener);
		llPhone.setOnClickListener(clickListener);
		llChangePwd.setOnClickListener(clickListener);
		llEmail.setOnClickListener(clickListener);
		btnPwdTips.setOnClickListener(clickListener);
		imgIcon.setOnClickListener(clickListener);
		llMyReport.setOnClickListener(clickListener);
		llIcon.setOnClickListener(clickListener);
	}
	/**
	 * One listener serves every clickable view on the screen and dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.btnLogout){
				showLogoutDialog();
			}else if(v.getId()==R.id.llNick){
				Bundle bundle = new Bundle();
				// The "type" extra tells ChangeNickActivity which field to edit: "1" for the
				// nickname, "2" for the phone and "3" for the email.
				bundle.putString("type", "1");
				openActivity(ChangeNickActivity.class, bundle);
			}else if(v.getId()==R.id.llPhone){
				// The phone row opens the editor only while no phone is bound. Once one is set,
				// loadData hides the change label and taps do nothing.
				if(TextUtils.isEmpty(user.getPhone())){
					Bundle bundle = new Bundle();
					bundle.putString("type", "2");
					openActivity(ChangeNickActivity.class, bundle);
				}
			}else if(v.getId()==R.id.llEmail){
				if(TextUtils.isEmpty(user.getMail())){
					Bundle bundle = new Bundle();
					bundle.putString("type", "3");
					openActivity(ChangeNickActivity.class, bundle);
				}
			}else if(v.getId()==R.id.btnQQ){
				// Bind or unbind is chosen from the button's current label. loadData, BangTask and
				// UnBangTask set that label, so its strings must stay identical in all of those
				// places.
				String text = (String)((Button)v).getText();
				if(text.equals("绑定")){
					QQBang();
				}else if(text.equals("解绑")){
					showUnBindDialog(UserMDL.UserType_QQ);
				}
			}else if(v.getId()==R.id.llChangePwd){
				// The change-password screen opens only while btnPwdTips is hidden. When loadData
				// shows that button (user.isSetPwd() is true), the button leads to SetPwdActivity
				// instead.
				if(btnPwdTips.getVisibility()==View.GONE){
					openActivity(ChangePwdActivity.class);					
				}
			}else if(v.getId()==R.id.llMyReport){
				openActivity(MyReportActivity.class);
			}else if(v.getId()==R.id.btnPwdTips){
				openActivity(SetPwdActivity.class);
			}else if(v.getId()==R.id.btnSina){
				String text = (String)((Button)v).getText();
				if(text.equals("绑定")){
					SinaBang();
				}else if(text.equals("解绑")){
					showUnBindDialog(UserMDL.UserType_SINA);
				}
			}else if(v.getId()==R.id.imgIcon){
				// The full-screen toggle needs a non-empty icon URL; otherwise the tap is ignored.
				if(user!=null && !TextUtils.isEmpty(user.getIcon())){
					imgIcon.toggleFillScreen(user.getIcon());
				}
			}else if(v.getId()==R.id.llIcon){
				win.showAtLocation(imgIcon, Gravity.CENTER, 0, 0);
			}
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position==0){
				// The camera path needs mounted external storage because the photo is written
				// under PHOTO_DIR. The gallery path has no such check.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					doTakePhoto();
				}
				else{
					showShortToast("没有SD卡");
				}
			}else{
				doPickPhotoFromGallery();
			}
		}
	};
	private void showLogoutDialog(){
		DialogHelper.showComfirmDialog(UserInfoManageActivity.this, "确定", "取消", "确定退出登录？", new ComfirmDialog.DialogOnclick(){
			@Override
			public void PerDialogclick(ComfirmDialog dialog) {
				dialog.dismiss();
				logout();
			}
		}, new ComfirmDialog.DialogOnclick(){
			@Override
			public void PerDialogclick(ComfirmDialog dialog) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * type is expected to be UserMDL.UserType_QQ or UserType_SINA. Any other value leaves the
	 * platform name empty in the prompt, but confirming still starts UnBangTask with that type.
	 */
	private void showUnBindDialog(final String type){
		String msg = "";
		if(type.equalsIgnoreCase(UserMDL.UserType_QQ)){
			msg = "QQ";
		}else if(type.equalsIgnoreCase(UserMDL.UserType_SINA)){
			msg = "新浪微博";
		}
		DialogHelper.showComfirmDialog(UserInfoManageActivity.this, "确定", "取消", "确定解绑"+msg+"？", new ComfirmDialog.DialogOnclick(){
			@Override
			public void PerDialogclick(ComfirmDialog dialog) {
				dialog.dismiss();
				// userid is the value cached by the latest loadData.
				new UnBangTask().execute(userid,type);
			}
		}, new ComfirmDialog.DialogOnclick(){
			@Override
			public void PerDialogclick(ComfirmDialog dialog) {
				dialog.dismiss();
			}
		});
	}
	private void SinaBang(){
		// The authorization result arrives in SinaListener.onComplete, which posts a message with
		// what set to SinaBang and the uid as obj to mHandler.
		mSsoHandler.authorize(new SinaListener(ThirdLoginActivity.SinaBang));
	}
	private void QQBang(){
		// Login starts only when Tencent has no valid session. With a valid session this tap does
		// nothing.
		if (!mTencent.isSessionValid()){
			// The result reaches QQUIListener because onActivityResult forwards unmatched request
			// codes to mTencent. The listener then posts what set to QQBang to mHandler.
			mTencent.login(this, "all", new QQUIListener(ThirdLoginActivity.QQBang));
		}
	}
	private void SinaInfo(String num){
		// Index 0 is the uid and index 1 is the token. For example, "4455667788,abc" gives uid
		// 4455667788 and token abc.
		String[] sinas=num.split("\\,");
		if(!"".equals(sinas[0])&&!"".equals(sinas[1])){
			// The parameter order is source, access token, uid, which matches how
			// SinaInfoTask.doInBackground reads params[0] to params[2].
			new SinaInfoTask().execute(new String[]{"YOUR_SINA_APP_KEY",sinas[1],sinas[0]});
		}else{
			// If either part is empty, binding stops here and the Sina button is shown again in
			// place of the progress bar.
			btnSina.setVisibility(View.VISIBLE);
			pbSina.setVisibility(View.GONE);
		}
	}
	private void setQQInfo(){
		pbQQ.setVisibility(View.VISIBLE);
		// Reads back the token that the QQBang handler case stored just before calling this.
		// expiresAt is the current time plus getExpiresTime() times 1000; a value of 100 gives now
		// plus 100000 ms, passed on as a decimal string.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		long expiresAt=System.currentTimeMillis()+accessToken.getExpiresTime()*1000;
		mQQAuth.setAccessToken(accessToken.getToken(), expiresAt+"");
		mQQAuth.setOpenId(this, openid);  
		if (mQQAuth!=null&&mQQAuth.isSessionValid()){
			// Only onComplete acts; errors and cancellation are ignored by this listener.
			IUiListener listener=new IUiListener(){
				@Override
				public void onError(UiError e) {
				}
				@Override
				public void onComplete(final Object response) {
					// The profile JSON is posted to the SetQQInfo case so that views are updated
					// on the main thread.
					Message msg=new Message();
					msg.obj=response;
					msg.what=ThirdLoginActivity.SetQQInfo;
					mHandler.sendMessage(msg);
				}
				@Override
				public void onCancel() {
				}
			};
			mInfo=new UserInfo(UserInfoManageActivity.this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}
	/**
	 * currAction is chosen by the caller and becomes the message's what code, so one listener
	 * class could feed different handler cases.
	 */
	class SinaListener implements WeiboAuthListener{
		int currAction = -1;
		public SinaListener(int action){
			currAction = action;
		}
		@Override
		public void onCancel() {
			showShortToast("取消操作");
		}
		@Override
		public void onComplete(Bundle values) {
			// Runs in the Weibo SDK callback. The field is set before the message is sent because
			// the handler's SinaBang case reads it.
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			String uid = values.getString("uid");
			Message msg = mHandler.obtainMessage();
			msg.obj = uid;
			msg.what = currAction;
			mHandler.sendMessage(msg);
		}
		@Override
		public void onWeiboException(WeiboException exception) {
			if(exception!=null){
				showShortToast(exception.getMessage());
			}
		}
	}
	/**
	 * Same pattern as SinaListener. The response object is the login JSON that the QQBang handler
	 * case reads.
	 */
	private class QQUIListener implements IUiListener{
		int currAction = -1;
		
		public QQUIListener(int action) {
			currAction = action;
		}
		@Override
		public void onCancel() {
			showShortToast("取消操作!");
		}
		@Override
		public void onComplete(Object response) {
			Message msg = mHandler.obtainMessage();
			msg.what = currAction;
			msg.obj = response;
			mHandler.sendMessage(msg);
		}
		@Override
		public void onError(UiError error) {
			if(error!=null){
				showShortToast(error.errorMessage);
			}
		}
		
	}
	private void loadData(){
		user = getCurrApplication().getUserLoginer(this);
		// userid is cached here for UnBangTask and BangTask, which are started later with it.
		userid = user.getUserid();
		if(!TextUtils.isEmpty(user.getUsername())){
			tvNick.setText(user.getUsername());
		}
		if(!TextUtils.isEmpty(user.getPhone())){
			tvPhone.setText(user.getPhone());
			tvChangePhone.setVisibility(View.GONE);
		}else{
			// With no phone, the empty value is still written and the change label reads as a bind
			// prompt, so the row's click opens the phone editor.
			tvPhone.setText(user.getPhone());
			tvChangePhone.setText("绑定");
		}
		tvEmail.setText(user.getMail());
		
		if(!TextUtils.isEmpty(user.getMail())){
			tvEmail.setText(user.getMail());
			tvChangeEmail.setVisibility(View.GONE);
		}
		else{
			tvEmail.setText(user.getMail());
			tvChangeEmail.setText("绑定");
		}
		// The password row appears only when the account has a phone or an email.
		if(TextUtils.isEmpty(user.getPhone()) && TextUtils.isEmpty(user.getMail())){
			llPwd.setVisibility(View.GONE);
		}else{
			llPwd.setVisibility(View.VISIBLE);
			if(user.isSetPwd()){
				btnPwdTips.setVisibility(View.VISIBLE);
			}
		}
		if(!TextUtils.isEmpty(user.getIcon())){
			imgIcon.setImageUrl(user.getIcon(), R.drawable.img_userinfo_icon);
		}
		// Unbinding is offered only while the account also has a phone or email, so a bound QQ
		// with neither shows no button at all. The Sina block below follows the same rule.
		if(!ObjectHelper.isEmpty(user.getQqnum())){
			if(TextUtils.isEmpty(user.getPhone()) && TextUtils.isEmpty(user.getMail())){
				btnQQ.setVisibility(View.GONE);
			}else{
				btnQQ.setText("解绑");
				btnQQ.setVisibility(View.VISIBLE);
			}
			// Shows the bound QQ name. UnBangTask later resets this label to the platform name.
			tvQQName.setText(user.getQqname());
		}else{
			btnQQ.setText("绑定");
			btnQQ.setVisibility(View.VISIBLE);
		}
		if(!ObjectHelper.isEmpty(user.getWeibonum())){
			if(TextUtils.isEmpty(user.getPhone()) && TextUtils.isEmpty(user.getMail())){
				btnSina.setVisibility(View.GONE);
			}else{
				btnSina.setText("解绑");
				btnSina.setVisibility(View.VISIBLE);
			}
			tvSinaName.setText(user.getWeiboname());
		}else{
			btnSina.setText("绑定");
			btnSina.setVisibility(View.VISIBLE);
		}
	}
	private void logout(){
		// A null type counts as the app's own account and logs out through the server. QQ and Sina
		// accounts clear local state and sign out through their SDK. Any other type does nothing.
		if(user.getType()==null || user.getType().equals(UserMDL.UserType_GST))
			new logoutTask().execute("");
		else{
			if(user.getType().equals(UserMDL.UserType_QQ)){
				QQLogout();
			}else if(user.getType().equals(UserMDL.UserType_SINA)){
				SinaLogout();
			}
		}
	}
	private void QQLogout(){
		try{
			// If clearAll or the SDK logout throws, the message is shown as a toast and finish is
			// skipped.
			clearAll();
			mTencent.logout(this);
			this.finish();
		}catch(Exception e){
			showShortToast(e.getMessage());
		}
	}
	private void clearAll(){
		// Wipes the whole third-party preferences file, then clears the user from this activity
		// and the application and marks the application as logged out.
		thirdPreference = getSharedPreferences(GlobalData.Third_FileName, Context.MODE_PRIVATE);
		Editor editor = thirdPreference.edit();
		editor.clear();
		editor.commit();
		setUserLoginer(null);
		getCurrApplication().setLogin(false);		
	}
	private void SinaLogout(){
		clearAll();
		// The Sina token is read before AccessTokenKeeper.clear removes it, because the revoke
		// call below needs it.
		accessToken = AccessTokenKeeper.readSinaAccessToken(this);
		AccessTokenKeeper.clear(this);
		if (accessToken != null && accessToken.isSessionValid()) {				
			LogoutAPI logout = new LogoutAPI(accessToken);
			// The revoke runs asynchronously while finish is called right away, so
			// LogOutRequestListener can fire after the activity has finished.
			logout.logout(mLogoutRequestListener);
		}
		this.finish();
	}
	/**
	 * Performs a blocking HTTP GET and decodes the body. It returns null on a malformed URL, an
	 * I/O error or undecodable data. It must run off the main thread, as it does inside
	 * BangTask.doInBackground.
	 */
	public static Bitmap getbitmap(String imageUri) {
		// 显示网络上的图片
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Fetches the Weibo profile in the background, then starts BangTask with the profile's "name"
	 * as the bound username.
	 */
	private class SinaInfoTask extends AsyncTask<String,String,JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbSina.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pbSina.setVisibility(View.GONE);
			// With a null result, binding stops silently after the progress bar is hidden.
			if(result!=null){
				String username = JsonUtil.GetString(result, "name");
				bangTask = new BangTask(UserMDL.UserType_SINA);
				// num is the outer field built in the SinaBang handler case, not a task field.
				bangTask.execute(userid,UserMDL.UserType_SINA,num,username);
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String source = params[0];
			String access_token = params[1];
			String uid = params[2];
			JSONObject result = new CommonWS().GetSinaInfo(source, access_token, uid);
			return result;
		}
	}
	/**
	 * Logs out the app's own account. The server reply is not checked, and local logout always
	 * happens in onPostExecute.
	 */
	class logoutTask extends AsyncTask<String,String,JSONObject>{
		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = user.getUserid();
			JSONObject result = new UserWS().logout(userid);
			return result;
		}

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("退出登录...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			closeIOSProgressDialog();
			// Local login state is cleared whatever the server returned, including a null result.
			setUserLoginer(null);
			getCurrApplication().setLogin(false);
			SharedPreferences preference = getSharedPreferences(GlobalData.FileName, MODE_PRIVATE);
			Editor editor = preference.edit();
			// The remembered email and password in the GlobalData.FileName preferences are
			// overwritten with null.
			editor.putString("email", null);
			editor.putString("password", null);
			editor.commit();
			DialogHelper.showTost(UserInfoManageActivity.this, "退出登录成功！");
			UserInfoManageActivity.this.finish();
			super.onPostExecute(result);
		}
	}
	/**
	 * Created with the activity on the main thread, so SDK callbacks pass through here before
	 * touching views. The what codes must match the action numbers given to SinaListener and
	 * QQUIListener (QQBang and SinaBang).
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The what codes below come from ThirdLoginActivity constants shared with the
			// listeners.
			case ThirdLoginActivity.QQBang:// qq登陆
				JSONObject qqLogin = (JSONObject)msg.obj;
				// Login counts as successful when "msg" equals the literal shown or "ret" is "0";
				// either match is enough. num is built as "openid,access_token" and the SetQQInfo
				// case reuses it.
				if(JsonUtil.GetString(qqLogin, "msg").equals("sucess") ||JsonUtil.GetString(qqLogin, "ret").equals("0")) {
					type = UserMDL.UserType_QQ;
					openid=JsonUtil.GetString(qqLogin, "openid");
					access_token=JsonUtil.GetString(qqLogin, "access_token");
					num = openid+","+access_token;
					// setQQInfo reads the token back from AccessTokenKeeper
					Oauth2AccessToken qqToken = new Oauth2AccessToken();
					qqToken.setExpiresIn(JsonUtil.GetString(qqLogin, "expires_in"));
					qqToken.setToken(access_token);
					AccessTokenKeeper.keepAccessToken(UserInfoManageActivity.this, qqToken);
					setQQInfo();
				}
				break;
			case ThirdLoginActivity.SetQQInfo:// qq绑定
				// Runs after setQQInfo's profile request and relies on num still holding the value
				// from the QQBang case. qq_figue must be set before BangTask starts, because its
				// background step downloads that URL.
				JSONObject qqProfile = (JSONObject)msg.obj;
				String nick=JsonUtil.GetString(qqProfile, "nickname");
				qq_figue = JsonUtil.GetString(qqProfile, "figureurl_qq_2");
				pbQQ.setVisibility(View.GONE);
				bangTask = new BangTask(UserMDL.UserType_QQ);
				bangTask.execute(userid,UserMDL.UserType_QQ,num,nick);
				break;
			case ThirdLoginActivity.SinaBang:// sina登陆
				// accessToken is the field filled in SinaListener.onComplete just before this
				// message was sent with the uid. For Sina, num holds "uid,token", e.g. "4455667788,abc".
				if (accessToken.isSessionValid()) {
					AccessTokenKeeper.keepAccessToken(UserInfoManageActivity.this, accessToken);
					type = UserMDL.UserType_SINA;
					openid = (String) msg.obj;
					access_token = accessToken.getToken();
					num = openid+","+access_token;
					SinaInfo(num);
				}
				break;
			// Uses "screen_name" from the Weibo profile as the nickname and the num built in the
			// SinaBang case.
			case ThirdLoginActivity.SinaInfo:// sina绑定
				JSONObject weiboProfile = (JSONObject)msg.obj;
				String snick=JsonUtil.GetString(weiboProfile, "screen_name");
				pbSina.setVisibility(View.GONE);
				bangTask = new BangTask(UserMDL.UserType_SINA);
				bangTask.execute(userid,UserMDL.UserType_SINA,num,snick);
				break;
			}
			
		}
	};
	/**
	 * typeBang picks which button and name label are updated on success. The parameters are
	 * userid, type, num and username, in that order.
	 */
	private class BangTask extends AsyncTask<String, String, JSONObject>{
		String num;
		String typeBang;
		public BangTask(String type){
			typeBang = type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// On a passing status, the whole response is parsed into a UserMDL. The current user's
			// password and login type are copied onto it before it replaces the application's
			// user.
			if(JsonUtil.GetJsonStatu(result)){
				try{
					String username = JsonUtil.GetString(result.getJSONObject("data"), "username");
					if(typeBang.equals(UserMDL.UserType_QQ)){
						UserMDL newUser = (UserMDL) JsonTransfer.fromJson(result, new TypeToken<UserMDL>(){}.getType());
						newUser.setPassword(user.getPassword());
						newUser.setType(user.getType());
						getCurrApplication().setUserLoginer(newUser);
						btnQQ.setText("解绑");
						tvQQName.setText(newUser.getQqname());
					}else if(typeBang.equals(UserMDL.UserType_SINA)){
						UserMDL newUser = (UserMDL) JsonTransfer.fromJson(result, new TypeToken<UserMDL>(){}.getType());
						newUser.setPassword(user.getPassword());
						newUser.setType(user.getType());
						getCurrApplication().setUserLoginer(newUser);
						btnSina.setText("解绑");
						tvSinaName.setText(newUser.getWeiboname());
					}
				}catch (Exception e) {
				}
				// Parse or view errors above are swallowed, so this toast still shows whenever the
				// status check passed.
				showShortToast("绑定成功");
			}else{
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = params[0];
			String type = params[1];
			num = params[2];
			String username = params[3];
			String deviceid = getCurrApplication().imei;
			String devicename = getCurrApplication().devicemodel;
			String version = getCurrApplication().deviceversion;
			// By default the current icon URL is sent as the file. For QQ it is replaced by the
			// downloaded QQ avatar as single-line Base64 (NO_WRAP), but only when the download
			// succeeds.
			String file = user.getIcon();
			if(type.equalsIgnoreCase(UserMDL.UserType_QQ)){
				Bitmap bitmap = getbitmap(qq_figue);
				if(bitmap!=null){
					byte[] ba = ImageUtil.Bitmap2Bytes(bitmap);
					file = android.util.Base64.encodeToString(ba, android.util.Base64.NO_WRAP);
				}
			}
			// Device id, model and version from the application are sent along with the binding.
			JSONObject result = new UserWS().Binding(userid,username,type,num,file,deviceid,devicename,version);
			return result;
		}
	}
	private class UnBangTask extends AsyncTask<String,Integer,JSONObject>{
		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask orders these calls, so the
		 * value is visible on the main thread.
		 */
		String type;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(UserInfoManageActivity.this, "正在解绑");
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if(result==null){
				showShortToast("网络出错了...");
			}else{
				if(JsonUtil.GetJsonStatu(result)){
					// Unlike BangTask, only the password is copied onto the parsed user here, not
					// the login type.
					UserMDL newUser = (UserMDL) JsonTransfer.fromJson(result, new TypeToken<UserMDL>(){}.getType());
					newUser.setPassword(user.getPassword());
					getCurrApplication().setUserLoginer(newUser);
					if(type.equalsIgnoreCase(UserMDL.UserType_QQ)){
						// Resets the name label to the platform name and the button label, so the
						// click listener's next tap starts a bind.
						tvQQName.setText("QQ");
						btnQQ.setText("绑定");
					}else if(type.equalsIgnoreCase(UserMDL.UserType_SINA)){
						tvSinaName.setText("新浪微博");
						btnSina.setText("绑定");
					}
				}else{
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = params[0];
			type = params[1];
			return new UserWS().unBang(userid,type);
		}
	}
	/**
	 * Parameters are the Base64 image string and the user id. On success, the returned user and
	 * icon replace the current ones.
	 */
	class ModifyPicTask extends AsyncTask<String,Integer,JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(UserInfoManageActivity.this, "");
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if(result==null){
				showShortToast("网络出错了...");
			}else{
				if(JsonUtil.GetJsonStatu(result)){
					UserMDL newUser = (UserMDL) JsonTransfer.fromJson(result, new TypeToken<UserMDL>(){}.getType());
					newUser.setPassword(user.getPassword());
					// Stores the user through the activity's setUserLoginer; the other tasks go
					// through getCurrApplication().
					setUserLoginer(newUser);
					showShortToast("头像上传成功");
					imgIcon.setImageUrl(newUser.getIcon(), R.drawable.img_userinfo_icon);
				}else{
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String file = params[0];
			String userid = params[1];
			return new UserWS().ModifyPic(file, userid);
		}
	}
	/**
	 * Only a JSON "result" of "true" (in any case) clears the token again and finishes. Other
	 * replies are ignored, and JSON errors are only logged.
	 */
	private class LogOutRequestListener implements RequestListener{
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)) {
						AccessTokenKeeper.clear(UserInfoManageActivity.this);
						showShortToast("退出登录");
						UserInfoManageActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onWeiboException(WeiboException e) {
			showShortToast("退出失败：" + e.getMessage());
		}   	
	}
	
	protected void doTakePhoto() {
        try {
            PHOTO_DIR.mkdirs();
            // The name has one-second resolution, so two captures within the same second reuse the
            // same file.
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            // The empty file is created before launching the camera. An IOException is only logged
            // and the camera still starts.
            if (!mCurrentPhotoFile.exists()) {
                try {
                	mCurrentPhotoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            final Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "无法启用拍照功能", Toast.LENGTH_LONG).show();
        }
    }
	 
	public Intent getTakePickIntent(File f) {
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
	    // The picture comes back through the output file, and onActivityResult reads it from
	    // mCurrentPhotoFile.
	    intent.putExtra("return-data", false);
	    return intent;
	}
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // 'IMG' is quoted as a literal, so names look like IMG_ followed by the yyyyMMddHHmmss
        // digits and ".png".
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_" + "yyyyMMddHHmmss");
        return dateFormat.format(date) + ".png";
    }
	protected void doPickPhotoFromGallery() {
        try {
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "找不到相册", Toast.LENGTH_LONG).show();
        }
    }
	 
	 public Intent getPhotoPickIntent() {
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
	    intent.setType("image/*");
	    intent.putExtra("return-data", false);
	    return intent;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch does not check resultCode. Any failure, including a missing data
		// Intent, is caught and only logged, and the popup stays open.
		if (requestCode == PHOTO_PICKED_WITH_DATA) {
			ContentResolver contentResolver= getContentResolver();
            try {
                Uri selectedImage = data.getData();
                // Reads the whole image into memory before ClipImage decodes it with the 840 and
                // 480 arguments.
                byte[] mcontent= readStream(contentResolver.openInputStream(Uri.parse(selectedImage.toString())));
                Bitmap myBitmap = new ClipImage().getImageByByte(mcontent, 840f,
                        480f);
                ThumbnailUtils.extractThumbnail(myBitmap, 100, 100);
 
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                byte[] ba = bao.toByteArray();
                // The bitmap is JPEG-compressed at quality 100 and then Base64-encoded with the
                // Smack utility.
                String imgString = Base64.encodeBytes(ba);

                win.dismiss();
                new ModifyPicTask().execute(imgString,user.getUserid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_WITH_DATA) {
            // Any result except RESULT_CANCELED is treated as success and read from the file
            // prepared before the launch.
            if (resultCode != RESULT_CANCELED) {
                setImg(mCurrentPhotoFile.getPath());
            }
        }else{
        	// Forwarding every other request code to the Tencent SDK is how QQ login results reach
        	// QQUIListener.
        	mTencent.onActivityResult(requestCode, resultCode, data);
        }
		 
		}
	/** 
     * 读取输入流的全部字节，读完后关闭流
     */  
    public static byte[] readStream(InputStream in) throws Exception {  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        // Loops until read returns -1, writing only len bytes each time so a short final chunk is
        // not padded.
        while ((len = in.read(buffer)) != -1) {  
            outStream.write(buffer, 0, len);  
        }  
        byte[] data = outStream.toByteArray();  
        outStream.close();  
        in.close();  
        return data;
    }	
	private void setImg(String url){
		File file = new File(url);
		// The file is decoded in full, re-encoded to bytes, then decoded again with sampling
		// toward a 130 dp square converted to pixels by DensityHelper.
		Bitmap bitmap = ImageUtil.decodeFile(file);
		Bitmap bmp =ImageUtil.decodeSampledBitmapFromByte(ImageUtil.Bitmap2Bytes(bitmap), DensityHelper.dip2px(this, 130), DensityHelper.dip2px(this, 130));
		win.dismiss();
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // The camera path compresses at JPEG quality 90, while the gallery path uses 100.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, bao);
        byte[] ba = bao.toByteArray();
        String imgString = Base64.encodeBytes(ba);
		new ModifyPicTask().execute(imgString,user.getUserid());
	}
}
