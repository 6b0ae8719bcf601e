/*
 * Stand-in (not the real library) for the native player's CPU information: the features stated
 * on the Features line of /proc/cpuinfo.
 */
package org.qiyi.android.coreplayer.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AndroidInfos {

	public static boolean ifSupprotNeon() {
		return hasFeature("neon");
	}

	public static boolean ifSupprotVfp() {
		return hasFeature("vfp");
	}

	private static boolean hasFeature(String feature) {
		String features = readCpuInfo("Features");
		return features != null && (" " + features + " ").contains(" " + feature + " ");
	}

	/**
	 * /proc/cpuinfo 中 key 一行冒号后的值，没有时为 null
	 */
	static String readCpuInfo(String key) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int colon = line.indexOf(':');
					if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
						return line.substring(colon + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
		}
		return null;
	}
}
