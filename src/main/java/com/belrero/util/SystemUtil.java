package com.belrero.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.util.UUID;

public class SystemUtil {

	/**
	 * ANDROID_ID, or (where the platform gives none) an id generated once and kept in the prefs;
	 * the IMEI is no longer readable by normal apps.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id))
			return id;
		SharedPreferences sp = context.getSharedPreferences("belrero_device", Context.MODE_PRIVATE);
		id = sp.getString("deviceid", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("deviceid", id).commit();
		}
		return id;
	}

	public static void openSoftKeyboard(Activity activity, EditText et) {
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void closeSoftKeyboard(Activity activity, EditText et) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/** Empties the app's cache folders and, when given, the folder at path too. */
	public static void clearAppCache(Activity activity, String path) {
		deleteContent(activity.getCacheDir());
		deleteContent(activity.getExternalCacheDir());
		if (!TextUtils.isEmpty(path))
			deleteContent(new File(path));
	}

	private static void deleteContent(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			deleteContent(f);
			f.delete();
		}
	}
}
