/*
 * Builds request URLs for the API endpoints, plus the POST parameter list, mostly by appending
 * query parameters to the profile's own string form. Most queries carry an r parameter, the MD5 of
 * the profile version, a colon and one request-specific value. Detail, resource and init-login
 * requests also carry rt, supplied by getRate, which caches its value in a static field and in
 * shared preferences. Tags requests read the timestamp that ParseJson.parseTags stores.
 */
package org.welvavia.com.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.qiyi.android.coreplayer.utils.HelpFunction;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.utils.SharedPreferencesFactory;
import org.welvavia.com.utils.StringUtils;

/**
 * 
 * @description : URL生成工具类
 * 
 */
public class URLContainer {

	/**
	 * The system property welvavia.server is read once at class load and replaces the default root
	 * of all three endpoint constants. Only HOST adds the /BoBaApi/ path.
	 */
	public static final String HOST = System.getProperty("welvavia.server", "http://iface4.iqiyi.com") + "/BoBaApi/";
	public static final String EQ = "?";
	public static final String EN = "=";
	public static final String API_INIT = "init";
	public static final String API_GETTAG = "getTags";
	public static final String API_GETTOPLIST = "getTopList";
	public static final String API_GET_VIDEODETAIL = "getDetail";
	public static final String API_GET_RES = "getRes";
	public static final String API_GET_SEARCH = "search";
	private static final String API_INITLOGIN = System.getProperty("welvavia.server", "http://iface.qiyi.com") + "/api/initLogin";
	private static final String API_VV_STAT = System.getProperty("welvavia.server", "http://iface.qiyi.com") + "/api/vvlog.jsp";

	/**
	 * 0 means the rate is not yet known. Once non-zero it is kept for the life of the process.
	 */
	private static int mRate;

	public static String getInitAPI() {
		StringBuilder builder = new StringBuilder();
		builder.append(HOST).append(API_INIT);
		return builder.toString();
	}

	/**
	 * 
	 * @description : post请求带的参数
	 * @return
	 */
	public static List<NameValuePair> getPostParams() {
		// id and imei both carry the profile IMEI, and r is the MD5 of version:imei.
		List<NameValuePair> mPostParams = new ArrayList<NameValuePair>();
		mPostParams.add(new BasicNameValuePair("key", WelvaViaApplication.mProfile.key));
		mPostParams.add(new BasicNameValuePair("ver", WelvaViaApplication.mProfile.version));
		mPostParams.add(new BasicNameValuePair("id", WelvaViaApplication.mProfile.imei));
		mPostParams.add(new BasicNameValuePair("platform", WelvaViaApplication.mProfile.platform));
		mPostParams.add(new BasicNameValuePair("imei", WelvaViaApplication.mProfile.imei));
		mPostParams.add(new BasicNameValuePair("imsi", WelvaViaApplication.mProfile.imsi));
		mPostParams.add(new BasicNameValuePair("ua", WelvaViaApplication.mProfile.ua));
		mPostParams.add(new BasicNameValuePair("r", StringUtils.md5(WelvaViaApplication.mProfile.version + ":" + WelvaViaApplication.mProfile.imei)));
		return mPostParams;
	}

	public static String getTagsAPI() {
		// 0 until ParseJson.parseTags first stores a timestamp. The same value is both sent and
		// hashed into r.
		long ts = SharedPreferencesFactory.get("KEY_CATEGORY_TIME", 0L);
		// base goes straight after the question mark, and every later parameter begins with an
		// ampersand.
		String base = WelvaViaApplication.mProfile.toString();
		String r = StringUtils.md5(WelvaViaApplication.mProfile.version + ":" + ts);
		String tsParam = "&ts=" + ts;
		StringBuilder builder = new StringBuilder();
		builder.append(HOST).append(API_GETTAG).append(EQ).append(base).append("&r=").append(r).append(tsParam);
		return builder.toString();
	}

	public static String getTopList(int cid, int pn) {
		String base = WelvaViaApplication.mProfile.toString();
		String cidParam = "&cid=" + cid;
		// r hashes the sum of cid and pn, not the two values separately: cid 3 with pn 2 hashes
		// version:5.
		String r = StringUtils.md5(WelvaViaApplication.mProfile.version + ":" + (cid + pn));
		String pnParam = "&pn=" + pn;
		StringBuilder builder = new StringBuilder();
		builder.append(HOST).append(API_GETTOPLIST).append(EQ).append(base).append(cidParam).append(pnParam).append("&r=").append(r);
		return builder.toString();
	}

