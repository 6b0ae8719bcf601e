/*
 * Stand-in (not the real library) for the analytics SDK's StatService: it only logs what it is
 * told.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	/**
	 * This stub only logs, while the analytics library records the resume for its statistics.
	 */
	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void onResume(Fragment fragment) {
		Log.i(TAG, "onResume " + fragment);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}

	public static void onPause(Fragment fragment) {
		Log.i(TAG, "onPause " + fragment);
	}

	public static void onPageStart(Context context, String pageId) {
		Log.i(TAG, "onPageStart " + pageId);
	}

	public static void onPageEnd(Context context, String pageId) {
		Log.i(TAG, "onPageEnd " + pageId);
	}

	public static void setAppChannel(String channel) {
		Log.i(TAG, "setAppChannel " + channel);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}
}
