/*
 * Keeps one random device identifier in static fields. sync loads it from private shared
 * preferences or, on first use, creates it from a random UUID and stores it. getOpenUDID returns
 * null until sync has run, which isInitialized reports.
 */
package org.welvavia.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识：第一次sync时生成一个随机id，保存在应用的SharedPreferences中
 */
public class OpenUDID_manager {
	private static final String PREF_NAME = "openudid_prefs";
	private static final String KEY_OPENUDID = "openudid";

	private static String mOpenUDID;
	private static boolean mInitialized = false;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		mOpenUDID = prefs.getString(KEY_OPENUDID, null);
		if (mOpenUDID == null) {
			// A UUID string is 36 characters, so removing its four dashes leaves 32 hex digits.
			mOpenUDID = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is stored before sync returns.
			prefs.edit().putString(KEY_OPENUDID, mOpenUDID).commit();
		}
		mInitialized = true;
	}

	public static boolean isInitialized() {
		return mInitialized;
	}

	public static String getOpenUDID() {
		return mOpenUDID;
	}
}
