/*
 * Wraps the Baidu navigation SDK so the app can start turn-by-turn guidance. The constructor
 * starts engine initialisation with the external storage root and the application's navigation
 * key. Each launchNavigator overload turns its start and destination into latitude and longitude
 * doubles and asks the SDK to plan a route. When the SDK is ready to show guidance, the jump
 * listener opens BNavigatorActivity with the SDK's configuration bundle. The Context given to the
 * constructor is cast to Activity for every SDK call, so it has to be one.
 */
package com.belrero.gst.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.util.verify.BNKeyVerifyListener;
import com.belrero.gst.BNavigatorActivity;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.util.ObjectHelper;

/** 百度导航 */
public class Navi {
	/**
	 * The SDK is called with this context cast to Activity, and BNavigatorActivity is started from
	 * it, so a non-Activity context fails at the cast.
	 */
	Context mContext;
	public Navi(Context mCont) {
		this.mContext = mCont;
		BaiduNaviManager.getInstance().initEngine((Activity) this.mContext, getSdcardDir(), mNaviEngineInitListener, CurrApplication.naviKey, mKeyVerifyListener);
	}

	/**
	 * Returns the external storage root only when its state is MEDIA_MOUNTED; otherwise it returns
	 * null, and null is then what the engine receives as its directory.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * All three callbacks are empty, so the result of engine initialisation is never observed or
	 * acted on here.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		@Override
		public void engineInitSuccess() {
		}

		@Override
		public void engineInitStart() {
		}

		@Override
		public void engineInitFail() {
		}

	};
	/**
	 * Both callbacks are empty, so a failed key verification and its errorCode are silently
	 * ignored.
	 */
	private BNKeyVerifyListener mKeyVerifyListener = new BNKeyVerifyListener() {
		@Override
		public void onVerifySucc() {
		}
		@Override
		public void onVerifyFailed(int errorCode, String message) {
		}
	};
	
	/**
	 * The start point is the located fix, labelled by its district. The destination latitude comes
	 * from the POI's coor_y and its longitude from coor_x, each parsed with Convert2Double, and
	 * the POI name labels the end point.
	 */
	public void launchNavigator(boolean type,AMapLocation currLoca,RoadPoiMDL mdl){
		double currX=currLoca.getLatitude();
		double currY=currLoca.getLongitude();
		double destX= ObjectHelper.Convert2Double(mdl.getCoor_y());
		double destY= ObjectHelper.Convert2Double(mdl.getCoor_x());
		BaiduNaviManager.getInstance().launchNavigator((Activity) mContext, currX,	currY, currLoca.getDistrict(), destX, destY,	mdl.getName(),2,type, 1,
							new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听
								@Override
								public void onJumpToNavigator(Bundle configParams) {
									// The SDK's bundle is copied unchanged into the intent so
									// BNavigatorActivity receives the route configuration.
									Intent intent = new Intent(mContext,BNavigatorActivity.class);
									intent.putExtras(configParams);
									mContext.startActivity(intent); // 启动导航页面
								}
							
								@Override
								public void onJumpToDownloader() {
								}

							});
	}
	
	public void launchNavigator(boolean type,AMapLocation currLoca,LatLng destLoca){
		double currX=currLoca.getLatitude();
		double currY=currLoca.getLongitude();
		double destX= destLoca.latitude;
		double destY= destLoca.longitude;
		// The destination name is empty because a bare LatLng carries no label.
		BaiduNaviManager.getInstance().launchNavigator((Activity) mContext, currX,	currY, currLoca.getDistrict(), destX, destY,	"",2,type, 1,
							new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听
								@Override
								public void onJumpToNavigator(Bundle configParams) {
									Intent intent = new Intent(mContext,BNavigatorActivity.class);
									intent.putExtras(configParams);
									mContext.startActivity(intent); // 启动导航页面
								}
							
								@Override
								public void onJumpToDownloader() {
								}

							});
	}
	
	public void launchNavigator(boolean type,LatLng currLoca,LatLng destLoca){
		double currX=currLoca.latitude;
		double currY=currLoca.longitude;
		double destX= destLoca.latitude;
		double destY= destLoca.longitude;
		// A fixed label is used as the start name because a LatLng has no district to show.
		String startName="导航";
		BaiduNaviManager.getInstance().launchNavigator((Activity) mContext, currX,	currY, startName, destX, destY,	"",2,type, 1,
							new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听
								@Override
								public void onJumpToNavigator(Bundle configParams) {
									Intent intent = new Intent(mContext,BNavigatorActivity.class);
									intent.putExtras(configParams);
									mContext.startActivity(intent); // 启动导航页面
								}
							
								@Override
								public void onJumpToDownloader() {
								}

							});
	}

	
}
