/*
 * Static pass-through to the StatService analytics library, so screens can report resume, pause,
 * page start and end, channel and custom events without referencing the library directly. Each
 * method forwards its arguments unchanged. Resume and pause have both Context and Fragment
 * overloads.
 */
package org.welvavia.com.stat;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.baidu.mobstat.StatService;

public class BaiduStatisController {

	public static void onResume(Context context) {
		StatService.onResume(context);
	}

	public static void onResume(Fragment fragment) {
		StatService.onResume(fragment);
	}

	public static void onPageStart(Context context, String pageId) {
		StatService.onPageStart(context, pageId);
	}

	public static void onPageEnd(Context context, String pageId) {
		StatService.onPageEnd(context, pageId);
	}

	public static void onPause(Context context) {
		StatService.onPause(context);
	}

	public static void onPause(Fragment fragment) {
		StatService.onPause(fragment);
	}

	/**
	 * Forwards to StatService.setAppChannel; only the method name differs from the library call.
	 */
	public static void setChannel(String channel) {
		StatService.setAppChannel(channel);
	}

	/**
	 * label is passed through as given alongside eventId.
	 */
	public static void onEvent(Context context, String eventId, String label) {
		StatService.onEvent(context, eventId, label);
	}
}
