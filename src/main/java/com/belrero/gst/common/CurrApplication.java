/*
 * Application subclass that runs setup once when the process starts. It reads device and app
 * details into its fields and loads the VIP flag from the config table. It then records itself as
 * the singleton, creates an image loader with a cleared cache, reads two keys from resources and
 * starts crash reporting and the speech service. For the life of the process it also holds shared
 * state: the logged-in user and login flag, the last location, the VIP flag and a list of
 * activities. exit() finishes every listed activity and then ends the process, so screens must
 * call addActivity and removeActivity themselves to be included.
 */
package com.belrero.gst.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;
import com.belrero.common.BaseApplication;
import com.belrero.gst.R;
import com.belrero.gst.imageUtil.ImageLoader;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.AppConfigDAL;
import com.belrero.util.SystemUtil;

import java.util.LinkedList;
import java.util.List;

public class CurrApplication extends BaseApplication {

	public String imei;// 唯一标识
	public String deviceversion;// 设备版本号
	public String devicemodel;// 设备型号
	public String appname;// APP名称
	public String appversion;// APP版本号
	/**
	 * Read only in initBugly during onCreate, so changing it later has no effect on crash
	 * reporting.
	 */
	public static boolean Bugly_isDebug = false;
	public boolean isVIP=false;
	public static String naviKey = "";
	public boolean m_bKeyRight = true;
	public static String XunFeiKey = "";

	/**
	 * Set in onCreate. Until then, getCurrApplication builds its own object instead of returning
	 * this one.
	 */
	private static CurrApplication instance;
	public static ImageLoader mLoader;
	private UserMDL userLoginer;
	private boolean isLogin;

	private List<Activity> mList = new LinkedList<Activity>();
	private AMapLocation mLocation = null;

	public AMapLocation getmLocation() {
		return mLocation;
	}

	public void setmLocation(AMapLocation mLocation) {
		this.mLocation = mLocation;
	}

	public static BaseApplication getInstance() {
		return getCurrApplication();
	}

	/**
	 * Only reliable after onCreate. Before that, it constructs a new CurrApplication that the
	 * framework has not attached to a context, so resource calls on it would fail.
	 */
	public synchronized static CurrApplication getCurrApplication() {
		if (instance == null) {
			instance = new CurrApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// These two steps run before instance is assigned, so they use this directly rather than
		// the singleton.
		onLoadDevice();
		loadVip();
		// Must stay above the resource lookups below, which go through getCurrApplication() and
		// need this attached instance.
		instance = this;
		mLoader = new ImageLoader(this);
		// The image cache is emptied on every process start.
		mLoader.clearCache();
		naviKey = getCurrApplication().getResources().getString(R.string.baidunav_key);
		XunFeiKey = getCurrApplication().getResources().getString(R.string.xunfei_key);
		initBugly();
		// Runs after XunFeiKey is read, because the speech service's appid string is built from
		// that key.
		initXunFei();
	}

	/**
	 * 初始化讯飞
	 */
	private void initXunFei() {
		SpeechUtility.createUtility(this, "appid=" + XunFeiKey);
	}

	private void loadVip() {
		AppConfigDAL configDAL = new AppConfigDAL(this);
		// Any value other than "1" means not VIP. select must return a non-null string, since
		// equals is called on its result.
		boolean isvip = configDAL.select(Constants.SQL_ISVIP).equals("1");
		isVIP=isvip;
	}

	private void initBugly() {
		Context appContext = getApplicationContext();
		String appId = getResources().getString(R.string.bugly_Id);
		boolean isDebug = Bugly_isDebug;
		CrashReport.initCrashReport(appContext, appId, isDebug);
		// Tags crash reports with this device's id from SystemUtil.
		CrashReport.setUserId(SystemUtil.getDeviceId(this));
	}

	private void onLoadDevice() {
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// If reading the device id or the package info throws, the remaining assignments are
			// skipped and those fields stay null.
			imei = tm.getDeviceId();
			deviceversion = android.os.Build.VERSION.RELEASE;
			devicemodel = android.os.Build.MODEL;
			appname = getResources().getString(R.string.app_name);
			PackageInfo info = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			appversion = info.versionName;
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
	}

	public BaseData getBaseData() {
		return BaseData.getInstance(getApplicationContext());
	}

	/**
	 * The activity argument is ignored, and both getters return the same field, which is null
	 * until setUserLoginer is called.
	 */
	public UserMDL getUserLoginer(Activity context) {
		return userLoginer;
	}

	public UserMDL getUserLoginerNoLogin(Activity context) {
		return userLoginer;
	}

	public void setUserLoginer(UserMDL userLoginer) {
		this.userLoginer = userLoginer;
	}

	/**
	 * Kept separately from userLoginer; setting one does not update the other.
	 */
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isVIP() {
		return isVIP;
	}

	public void setVIP(boolean isVIP) {
		this.isVIP = isVIP;
	}

	/**
	 * The list holds strong references, so an activity that is never removed stays referenced
	 * until exit.
	 */
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	/**
	 * Errors while finishing activities are only printed. The finally block always calls
	 * System.exit(0), so the process ends even if finishing failed.
	 */
	public void exit() {
		try {
			for (Activity activity : mList)
				if (activity != null)
					activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// System.gc only requests a collection; it does not force one.
		System.gc();

	}

}
