/*
 * Turns three system broadcasts into callbacks on the activity that registered the receiver. They
 * are the user unlocking the screen, a connectivity change, and the close-system-dialogs broadcast
 * when its reason extra is "homekey". Nothing happens when the receiving context is not a
 * BaseFragmentActivity.
 */
package org.welvavia.com.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.welvavia.com.BaseFragmentActivity;

/**
 * BaseFragmentActivity注册的广播：解锁、网络变化、home键，收到后回调该activity
 */
public class BaseBroadcastReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		// For a registered receiver, the context passed in is the one it was registered with, so
		// only registration by a BaseFragmentActivity leads to callbacks.
		if (!(context instanceof BaseFragmentActivity)) {
			return;
		}
		BaseFragmentActivity activity = (BaseFragmentActivity) context;
		String action = intent.getAction();
		if (Intent.ACTION_USER_PRESENT.equals(action)) {
			activity.onUserPress();
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			activity.onNetWorkChange();
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			//home键
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
				// Other reasons for closing system dialogs are ignored.
				activity.onHomeKeyPress();
			}
		}
	}
}
