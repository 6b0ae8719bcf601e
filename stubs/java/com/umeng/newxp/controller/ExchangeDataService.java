/*
 * Stand-in (not the real library) for the ad SDK's ExchangeDataService: it holds no data.
 */
package com.umeng.newxp.controller;

import android.util.Log;

public class ExchangeDataService {

	public ExchangeDataService() {
		Log.i("ExchangeDataService", "created");
	}
}
