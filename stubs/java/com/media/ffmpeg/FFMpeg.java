/*
 * Stand-in (not the real library) for the FFMpeg native library loader. Nothing native is loaded:
 * the stand-in is always ready.
 */
package com.media.ffmpeg;

public class FFMpeg {

	private static FFMpeg mInstance;

	public static synchronized FFMpeg getInstance() {
		if (mInstance == null) {
			mInstance = new FFMpeg();
		}
		return mInstance;
	}

	public boolean isLoadLibs() {
		return true;
	}
}
