/*
 * Stand-in (not the real library) for the tracking SDK's IRMonitor: it only logs what it is told.
 */
package cn.com.iresearch.mapptracker;

import android.content.Context;
import android.util.Log;

public class IRMonitor {

	private static final String TAG = "IRMonitor";

	private static IRMonitor mInstance;

	private Context mContext;

	public static synchronized IRMonitor getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new IRMonitor();
		}
		mInstance.mContext = context;
		return mInstance;
	}

	public void Init(String appKey, String uid, boolean debug) {
		Log.i(TAG, "Init " + appKey + " " + uid + " " + debug);
	}

	public void onResume() {
		Log.i(TAG, "onResume " + mContext);
	}

	public void onPause() {
		Log.i(TAG, "onPause " + mContext);
	}
}
