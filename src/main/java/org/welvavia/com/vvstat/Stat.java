/*
 * Gathers one playback record. The constructor copies device and app details from the shared
 * profile and the current network, and callers then fill in playback facts and timings through the
 * setters. toString flattens everything into a single tab-separated line, which uploadLocalCacheVV
 * hands to a VVStatTask with the files-directory path unless uploading has been turned off.
 * Request timings follow a small state machine: each start call stamps a time and a status, the
 * matching finish call turns the stamp into a duration, and statOnDestroy closes whichever request
 * is still open.
 */
package org.welvavia.com.vvstat;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;
import java.util.concurrent.RejectedExecutionException;

import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.utils.NetWorkTypeUtils;
import org.welvavia.com.utils.StringUtils;

/**
 * 和UI无关的统计基类
 */
public class Stat {
	/**
	 * The first output column holds the ordinal, not the name, so reordering these constants
	 * changes the recorded values.
	 */
	public enum SOURCE_TYPE {
		/**
		 * 当前事件属于在线
		 */
		TYPE_ONLINE,
		/**
		 * 当前事件属于离线
		 */
		TYPE_OFFLINE,
		/**
		 * 当前事件属于外部
		 */
		TYPE_OUTSIDE
	}

	public static final int STATUS_FALSE = 0;
	public static final int STATUS_TRUE = 1;

	/**
	 * Starting play duration. setPlayDurationOnFinishPlay keeps the larger value, so any real
	 * duration replaces it, and toString writes 0 instead whenever play never started.
	 */
	public static final int VIDEO_HISTORY_FINISH = -1000;
	private static final String TAB = "\t";

	/**
	 * Reads WelvaViaApplication.mProfile, so the profile must be set up before any Stat is built.
	 */
	public Stat(SOURCE_TYPE type) {
		this.type = type;
		// Uploading is on by default; setCurrentVVNotUpload turns it off and isStartPlay turns it
		// back on.
		mCurrentVVUpload = true;
		createTime = StringUtils.dataFormat(new Date());
		deviceID = StringUtils.encoding(WelvaViaApplication.mProfile.imei);
		platform = WelvaViaApplication.mProfile.platform;
		osVersion = WelvaViaApplication.mProfile.os;
		ua = WelvaViaApplication.mProfile.ua;
		version = WelvaViaApplication.mProfile.version;
		resolution = WelvaViaApplication.mProfile.getResolution();

		playDuration = VIDEO_HISTORY_FINISH;
		isAlbumSuccess = STATUS_FALSE;
		isExitOnError = STATUS_FALSE;
		isStartLoad = STATUS_FALSE;
		isStartPlay = STATUS_FALSE;
		isAd = STATUS_FALSE;

		openUDID = WelvaViaApplication.mProfile.openUDID;
		macAddress = WelvaViaApplication.mProfile.macAddr;
		idfv = ""; // 安卓没有，先置为空
		// -1 marks a user type that setUserType has not supplied yet.
		mUserType = -1;
		// initVVInfo writes the static file path shared by every Stat, so each construction
		// overwrites it with this context's files directory.
		initVVInfo(WelvaViaApplication.getContext());
		setNetWork(WelvaViaApplication.getContext());
	}

	private void initVVInfo(Context mContext) {
		mVVFilePath = mContext.getFilesDir().getAbsolutePath();
		vvStatTask = new VVStatTask();
	}

	private void setNetWork(Context mContext) {
		netWork = NetWorkTypeUtils.getNetWorkType(mContext);
		// An empty network type is replaced by "0".
		if (StringUtils.isEmpty(netWork)) {
			netWork = "0";
		}
	}

	/**
	 * 设置当前数据的source用来区分播放状态
	 * 
	 * @param type
	 */

	public void setSourceType(SOURCE_TYPE type) {
		this.type = type;
	}

	/**
	 * 视频id
	 * @param tvId
	 */
	public void setTvId(int tvId) {
		this.tvid = tvId;
	}

	/**
	 * resType
	 * @param resType
	 */
	public void setResType(int resType) {
		this.resType = resType;
	}

