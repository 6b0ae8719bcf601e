/*
 * Logs create, delete, modify and both move events that FileObserver reports under the watched
 * path. Events arrive only after startWatching is called on it.
 */
package org.welvavia.com.listener;

import android.os.FileObserver;
import android.util.Log;

/**
 * 监听sd卡目录的文件变化并打印日志
 */
public class SDCardListener extends FileObserver {
	private static final String TAG = "SDCardListener";

	public SDCardListener(String path) {
		super(path);
	}

	@Override
	public void onEvent(int event, String path) {
		// Masking with ALL_EVENTS strips flag bits such as the directory flag, so an event on a
		// subfolder still matches its case; any other event falls to default and is ignored.
		switch (event & FileObserver.ALL_EVENTS) {
		case FileObserver.CREATE:
			Log.d(TAG, "create: " + path);
			break;
		case FileObserver.DELETE:
			Log.d(TAG, "delete: " + path);
			break;
		case FileObserver.MODIFY:
			Log.d(TAG, "modify: " + path);
			break;
		case FileObserver.MOVED_FROM:
			Log.d(TAG, "moved from: " + path);
			break;
		case FileObserver.MOVED_TO:
			Log.d(TAG, "moved to: " + path);
			break;
		default:
			break;
		}
	}
}
