/*
 * Classifies the active network from ConnectivityManager. No active or no connected network is
 * OFF, and Wi-Fi is WIFI. Mobile is split by subtype into 2G for the listed older radio types and
 * 3G for every other subtype, and any other type is OTHER. getNetWorkType maps that status to a
 * short label.
 */
package org.welvavia.com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkTypeUtils {

	public enum NetworkStatus {
		OFF, WIFI, MOBILE_2G, MOBILE_3G, OTHER
	}

	/**
	 * 当前网络状态：无网络或未连接为OFF，wifi为WIFI，移动网络按子类型分2G和3G，其它为OTHER
	 */
	public static NetworkStatus getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetworkStatus.OFF;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NetworkStatus.WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NetworkStatus.MOBILE_2G;
			default:
				// Every mobile subtype not listed above falls here and is reported as 3G.
				return NetworkStatus.MOBILE_3G;
			}
		default:
			return NetworkStatus.OTHER;
		}
	}

	/**
	 * 网络类型名称："wifi"、"2G"、"3G"，无网络为""
	 */
	public static String getNetWorkType(Context context) {
		switch (getNetworkStatus(context)) {
		case WIFI:
			return "wifi";
		case MOBILE_2G:
			return "2G";
		case MOBILE_3G:
			return "3G";
		default:
			// OFF and OTHER both give "", so a connection that is neither Wi-Fi nor mobile, such
			// as Ethernet, looks the same as no network.
			return "";
		}
	}
}
