/*
 * Static helpers for screens. They open the system share, dial and SMS screens through intents,
 * and they read intent extras, falling back to an empty string when a value is missing. They also
 * look up the application object and its logged-in user, format mileage strings, check whether a
 * service is running and collect device details. Most helpers catch every exception and return
 * null, an empty string, the input or a toast instead. getDeviceInfo writes into GlobalData's
 * static fields, which stay null until it has run.
 */
package com.belrero.gst.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belrero.gst.R;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.DialogHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonMethod {
	/**
	 * 分享文字
	 * 
	 * @param c
	 *            上下文
	 * @param msg
	 *            内容
	 * @param title
	 *            标题
	 */
	public static void MsgShare(Context c, String msg, String title) {
		try {
			Intent weibo = new Intent(android.content.Intent.ACTION_SEND);
			weibo.setType("text/plain");
			// FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an
			// activity, such as the application context.
			weibo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			weibo.putExtra(android.content.Intent.EXTRA_TEXT, msg);
			// createChooser shows a picker with the given title, so the user chooses the target
			// app each time instead of a saved default.
			c.startActivity(Intent.createChooser(weibo, title));
		} catch (Exception e) {
			Log.e("\ufffd\ufffd\ufffd\ufffd", e.getMessage());
			DialogHelper.showTost(c, "");
		}
	}

	/**
	 * 验证固定电话和手机号码
	 * 
	 * @param phoneNumber
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;
		String expression = "";
		String expression2 = "";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		Pattern pattern2 = Pattern.compile(expression2);
		Matcher matcher2 = pattern2.matcher(inputStr);

		if (matcher.matches() || matcher2.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 获取ApplicationContext
	 * 
	 * @param c
	 *            上下文
	 */
	public static CurrApplication getCurrApplication(Context c) {
		CurrApplication application = null;
		try {
			// If the app's Application is not a CurrApplication, the cast throws and the exception
			// is swallowed, so callers must handle a null result.
			application = (CurrApplication) c.getApplicationContext();
		} catch (Exception e) {
		}
		return application;
	}

	/**
	 * 获取当前用户
	 * 
	 * @param c
	 *            上下文
	 */
	public static UserMDL GetCurrUserLoginer(Context c) {
		UserMDL mdl = null;
		try {
			// The cast to Activity and a null application both throw inside the try. A context
			// that is not an Activity, or a missing application, therefore gives null.
			mdl = getCurrApplication(c).getUserLoginer((Activity) c);
		} catch (Exception e) {
		}
		return mdl;
	}

	/**
	 * 获取当前用户（不使用判断是否登录）
	 * 
	 * @param c
	 *            上下文
	 */
	public static UserMDL GetCurrUserLoginerNoLogin(Context c) {
		UserMDL mdl = null;
		try {
			// Fails the same way as GetCurrUserLoginer and returns the same stored user, because
			// both CurrApplication getters ignore their argument.
			mdl = getCurrApplication(c).getUserLoginerNoLogin((Activity) c);
		} catch (Exception e) {
		}
		return mdl;
	}

	/**
	 * 里程字符转换
	 * 
	 * @param obj
	 */
	public static String Convert2Miles(Object obj) {
		try {
			// A whole number gets its point, so 12 reads as 12.000.
			final String text = obj.toString().indexOf(".") < 0 ? obj + "." : obj.toString();
			final int i = text.indexOf(".");
			String end = text.substring(i + 1);
			// Pads the fraction to at least three digits but never trims it, so 3.1415 keeps all
			// four digits and becomes 3+1415.
			while (end.length() < 3) {
				end += "0";
			}
			String begin = text.substring(0, i + 1);
			String newstring = begin + end;
			// The point is replaced with a plus, so 12.5 goes 12.5 → 12.500 → 12+500, and 12
			// becomes 12+000.
			return newstring.toLowerCase()
					.replaceAll("\\.", "\\+");
		} catch (Exception e) {
			// Returns the input's plain text if anything fails. obj must not be null, because this
			// fallback also calls toString.
			return obj.toString();
		}
	}

	/**
	 * 获取本地手机信息
	 * 
	 * @param context
	 *            上下文
	 */
	public static void getDeviceInfo(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Fields are assigned in order, so an exception here leaves this field and the ones
			// below at their previous values.
			GlobalData.imei = tm.getDeviceId();
			GlobalData.deviceversion = android.os.Build.VERSION.RELEASE;
			GlobalData.devicemodel = android.os.Build.MODEL;
			GlobalData.appname = context.getResources().getString(
					R.string.app_name);
			PackageInfo info = context.getPackageManager().getPackageInfo("",
					0);
			GlobalData.appversion = info.versionName;
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
	}

	/**
	 * 判断service运行状态
	 * 
	 * @param mContext
	 * @param className
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// Matches the fully qualified class name exactly, in the form of
			// Constants.GST_PULLSERVICE_NAME.
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 获取Bundle值
	 * 
	 * @param activity
	 *            上下文
	 * @param key
	 */
	public static String GetBundleValue(Activity activity, String key) {
		try {
			Bundle bundle = activity.getIntent().getExtras();
			// Every missing case returns "" rather than null, so callers cannot tell an absent key
			// from an empty value.
			if (bundle == null) {
				return "";
			}
			// getString returns null when the stored extra is not a String, so an extra of another
			// type also yields "".
			String string = bundle.getString(key);
			bundle.get(key);
			if (string == null || string.equals("")) {
				return "";
			} else {
				return string;
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取Bundle对象
	 * 
	 * @param activity
	 *            上下文
	 * @param key
	 */
	public static Object GetBundleObject(Activity activity, String key) {
		try {
			Bundle bundle = activity.getIntent().getExtras();
			if (bundle == null) {
				return "";
			}
			// Returns the extra as whatever type it was stored with. A missing value, or one whose
			// text is empty, becomes "", so callers should check the type before casting.
			Object obj = bundle.get(key);
			if (obj == null || obj.toString().equals("")) {
				return "";
			} else {
				return obj;
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 调用系统打电话服务
	 * 
	 * @param c
	 *            上下文
	 * @param tel
	 *            电话号码
	 */
	public static void CallPhone(Activity c, String tel) {
		try {
			Uri phoneNumber = Uri.parse("tel:" + tel);
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent call = new Intent(Intent.ACTION_DIAL, phoneNumber);
			c.startActivity(call);
		} catch (Exception e) {
			// Reached when no app can handle the dial intent; the user sees a toast instead of a
			// crash.
			DialogHelper.showTost(c,"该设备不支持通话");
		}
	}

	/**
	 * 调用系统发短信
	 * 
	 * @param c
	 *            上下文
	 * @param msg
	 *            短信内容
	 */
	public static void sendMessage(Context c, String msg) {
		try {
			Uri uri = Uri.parse("smsto:");
			// smsto: with no recipient opens the messaging app, and the sms_body extra fills in
			// only the text.
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", msg);
			c.startActivity(intent);
		} catch (Exception e) {
			DialogHelper.showTost(c,"该设备不支持发短信");
		}
	}
}
