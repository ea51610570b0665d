/*
 * Stores OAuth2 access tokens and a uid in one private SharedPreferences file, with two separate
 * token slots, a general one and a Sina one, under different keys. Each public keep and read
 * method passes its slot's key pair to keep or read, so a token's string and its expiry time are
 * always written and read back together. clear empties the whole file: both slots and the uid.
 */
package com.belrero.gst.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存第三方(QQ/新浪)授权 token
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "expires_time";
	private static final String KEY_SINA_TOKEN = "sina_access_token";
	private static final String KEY_SINA_EXPIRES = "sina_expires_time";
	private static final String KEY_UID = "uid";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		keep(context, KEY_TOKEN, KEY_EXPIRES, token);
	}

	public static void keepSinaAccessToken(Context context, Oauth2AccessToken token) {
		keep(context, KEY_SINA_TOKEN, KEY_SINA_EXPIRES, token);
	}

	public static void keepUid(Context context, String uid) {
		getPref(context).edit().putString(KEY_UID, uid).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		return read(context, KEY_TOKEN, KEY_EXPIRES);
	}

	public static Oauth2AccessToken readSinaAccessToken(Context context) {
		return read(context, KEY_SINA_TOKEN, KEY_SINA_EXPIRES);
	}

	public static void clear(Context context) {
		getPref(context).edit().clear().commit();
	}

	private static void keep(Context context, String tokenKey, String expiresKey, Oauth2AccessToken token) {
		// commit() writes synchronously on the calling thread. token must not be null, because its
		// getters are called here.
		getPref(context).edit().putString(tokenKey, token.getToken()).putLong(expiresKey, token.getExpiresTime()).commit();
	}

	private static Oauth2AccessToken read(Context context, String tokenKey, String expiresKey) {
		SharedPreferences pref = getPref(context);
		// This never returns null. A slot that was never written, or was cleared, gives a token
		// with an empty string and expiry 0, so callers must check the token's contents rather
		// than test for null.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString(tokenKey, ""));
		token.setExpiresTime(pref.getLong(expiresKey, 0));
		return token;
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