	/**
	 * The load start time is stamped even when false is passed, and isStartPlay measures load time
	 * from it.
	 */
	public void isStartLoad(boolean isStartLoad) {
		this.isStartLoad = isStartLoad ? STATUS_TRUE : STATUS_FALSE;
		loadStartTime = System.currentTimeMillis();
	}

	public void isStartPlay(boolean isStartPlay) {
		this.isStartPlay = isStartPlay ? STATUS_TRUE : STATUS_FALSE;
		// Load time stays 0 unless isStartLoad ran first, because loadUsedTime needs a positive
		// start time.
		loadUsedTime();

		if (!mCurrentVVUpload) {
			mCurrentVVUpload = true;
		}
	}

	public void isExitOnError(boolean isExitOnError) {
		this.isExitOnError = isExitOnError ? STATUS_TRUE : STATUS_FALSE;
	}

	/** 只保留较大的播放时长 */
	public void setPlayDurationOnFinishPlay(long playDuration) {
		// Example: from the -1000 default, a finish of 5000 sets 5000, and a later finish of 3000
		// leaves it at 5000.
		this.playDuration = playDuration <= this.playDuration ? this.playDuration
				: playDuration;
	}

	/**
	 * Each call adds one to the count written in the stall column.
	 */
	public void updateAddBufferTimes() {
		this.bufferTimes++;
	}

	/** 设置加载的时间. */
	private void loadUsedTime() {
		if (loadStartTime > 0) {
			loadUseTime = System.currentTimeMillis() - loadStartTime;
		}
	}

	private enum REQUEST_STATUS {
		GET_DETAIL, GET_DETAIL_FINISH, GET_RES, FINISH_REQUEST
	}

	/**
	 * Null until the first request start call; statOnDestroy acts only on GET_DETAIL and GET_RES.
	 */
	private REQUEST_STATUS currentStatus;

	public void setDetailTimeOnStartRequest() {
		this.getDetailStartTime = System.currentTimeMillis();
		this.currentStatus = REQUEST_STATUS.GET_DETAIL;
	}

	public void setDetailTimeOnFinishRequest(int responseCode) {
		// A zero start time means setDetailTimeOnStartRequest never ran, so the duration is
		// recorded as 0 rather than the whole clock value.
		this.getDetailUseTime = 0 != getDetailStartTime ? System
				.currentTimeMillis() - getDetailStartTime : 0;
		// Only a SUCCESS code sets isAlbumSuccess, and nothing here resets it to false.
		this.setGetDetailResponseCode(responseCode);
		this.currentStatus = REQUEST_STATUS.GET_DETAIL_FINISH;
	}

	public void setResTimeOnStartRequest() {
		this.getRealMp4StartTime = System.currentTimeMillis();
		this.currentStatus = REQUEST_STATUS.GET_RES;
	}

	public void setResTimeOnFinishRequest() {
		// Same guard as the detail timing: with no start stamp, the duration is 0.
		this.getRealMp4UseTime = 0 != getRealMp4StartTime ? System
				.currentTimeMillis() - getRealMp4StartTime : 0;
		this.currentStatus = REQUEST_STATUS.FINISH_REQUEST;
	}

	public void setCurrentStatusFinishRequest() {
		this.currentStatus = REQUEST_STATUS.FINISH_REQUEST;
	}

	private String leafCategoryId;
	private int categoryId;
	private long mAlbumId;
	private int mGetDetailResponseCode;
	private int mPayType;
	private String mGps;
	private String mPhoneNum;
	private boolean mIsVip;
	private boolean mIsFee;
	private long mRealPlayTime;
	private boolean mIsP2P;
	private int mVideoPlayerType;
	private String mVideoFileType;

	public void setAlbumId(long albumId) {
		mAlbumId = albumId;
	}

	private void setGetDetailResponseCode(int responseCode) {
		this.mGetDetailResponseCode = responseCode;
		if (responseCode == HttpRequestManager.SUCCESS) {
			isAlbumSuccess = STATUS_TRUE;
		}
	}

	public void setGPS(String gps) {
		this.mGps = gps;
	}