	public static String getDetail(long aid, int cid, int pn) {
		String base = WelvaViaApplication.mProfile.toString();
		String aidParam = "&aid=" + aid;
		String cidParam = "&cid=" + cid;
		// r hashes only aid, even though cid and pn are also sent.
		String r = StringUtils.md5(WelvaViaApplication.mProfile.version + ":" + aid);
		String pnParam = "&pn=" + pn;
		String rateParam = "&rt=" + getRate();
		StringBuilder builder = new StringBuilder();
		builder.append(HOST).append(API_GET_VIDEODETAIL).append(EQ).append(base).append(aidParam).append(cidParam).append("&r=").append(r).append(pnParam).append(rateParam);
		return builder.toString();
	}

	/**
	 * tvId is appended only when tvid is positive. Zero or a negative value gives the plain detail
	 * URL.
	 */
	public static String getDetail(long aid, int cid, int pn, int tvid) {
		if (tvid > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(getDetail(aid, cid, pn)).append("&tvId=").append(tvid);
			return builder.toString();
		} else {
			return getDetail(aid, cid, pn);
		}
	}

	public static String getRes(long aid, int cid, int tvid, int set, long ts, int type) {
		String base = WelvaViaApplication.mProfile.toString();
		String aidParam = "&aid=" + aid;
		String cidParam = "&cid=" + cid;
		String tvidParam = "&tvid=" + tvid;
		// r hashes only tvid.
		String r = StringUtils.md5(WelvaViaApplication.mProfile.version + ":" + tvid);
		String setParam = "&set=" + set;
		String tsParam = "&ts=" + ts;
		String typeParam = "&type=" + type;
		String rateParam = "&rt=" + getRate();
		StringBuilder builder = new StringBuilder();
		builder.append(HOST).append(API_GET_RES).append(EQ).append(base).append(aidParam).append(cidParam).append(tvidParam).append("&r=").append(r).append(setParam).append(tsParam).append(typeParam).append(rateParam);
		return builder.toString();
	}

	public static String getSearch(String key, int pn) {
		String base = WelvaViaApplication.mProfile.toString();
		// The keyword is hashed and appended to wd exactly as passed.
		String r = StringUtils.md5(WelvaViaApplication.mProfile.version + ":" + key);
		String pnParam = "&pn=" + pn;
		String keywordParam = "&wd=" + key;
		StringBuilder builder = new StringBuilder();
		builder.append(HOST).append(API_GET_SEARCH).append(EQ).append(base).append("&r=").append(r).append(pnParam).append(keywordParam);
		return builder.toString();
	}

	public static String getInitLogin() {
		// Uses initLoginString instead of toString as the base, and adds no r parameter.
		String base = WelvaViaApplication.mProfile.initLoginString();
		String rateParam = "&rt=" + getRate();
		StringBuilder builder = new StringBuilder();
		builder.append(API_INITLOGIN).append(EQ).append(base).append(rateParam);
		return builder.toString();
	}

	/**
	 * 
	 * @description : 统计
	 * @return
	 */
	public static String getStat() {
		return API_VV_STAT;
	}

	/**
	 * Looks first in the cached field, then in stored KEY_RATE, then measures with HelpFunction,
	 * saving the rate and a CPU clock guess. If HelpFunction throws, KEY_RATE is not written, so a
	 * later run measures again. A measured 0 is stored as 0 and retried on the next call.
	 */
	private static int getRate() {
		if (mRate == 0) {
			mRate = SharedPreferencesFactory.get("KEY_RATE", 0);
		}
		if (mRate == 0) {
			HelpFunction mHelpFunction;
			try {
				mHelpFunction = new HelpFunction();
				mRate = mHelpFunction.getTSTypeFormat();
				SharedPreferencesFactory.set("KEY_CPULOCK", mHelpFunction.guessCpuClock());
			} catch (Exception e) {
				return mRate;
			}
			SharedPreferencesFactory.set("KEY_RATE", mRate);
		}
		return mRate;
	}

}
