/*
 * Base screen for the client's activities. It binds title-bar views by injection and sends left
 * and right button clicks to overridable hooks. The header switches between a plain title and a
 * start/end station display. It wraps a location client whose fixes go through MyLocationListenner
 * to afterLocation, and calls afterLocationFalse if no fix arrives within 10 seconds. While
 * resumed, it listens for push broadcasts that carry an event id, loads that event in the
 * background and shows it in a dialog.
 */
package com.belrero.gst.common;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.reflect.TypeToken;
import com.belrero.common.BaseFragmentActivity;
import com.belrero.gst.R;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.HTTPUtil;
import com.belrero.gst.webservice.EventWS;
import com.belrero.inject.InjectView;
import com.belrero.inject.Injectable;
import com.belrero.inject.Injector;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 客户端的基Activity
 */
public class BaseActivity extends BaseFragmentActivity implements Injectable
{
	/**
	 * Fields marked InjectView are filled by Injector from the current layout. They stay unbound
	 * until inject runs after a layout containing these ids is set.
	 */
	@InjectView(id = R.id.tvBaseTitle)
	private TextView tvBaseTitle;

	@InjectView(id = R.id.relativeStation)
	RelativeLayout relativeStation;
	@InjectView(id = R.id.tvStartCity)
	TextView tvStartCity;
	@InjectView(id = R.id.tvStartStation)
	TextView tvStartStation;
	@InjectView(id = R.id.tvEndCity)
	TextView tvEndCity;
	@InjectView(id = R.id.tvEndStation)
	TextView tvEndStation;

	@InjectView(id = R.id.btnBaseLeft)
	private Button btnBaseLeft;

	@InjectView(id = R.id.btnBaseRight)
	private Button btnBaseRight;

	@InjectView(id = R.id.pbBaseLoading)
	private ProgressBar pbBaseLoading;

	/**
	 * Holds the state that setFullSreen switches away from. It starts true, so the first call
	 * leaves fullscreen.
	 */
	private boolean isFullSreen = true;

	/**
	 * 高德定位服务
	 */
	protected LocationManagerProxy mLocClient = null;
	/**
	 * One listener instance is kept so that the object passed to requestLocationData is the same
	 * one later passed to removeUpdates.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Set by openLocation, enableMyLocation and disableMyLocation. onProviderDisabled requests
	 * updates again only while it is true, and BaseMapActivity forwards fixes only while it is
	 * true.
	 */
	protected boolean enableLocation = false;
	private Handler handler = new Handler();
	/**
	 * Last fix from either listener overload. It is null until the first fix, and the 10-second
	 * timeout checks it.
	 */
	private AMapLocation myloc = null;
	boolean isFail = false;


