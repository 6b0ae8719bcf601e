/*
 * Stand-in (not the real library) for the native player's helper: the TS format it decodes and
 * the CPU clock stated in /proc/cpuinfo.
 */
package org.qiyi.android.coreplayer.utils;

public class HelpFunction {

	/** 替身只有一种 TS 格式 */
	public int getTSTypeFormat() {
		return 1;
	}

	/**
	 * CPU 主频（kHz，P2PTools 以 1000000 为 1GHz），/proc/cpuinfo 没写时为 0
	 */
	public int guessCpuClock() {
		String mhz = AndroidInfos.readCpuInfo("cpu MHz");
		return mhz == null ? 0 : (int) (Double.parseDouble(mhz) * 1000);
	}
}
