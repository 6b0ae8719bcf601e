/*
 * Stores and reads single typed values in Android SharedPreferences, placing each key in its own
 * preferences file named after the key, so a value written under "KEY_RATE" lives alone in a file
 * called "KEY_RATE". Setters write with commit(), and getters return the caller's default when no
 * context is available or the key is absent. Some methods take a Context and others use the
 * application-wide context from WelvaViaApplication; for the same key both open the same file by
 * name.
 */
package org.welvavia.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.welvavia.com.WelvaViaApplication;

public class SharedPreferencesFactory {

	/**
	 * Key names used by callers; each string is also the name of the preferences file that holds
	 * it.
	 */
	public static final String KEY_RATE = "KEY_RATE";
	public static final String KEY_SDCARD = "KEY_SDCARD";
	public static final String KEY_CPULOCK = "KEY_CPULOCK";
	public static final String KEY_FIRST = "KEY_FIRST";
	public static final String KEY_FAVOR_TIPS = "KEY_FAVOR_TIPS";
	public static final String KEY_RECODER_TIPS = "KEY_RECODER_TIPS";
	public static final String KEY_CATEGORY_TIME = "KEY_CATEGORY_TIME";
	
	public static final String VERSION_SO = "VERSION_SO";	//记录最新的库文件的版本
	public static final String START_DOWNLOAD_SO_FILE = "START_DOWNLOAD_SO_FILE";	//判断是不是开始下载so文件

	/**
	 * The stored string differs in word order from the constant's name, so the file on disk is
	 * named NO_PLAY_VIDEO_DOWNLOAD_SO_FILE.
	 */
	public static final String PLAY_VIDEO_NO_DOWNLOAD_SO_FILE = "NO_PLAY_VIDEO_DOWNLOAD_SO_FILE";
	
	/**
	 * Opens the file named after the key and checks for that same key inside it, so it only finds
	 * values written through this class.
	 */
	public static final boolean hasKey(Context mContext, String _key) {
		SharedPreferences  spf = mContext.getSharedPreferences(_key, Context.MODE_PRIVATE);
		if (null != spf) {
			return spf.contains(_key);
		}
		return false;
	}
	
	public static void set(String _key, String _value) {
		if(WelvaViaApplication.getContext() == null){
			return ;
		}
		SharedPreferences prefTemp = WelvaViaApplication.getContext().getSharedPreferences(_key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefTemp.edit();
		editor.putString(_key, _value);
		// commit() writes synchronously on the calling thread, so a read right after this call
		// sees the new value.
		editor.commit(); 
	}
	
	public static void set(Context mContext, String _key, boolean _value) {
		if (null == mContext) {
			return ;
		}

		SharedPreferences prefTemp = mContext.getSharedPreferences(_key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefTemp.edit();
		editor.putBoolean(_key, _value);
		editor.commit();
	}
	
	public static void set(String _key, int _value) {
		if (WelvaViaApplication.getContext() == null) {
			return ;
		}
		SharedPreferences prefTemp = WelvaViaApplication.getContext().getSharedPreferences(_key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefTemp.edit();
		editor.putInt(_key, _value);
		editor.commit();
	}
	
	/**
	 * Same per-key file layout as the other setters, written in one chained call.
	 */
	public static void set(String _key, long value) {
		WelvaViaApplication.getContext().getSharedPreferences(_key, Context.MODE_PRIVATE).edit().putLong(_key, value).commit();
	}
	
	/**
	 * Clears the key from its own file; the preferences file itself is left in place.
	 */
	public static void remove(Context mContext, String _key) {
		if (null == mContext) {
			return ;
		}
		SharedPreferences prefTemp = mContext.getSharedPreferences(_key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefTemp.edit();
		editor.remove(_key);
		editor.commit();
	}
	
	
	/**
	 * The getter must match the type used when writing: a key stored with set(String, int) has to
	 * be read through an int getter, since SharedPreferences throws ClassCastException on a type
	 * mismatch.
	 */
	public static long get(String _key, long defaultValue) {
		if (WelvaViaApplication.getContext() != null && WelvaViaApplication.getContext().getSharedPreferences(_key, Context.MODE_PRIVATE) != null) {
			return WelvaViaApplication.getContext().getSharedPreferences(_key, Context.MODE_PRIVATE).getLong(_key, defaultValue);
		}
		return defaultValue;
	}
	
	public static String get(String _key, String _defaultValue) {
		if (WelvaViaApplication.getContext() != null && WelvaViaApplication.getContext().getSharedPreferences(_key, Context.MODE_PRIVATE) != null) {
			SharedPreferences prefTemp = WelvaViaApplication.getContext().getSharedPreferences(_key, Context.MODE_PRIVATE);
			if (null != prefTemp) {
				return prefTemp.getString(_key, _defaultValue);
			}
		}
		return _defaultValue;
	}
	
	/**
	 * Delegates to the Context overload with the application context, so both int getters read the
	 * same file.
	 */
	public static int get(String _key, int defaultValue) {
		if (WelvaViaApplication.getContext() != null) {
			return get(WelvaViaApplication.getContext(), _key, defaultValue);
		}
		return defaultValue;
	}
	
	public static int get(Context mContext, String _key, int _defaultValue) {
		if (null != mContext) {
			SharedPreferences prefTemp = mContext.getSharedPreferences(_key, Context.MODE_PRIVATE);
			if (null != prefTemp) {
				return prefTemp.getInt(_key, _defaultValue);
			}
		}
		return _defaultValue;
	}
	
	public static boolean get(Context mContext, String _key, boolean _defaultValue) {
		if (null != mContext) {
			SharedPreferences prefTemp = mContext.getSharedPreferences(_key, Context.MODE_PRIVATE);
			if (null != prefTemp) {
				return prefTemp.getBoolean(_key, _defaultValue);
			}
		}
		return _defaultValue;
	}

}
