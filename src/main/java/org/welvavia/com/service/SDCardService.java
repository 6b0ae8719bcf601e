/*
 * Background service that tracks external storage. On creation it registers a receiver for media
 * mount and unmount broadcasts. On start it begins an SDCardListener watch on the external storage
 * root. Bound clients get the service instance through SDCardBinder. onDestroy unregisters the
 * receiver and stops the watcher. The receiver only prints which of the two actions arrived.
 */
package org.welvavia.com.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import org.welvavia.com.listener.SDCardListener;
import org.welvavia.com.utils.StringUtils;

public class SDCardService extends Service {
	private SDCardBinder sdBinder = new SDCardBinder();

	/**
	 * Local binder whose getService hands back the running instance, so code in the same process
	 * can call the service directly.
	 */
	class SDCardBinder extends Binder {
		public SDCardService getService() {
			return SDCardService.this;
		}
	}

	private SDCardListener sdCardListener;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("jdoe", "oncreate");
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		myFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI for the mount point, and without this data scheme the
		// filter would match none of them.
		myFilter.addDataScheme("file");
		registerReceiver(sdcardOpReceiver, myFilter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("jdoe", "onStart");
		// The listener is created once per service instance, so later start commands reuse it. A
		// null intent creates nothing.
		if (intent != null && sdCardListener == null) {
			sdCardListener = new SDCardListener(Environment
					.getExternalStorageDirectory().getAbsolutePath());
			sdCardListener.startWatching();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sdcardOpReceiver);
		if (sdCardListener != null) {
			sdCardListener.stopWatching();

		}
	}

	/**
	 * sd卡操作接收广播
	 */
	private BroadcastReceiver sdcardOpReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = StringUtils.toStr(intent.getAction(), "");
			// equals is called on the constant, so an action that matches neither constant simply
			// falls through both branches.
			if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				System.out.println("jdoe==ACTION_MEDIA_UNMOUNTED");
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				System.out.println("jdoe==ACTION_MEDIA_MOUNTED");
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return sdBinder;
	}

}
