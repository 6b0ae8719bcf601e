/*
 * Collects device, network and screen values and turns them into URL query strings. toString and
 * initLoginString read the same public fields, so imei, version, os and ua must be filled before
 * either is called; a null string not passed through StringUtils.encoding appears as the text
 * null. Only imei, os and ua pass through StringUtils.encoding; other values go into the query as
 * they are.
 */
package org.welvavia.com.model;

import java.util.ArrayList;

import org.welvavia.com.utils.StringUtils;

public class SystemProfile {


	/* 统计请求参数 */
	public final String TGSTATISTICS_KEY = "YOUR_STATISTICS_KEY";
	
	/* 快播请求参数*/
	public  String key = "YOUR_API_KEY";
	public  String platform = "android";
	public  String imsi;
	public  String imei;
	public  String ua;
	public  String openUDID;
	public  String os;
	public  String version;
	
	public String network;
	public int screen_width;
	public int screen_height;
	public float density;
	public float screenInch;
	
	public String operator;
	public String phoneNum;
	public int soup;
	public ArrayList<SoFile> soFileArr;
	
	
	/* 媒体库设备参数 */
	public String operator_name;
	
	public String version_so;
	
	public String simSerialNumber;
	
	public String macAddr;
	
	public String brand;
	
	public int densityDp;
	
	public int heightWithOutStatus;
	
	public int open_p2p;
	
	public int p2p_pa;
	
	

	
	/**
	 * Joins width and height with an asterisk, so 720 and 1280 give 720*1280; unset fields give
	 * 0*0.
	 */
	public String getResolution() {
		return screen_width + "*" + screen_height;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(StringUtils.encoding(imei))
				.append("&ver=").append(version)
				.append("&key=").append(key)
				.append("&platform=").append(platform)
				.append("&imei=").append(imei)
				.append("&imsi=").append(imsi)
				.append("&ua=").append(StringUtils.encoding(ua));
		return sb.toString();
	}

	/**
	 * Builds the login query with device_pid empty, gps fixed at 0, and type=json plus
	 * include_all=1 at the end; network fills access_type and density fills scdensity.
	 */
	public String initLoginString() {
		StringBuffer sb = new StringBuffer();
		sb.append("key=").append(key).append("&")
				.append("id=").append(StringUtils.encoding(imei))
				.append("&")
				.append("version=").append(version)
				.append("&platform=").append(platform).append("&")
				.append("imei=")
				.append(imei)
				.append("&")
				.append("os=").append(StringUtils.encoding(os)).append("&")
				.append("imsi=").append(imsi).append("&")
				.append("device_pid=").append("").append("&")
				.append("resolution=").append(getResolution()).append("&")
				.append("ua=").append(StringUtils.encoding(ua)).append("&")
				.append("access_type=").append(network).append("&")
				.append("gps=").append(0).append("&")
				.append("scdensity=").append(density).append("&type=json")
				.append("&include_all=1");

		return sb.toString();
	}
}
