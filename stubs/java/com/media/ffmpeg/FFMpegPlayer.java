/*
 * Stand-in (not the real library) for the FFMpeg native player and P2P kernel. It reads the
 * duration through MediaReader and writes a plain placeholder picture for a frame. The kernel_*
 * calls of the native P2P kernel do nothing (P2PTools only reaches them after loading native
 * libraries, which a JVM cannot).
 */
package com.media.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;

public class FFMpegPlayer {

	private static final String TAG = "FFMpegPlayer";

	/**
	 * 时长（毫秒），读不出时为 0
	 */
	public int getInfoDuration(String path) {
		try {
			InputStream in = MediaReader.open(null, path);
			try {
				return MediaReader.readDuration(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "getInfoDuration " + path + ": " + e);
			return 0;
		}
	}

	/**
	 * 把 pos 处的画面存到 pic：替身写一张纯色的占位图（PNG），成功返回 0，失败返回 -1
	 */
	public int saveFrame(String path, int pos, String pic) {
		Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.DKGRAY);
		try {
			FileOutputStream out = new FileOutputStream(pic);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return 0;
		} catch (Exception e) {
			Log.w(TAG, "saveFrame " + path + " -> " + pic + ": " + e);
			return -1;
		} finally {
			bitmap.recycle();
		}
	}

	public int smartFrame(String path, String pic) {
		return saveFrame(path, 0, pic);
	}

	/** 替身不区分格式 */
	public int getVideoFormats(String path) {
		return 0;
	}

	public static void kernel_start(String path, int timeout, String tag, int first) {
	}

	public static void kernel_setmode(int mode) {
	}

	public static void kernel_settaskpreloadoffset(int offset) {
	}

	public static int kernel_getPort() {
		return -1;
	}

	public static boolean kernel_p2pSupported() {
		return false;
	}

	public static void kernel_pause() {
	}

	public static void kernel_stop() {
	}

	public static void kernel_stopPlay(String url) {
	}

	public static void kernel_clearCache() {
	}

	public static void kernel_setVIPInfo(String info) {
	}

	public static int kernel_removeOffline(String url) {
		return 0;
	}

	public static void kernel_preload(String url, int at, int bt, int et, int ht, int vip) {
	}

	public static void kernel_pauseOfflineTask(String url) {
	}

	public static void kernel_resumeOfflineTask(String url) {
	}
}