	public void setPayType(int payType) {
		mPayType = payType;
	}

	public void setPhoneNum(String phoneNum) {
		mPhoneNum = phoneNum;
	}

	public void setIsP2P(boolean isP2P) {
		this.mIsP2P = isP2P;
	}

	public void setVideoPlayerType(int videoPlayerType) {
		this.mVideoPlayerType = videoPlayerType;
	}

	public void setVideoFileType(String videoFileType) {
		this.mVideoFileType = videoFileType;
	}

	public void setIsVip(boolean isVip) {
		this.mIsVip = isVip;
	}

	public void setUserType(int userType) {
		this.mUserType = userType;
	}

	public void setIsFee(boolean isFee) {
		this.mIsFee = isFee;
	}

	/** 累加实际播放时长 */
	public void setRealPlayTime(long time) {
		// Each call adds to the total, so calls with 1000 and then 2000 leave 3000.
		mRealPlayTime += time;
	}

	public void setIsAd() {
		isAd = STATUS_TRUE;
	}

	public void setQy(String vt) {
		qy = vt;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Closes a request still open when playback is torn down. A pending detail request is timed
	 * and given response code 0, a pending resource request is timed, and any other status leaves
	 * the timings untouched.
	 */
	public void statOnDestroy() {
		if (this.currentStatus == REQUEST_STATUS.GET_DETAIL) {
			setDetailTimeOnFinishRequest(0);
		} else if (this.currentStatus == REQUEST_STATUS.GET_RES) {
			setResTimeOnFinishRequest();
		}
	}

	/** 当前vv不上传时调用 */
	public void setCurrentVVNotUpload() {
		this.mCurrentVVUpload = false;
	}

	/**
	 * 上传缓存的统计数据
	 */
	public void uploadLocalCacheVV() {
		uploadLocalCacheVV(false);
	}

	/**
	 * Nothing is sent while uploading is off. The record is serialized at call time, and a
	 * RejectedExecutionException from the executor is printed and swallowed, so the caller carries
	 * on without this record.
	 */
	public void uploadLocalCacheVV(boolean isForceWriteFile) {
		if (mCurrentVVUpload) {
			try {
			    getVVStatTask().execute(toString(), mVVFilePath, isForceWriteFile);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	private static String mVVFilePath;
	private boolean mCurrentVVUpload;

	private VVStatTask vvStatTask;

	/**
	 * The cached task is returned only when its status is FINISHED; otherwise each call builds a
	 * new task that is not kept in the field.
	 */
	private VVStatTask getVVStatTask() {
		if (vvStatTask == null) {
			vvStatTask = new VVStatTask();
		}

		if (vvStatTask.getStatus() == AsyncTask.Status.FINISHED) {
			return vvStatTask;
		} else {
			return new VVStatTask();
		}
	}

	/**
	 * Columns are positional and their order is the record format, so moving one shifts every
	 * later column. Null strings pass through StringUtils.toStr with an empty default, and
	 * booleans become 1 or 0. The exit-on-error and play-duration columns hold their values only
	 * when isStartPlay is STATUS_TRUE; a record that never started play writes 0 for both instead
	 * of the stored flag and -1000.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(type.ordinal()).append(TAB)/** 数据来源 */
				.append(createTime).append(TAB)/** 创建数据的时间 */
				.append(deviceID).append(TAB)/** 设备ID */
				.append(platform).append(TAB)/** 平台 */
				.append(osVersion).append(TAB)/** Android 版本 */
				.append(resolution).append(TAB)/** 分辨率 */
				.append(ua).append(TAB)/** UA */
				.append(netWork).append(TAB)/** 当前网络 */
				.append(StringUtils.toStr(uid, "")).append(TAB)/** 用户ID */
				.append(mkey).append(TAB)/** 密钥 */
				.append(version).append(TAB)/** 软件版本 */
				.append(tvid).append(TAB)/** 视频Id */
				.append(fromType).append(TAB)/** 接入渠道 */
				.append(StringUtils.toStr(fromSubType, "")).append(TAB)/** 二级渠道 */
				.append(categoryId).append(TAB)/** 频道Id */
				.append(StringUtils.toStr(leafCategoryId, ""))
				.append(TAB)/** 子频道Id */
				.append(isAd).append(TAB)/** 是否是广告vv */
				.append(adRequestTime).append(TAB).append(isStartLoad)
				.append(TAB)/** 是否开始加载 */
				.append(isStartPlay).append(TAB)/** 是否开始播放 */
				.append(loadUseTime).append(TAB)
				/** 加载时长 */
				.append(isStartPlay == STATUS_TRUE ? isExitOnError
						: STATUS_FALSE).append(TAB)
				/** 是否异常退出 */
				.append(isStartPlay == STATUS_TRUE ? playDuration : 0)
				.append(TAB)/** 播放时长 */
				.append(resType).append(TAB)/** 流 */
				.append(bufferTimes).append(TAB)/** 卡顿 */
				.append(isAlbumSuccess).append(TAB)/** 是否请求详情成功 */
				.append(getDetailUseTime).append(TAB)/** 请求详情毫秒数 */
				.append(getRealMp4UseTime).append(TAB)
				/** 请求下发real_mp4使用的毫秒数 */
				.append(StringUtils.toStr(mGps, "")).append(TAB)/** gps信息 */
				.append(mGetDetailResponseCode).append(TAB)
				/** getdetail返回码 */
				.append(mAlbumId).append(TAB) /** album id */
				.append(mPayType).append(TAB)/** 计费类型 */
				.append(mVideoPlayerType).append(TAB)/** 播放器类型 */
				.append(StringUtils.toStr(mVideoFileType, "")).append(TAB)
				/** 文件类型 */
				.append(StringUtils.toStr(macAddress, "")).append(TAB)/** 设备MAC */
				.append(StringUtils.toStr(openUDID, "")).append(TAB)/** openUDID */
				.append(StringUtils.toStr(mPhoneNum, "")).append(TAB)/** 手机号 */
				.append(mIsVip ? STATUS_TRUE : STATUS_FALSE).append(TAB)/** 是否vip */
				.append(mUserType).append(TAB)
				/** 用户类型：普通、体验、VIP */
				.append(mIsFee ? STATUS_TRUE : STATUS_FALSE).append(TAB)
				/** 是否收费 */
				.append(mRealPlayTime).append(TAB)/** 实际播放时长 */
				.append(mIsP2P ? STATUS_TRUE : STATUS_FALSE).append(TAB)/** 是否P2P播放 */
				.append(0).append(TAB)
				/** 统计信息ID */
				.append(StringUtils.toStr(idfv, "")).append(TAB)
				.append(StringUtils.toStr(qy, ""));
		return buf.toString();
	}

	private String deviceID;
	private String platform;
	private String osVersion;
	private String ua;
	private String uid;
	/**
	 * Field initializers run before the constructor body, so the profile is read here even before
	 * the constructor's own profile reads.
	 */
	private String mkey = WelvaViaApplication.mProfile.key;
	private String version;
	private String resolution;
	private int resType;
	private int isAlbumSuccess;
	private int fromType;
	private String fromSubType;
	private int isAd;
	private long adRequestTime = 0L;
	private int isExitOnError;
	private int isStartLoad;
	private int isStartPlay;
	/**
	 * The constructor sets it to VIDEO_HISTORY_FINISH as well.
	 */
	private long playDuration = VIDEO_HISTORY_FINISH;
	private int bufferTimes = 0;
	private long getDetailUseTime = 0L;
	private long getRealMp4UseTime = 0L;

	/**
	 * Zero means the matching start call has not run, and the finish calls check for it.
	 */
	private long getDetailStartTime = 0L;
	private long getRealMp4StartTime = 0L;

	private long loadUseTime;
	private long loadStartTime = 0L;
	private String netWork;
	private String openUDID;
	private String macAddress;
	private String idfv;
	/**
	 * 来源
	 */
	private SOURCE_TYPE type;
	private String createTime;
	private int tvid;
	private int mUserType;
	private String qy;

}
