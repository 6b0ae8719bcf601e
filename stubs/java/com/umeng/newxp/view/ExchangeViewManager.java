/*
 * Stand-in (not the real library) for the ad SDK's ExchangeViewManager: it only logs what it is
 * told and shows nothing.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

	private static final String TAG = "ExchangeViewManager";

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		Log.i(TAG, "created for " + context);
	}

	public void addView(int type, View view) {
		Log.i(TAG, "addView " + type + " " + view);
	}
}
