/*
 * Stand-in (not the real library) for the native player's decode types.
 */
package org.qiyi.android.coreplayer.utils;

public class LocalPlayerLib {

	public enum VIDEO_DECODE_TYPE {
		TYPE_TS, TYPE_TSHW, TYPE_LOCAL, TYPE_MP4
	}
}