	/**
	 * 接收并处理消息的广播
	 */
	private MessageReceiver mMessageReceiver;
	/**
	 * Action the receiver filters on. The KEY_MESSAGE extra holds a JSON string whose "id" field
	 * names an event.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.belrero.push.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initBase();
		// Activities are tracked in the application's list from creation until destroy.
		CurrApplication.getCurrApplication().addActivity(this);
		if (!HTTPUtil.isNetworkConnected(this)) {
			showShortToast("无法连接到网络...");
		}
	}

	private void initBase()
	{
		Injector.get().inject(this);
		initBaseCtl();
	}

	@Override
	public void setBaseContentLayout(int layoutResId)
	{
		super.setBaseContentLayout(layoutResId);
		// Injecting again after the new layout is set binds the title-bar fields to it. Without
		// this, initBaseCtl would use buttons from the previous binding.
		Injector.get().inject(this);
		initBaseCtl();
	}

	public void setBaseContentView(View v)
	{
		super.setBaseContentLayout(v);
		Injector.get().inject(this);
		initBaseCtl();
	}

	private void initBaseCtl()
	{
		// The right button starts hidden. setRightRes, setRightText or setBaseEndLoading make it
		// visible.
		btnBaseRight.setVisibility(View.INVISIBLE);
		btnBaseLeft.setOnClickListener(clickListener);
		btnBaseRight.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Both buttons share one listener and are told apart by view id. By default the left
			// button goes back, and the right button does nothing unless onRightClick is
			// overridden.
			switch (v.getId())
			{
			case R.id.btnBaseLeft:
				onLeftClick(v);
				break;
			case R.id.btnBaseRight:
				onRightClick(v);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onRightClick(View v)
	{
	}

	protected void onLeftClick(View v)
	{
		onBackPressed();
	}

	public boolean isNetWorkConnect()
	{
		return HTTPUtil.isNetworkConnected(this);
	}

	/**
	 * 设置右触按钮的显示样式
	 * 
	 * @param res
	 */
	public void setRightRes(int res)
	{
		btnBaseRight.setVisibility(View.VISIBLE);
		btnBaseRight.setBackgroundDrawable(this.getResources().getDrawable(res));
		// The cast requires the button's parent to be a RelativeLayout. Wrap-content sizing lets
		// the drawable set the size, with 10-pixel side margins.
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) btnBaseRight
				.getLayoutParams();
		lParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lParams.setMargins(10, 0, 10, 0);
	}

	/**
	 * 设置右触按钮的文本
	 * 
	 * @param text
	 *            文本
	 */
	public void setRightText(String text)
	{
		btnBaseRight.setVisibility(View.VISIBLE);
		btnBaseRight.setText(text);
	}

	public void setLeftText(String text)
	{
		btnBaseLeft.setVisibility(View.VISIBLE);
		btnBaseLeft.setText(text);
	}

	public void setBaseLoading()
	{
		pbBaseLoading.setVisibility(View.VISIBLE);
		// The spinner and the right button take each other's place. setBaseEndLoading shows the
		// right button again, even if it had never been shown before.
		btnBaseRight.setVisibility(View.GONE);
	}

	public void setBaseEndLoading()
	{
		pbBaseLoading.setVisibility(View.GONE);
		btnBaseRight.setVisibility(View.VISIBLE);
	}

	@Override
	public Button getRightButton()
	{
		return btnBaseRight;
	}

	@Override
	public Button getLeftButton()
	{
		return btnBaseLeft;
	}

	@Override
	public void setTitle(String text)
	{
		// The title and the station block are shown one at a time: setTitle hides the stations and
		// setStarEnd hides the title.
		relativeStation.setVisibility(View.GONE);
		tvBaseTitle.setVisibility(View.VISIBLE);
		tvBaseTitle.setText(text);
	}

	public void setStarEnd(String startCity, String startStation,
			String endCity, String endStation)
	{
		tvBaseTitle.setVisibility(View.GONE);
		relativeStation.setVisibility(View.VISIBLE);
		tvStartCity.setText(startCity);
		tvStartStation.setText(startStation);
		tvEndCity.setText(endCity);
		tvEndStation.setText(endStation);
	}

	public void setBaseContentLayoutWidthOutTitle(int resid)
	{
		// This injects views but does not call initBaseCtl, so no click listeners are attached to
		// the base buttons here.
		setContentView(resid);
		Injector.get().inject(this);
	}

	/**
	 * 切换全屏
	 */
	protected void setFullSreen()
	{
		// When isFullSreen is true, fullscreen is cleared and non-fullscreen is forced; otherwise
		// the reverse happens. The flag is then flipped.
		if (isFullSreen)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else
		{
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		isFullSreen = !isFullSreen;
	}

	public CurrApplication getCurrApplication()
	{
		return (CurrApplication) this.getApplication();
	}

	

	@Override
	public void onPreInject()
	{

	}

	public BaseData getBaseData()
	{
		return getCurrApplication().getBaseData();
	}

	public UserMDL getUserLoginer() {
		// The login user and the base data are held by the application object, so every activity
		// sees the same values.
		return getCurrApplication().getUserLoginer(this);
	}
	
	public void setUserLoginer(UserMDL userMDL) {
		getCurrApplication().setUserLoginer(userMDL);
	}
	/**
	 * 定位更新监听
	 */
	public class MyLocationListenner implements AMapLocationListener
	{

		@Override
		public void onLocationChanged(AMapLocation location)
		{
			// Both overloads set myloc, so a fix from either one satisfies the 10-second check.
			myloc = location;
			// A null fix still overwrites myloc, but only non-null fixes reach afterLocation.
			if (location != null) {
				afterLocation(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (enableLocation) {
				// When the provider is turned off while location is wanted, updates are requested
				// again on "lbs" every 1000 ms with a distance of 15. The first request uses 10.
				mLocClient.requestLocationData(
						"lbs", 1000, 15, myListener);// 1秒
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location!=null) {
				// The platform Location is wrapped as an AMapLocation and also stored on the
				// application, which the other overload does not do.
				AMapLocation location2=new AMapLocation(location);
				myloc = location2;
				getCurrApplication().setmLocation(location2);
				afterLocation(location2);
			}
		}

	}

	public void openLocation(Boolean open)
	{
		enableLocation = open;
		if (open)
		{
			// The client is created only when none exists, so a second openLocation(true) starts
			// neither a new request nor a new timeout. disableMyLocation clears it, and the next
			// enable creates a fresh client.
			if (mLocClient == null)
			{
				// 初始化定位客户端
				mLocClient = LocationManagerProxy.getInstance(this);
				mLocClient.requestLocationData(
						"lbs", 1000, 10, myListener);// 1秒

				// 10秒后仍未定位则视为定位失败
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (myloc == null) {
							afterLocationFalse(true);
						}
					}
				}, 10000);
			}
			
		}
	}

	/**
	 * 定位完成后执行
	 */
	protected void afterLocation(AMapLocation alocation)
	{

	}

	/***
	 * 定位失败执行
	 */
	protected void afterLocationFalse(boolean isfalse)
	{

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, and the catch ignores it.
			unregisterReceiver(mMessageReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy()
	{
		//停止定位
		if (mLocClient != null) {
			// Updates are removed from the client before it is destroyed. The field is then
			// cleared so openLocation will create a new client.
			mLocClient.removeUpdates(myListener);
			mLocClient.destory();
		}
		mLocClient = null;
		// Removal here matches the addActivity call in onCreate.
		CurrApplication.getCurrApplication().removeActivity(this);
		
		super.onDestroy();
	}

	public void enableMyLocation() {
		this.enableLocation=true;
		openLocation(true);
	}

	public void disableMyLocation() {
		this.enableLocation=false;
		if (mLocClient != null) {
			mLocClient.removeUpdates(myListener);
			mLocClient.destory();
		}
		mLocClient = null;
	}

	@Override
	protected void onResume()
	{
		//设置强制竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
		// A new receiver is registered on each resume and unregistered on pause, so push events
		// are handled only while this activity is in the foreground.
		registerMessageReceiver();
	}
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 places this receiver early among receivers of an ordered broadcast.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String content = intent.getStringExtra(KEY_MESSAGE);
				try {
					// Content that is not valid JSON is dropped silently by the catch below.
					JSONObject jsonObject = new JSONObject(content);
					String eventid = JsonUtil.GetString(jsonObject, "id");
					new loadEventById().execute(eventid);
				} catch (Exception e) {
				}
			}
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存界面状态
	}
	private class loadEventById extends AsyncTask<String, String, List<EventMDL>>
	{
		@Override
		protected List<EventMDL> doInBackground(String... params)
		{
			// Runs on a background thread. A failed status returns null, and onPostExecute shows a
			// dialog for the first event only when the list is not empty.
			String eventid = params[0];
			JSONObject jsonObject = new EventWS().GetEvent(eventid);
			if (!JsonUtil.GetJsonStatu(jsonObject)) {
				return null;
			}
			List<EventMDL> eventMDLs = (List<EventMDL>) JsonTransfer.fromJson(jsonObject,
					new TypeToken<List<EventMDL>>()
			{
			}.getType());
			return eventMDLs;
		}

		@Override
		protected void onPostExecute(List<EventMDL> result)
		{
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				Dialog dialog = DialogHelper.showEventDetail(BaseActivity.this,
						result.get(0));
				dialog.show();
			}
		}
	}
	
}
