package org.welvavia.com.utils;

import android.content.Context;
import android.util.Log;

import com.media.ffmpeg.FFMpegPlayer;

import java.io.File;

import org.welvavia.com.WelvaViaApplication;

public class P2PTools {


	private static final String LOCALHOST = "127.0.0.1";

	private static final int MODE_302 = 1;

	/** p2p仅支持http */
	private static final int MODE_HTTP = 2;

	/** p2p仅支持p2p */
	private static final int MODE_P2P = 3;

	/** p2p支持http和p2p */
	private static final int MODE_HTTP_AND_P2P = 4;

	/**
	 * Shared open flag, set by initP2P and also settable from outside through setOpen.
	 */
	private static boolean mIsOpen;
	/**
	 * Zero until initP2P reads it from the kernel. The URL rewriters treat -1 as having no port.
	 */
	private static int mPort;
	private static final int mTimeOut = 10;
	private static String mP2PFilePath = "";
	private static String mP2PFilePathSdCard = "";
	private static String mP2PFilePathInternal = "";
	public static final long P2P_LOWEST_MEMORY_SIZE = 734003200L; // 给P2P分成700M
	private static String mQiyiAppTag = "BoBa";

	public static final String ROOT_FILE_PATH = "/";

	public static final String P2P_CACHE_FILE_PATH = "BoBaP2P";

	/** 是否是首次启动的标志 **/
	public static final String P2P_FIRST_START = "P2P_FIRST_START";

	private static boolean sLoaded = false;

	/**
	 * When START_DOWNLOAD_SO_FILE is 1, the downloaded copies are tried first. Each must exist, be
	 * readable and be non-empty, and the first one that fails these checks ends that path. If that
	 * path does not mark success, the bundled libraries are loaded by name instead. sLoaded caches
	 * success so later calls return at once; after a failure, the next call tries again.
	 */
	private static boolean loadLibs() {
		boolean fail;
		fail = false;

		if (sLoaded == false) {
			try {
				if (SharedPreferencesFactory.get(
						"START_DOWNLOAD_SO_FILE", 0) == 1) {
					String[] libsPath = { "/data/data/com.qiyi.video/files/libffmpeg.so",
							"/data/data/com.qiyi.video/files/libKey.so",
							"/data/data/com.qiyi.video/files/libemsnet.so",
							"/data/data/com.qiyi.video/files/libkernel.so" };
					for (int i = 0; i < libsPath.length; i++) {
						File fl = new File(libsPath[i]);
						if (fl == null || !fl.exists() || !fl.canRead()
								|| fl.length() <= 0) {
							fail = true;
							break;
						}
						System.load(libsPath[i]);
					}
					if (!fail) {
						sLoaded = true;
					}
				}
			} catch (UnsatisfiedLinkError e) {
				Log.d("FFMpeg", "Couldn't load lib File: " + e.getMessage());
			}

			if (!sLoaded) {
				fail = false;
				try {
					System.loadLibrary("Key");
					System.loadLibrary("emsnet");
					System.loadLibrary("ffmpeg");
					System.loadLibrary("kernel");
				} catch (UnsatisfiedLinkError e) {
					Log.d("FFMpeg", "Couldn't load lib System: " + e.getMessage());
					fail = true;
				}

				if (!fail) {
					sLoaded = true;
				}
			}
		} 
		
		return sLoaded;
	}

	/**
	 * 初始化p2p
	 */
	public static void initP2P(Context mContext) {

		// Does nothing unless P2P is not yet open and the stored KEY_CPULOCK value is above
		// 1000000.
		if (!mIsOpen && SharedPreferencesFactory.get("KEY_CPULOCK", 0) > 1000000) {
			try {
				mP2PFilePathSdCard = "/mnt/sdcard/" + P2P_CACHE_FILE_PATH;
				mP2PFilePathInternal = mContext.getFilesDir().getAbsolutePath()+ "/" + P2P_CACHE_FILE_PATH;
				// The cache starts on internal storage; checkMemory may later switch mP2PFilePath
				// to the SD card path.
				mP2PFilePath = mP2PFilePathInternal;
				
				if (WelvaViaApplication.mProfile.open_p2p == 1 && loadLibs()) {
					// The tag is appended to its current value, so after one successful load it
					// reads BoBa-version-imei.
					mQiyiAppTag = mQiyiAppTag + "-"
							+ WelvaViaApplication.mProfile.version + "-"
							+ WelvaViaApplication.mProfile.imei;
					try {
						if (SharedPreferencesFactory.get(
								P2PTools.P2P_FIRST_START, 0) == 0) {
							FFMpegPlayer.kernel_start(mP2PFilePath, mTimeOut,
									mQiyiAppTag, 1);
							SharedPreferencesFactory.set(
									P2P_FIRST_START, 1);
						} else {
							FFMpegPlayer
									.kernel_start(mP2PFilePath, mTimeOut, mQiyiAppTag, 0);
						}

						FFMpegPlayer.kernel_setmode(MODE_HTTP_AND_P2P);
						FFMpegPlayer.kernel_settaskpreloadoffset(WelvaViaApplication.mProfile.p2p_pa);
						mPort = FFMpegPlayer.kernel_getPort();

						// The flag follows the kernel's own support report, not just a successful
						// start. An UnsatisfiedLinkError from any of these kernel calls leaves it
						// false.
						mIsOpen = FFMpegPlayer.kernel_p2pSupported();
					} catch (UnsatisfiedLinkError e) {
						mIsOpen = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * p2p转换
	 */
	public static String getLocalPlayAddr(String url) {
		String localurl = url;
		if (mIsOpen && mPort != -1 && localurl.indexOf("meta.video.qiyi.com") > -1)
		{
			localurl = localurl.replace("meta.video.qiyi.com", "127.0.0.1:" + mPort);
		}
		return localurl;
	}

	public static String getLocalPlayAddr(String query, long at, long bt, long et, long ht, boolean vip, String fid, String ps,int useppsp2p,int tvid,String vid) {
		String clonedurl = query;
		if (mIsOpen) {
			String[] urlParts = getHostName(clonedurl); 
			if (!StringUtils.isEmptyArray(urlParts)) {
				if (mPort != -1) {
					clonedurl = clonedurl.replace(urlParts[0], LOCALHOST + ":" + mPort );
					if (vip) setVipInfoP2P(urlParts);
					StringBuilder sb = new StringBuilder();
					// Appends to an existing query string, or starts one when the URL has none.
					if (clonedurl.contains("?")) {
						sb.append("&");
					} else {
						sb.append("?");
					}
					sb.append("host=").append(urlParts[0])
					.append("&at=").append(at)
					.append("&bt=").append(bt)
					.append("&et=").append(et)
					.append("&ht=").append(ht)
					.append("&vip=").append(vip ? 1 : 0)
					.append("&fid=").append(fid)
					.append("&ps=").append(ps)
					.append("&useppsp2p=").append(useppsp2p)
					.append("&tvid=").append(tvid)
					.append("&vid=").append(vid)
					.append("&p2plog=").append(0);
					clonedurl = clonedurl + sb.toString();
				}
			}
		}
		return clonedurl;
	}

	public static void pauseP2P() {
		if (mIsOpen) {
			FFMpegPlayer.kernel_pause();
		}
	}
	
	public static void stopP2P() {
		if (mIsOpen) {
			FFMpegPlayer.kernel_stop();
		}
	}
	
	/***
	 * 停止缓存
	 * */
	public static void stopPlayP2P(String playUrl) {
		if (mIsOpen && !StringUtils.isEmpty(playUrl)) {
			FFMpegPlayer.kernel_stopPlay(playUrl);
		}
	}

	/**
	 * 清除文件夹内的所有缓存
	 * */
	public static void clearCacheP2P() {
		if (mIsOpen) {
			FFMpegPlayer.kernel_clearCache();
			
			String filePath = mP2PFilePathSdCard;
			if (mP2PFilePath.equals(mP2PFilePathSdCard)){
				filePath = mP2PFilePathInternal;
			}

			File offlinefiles = new File(filePath);

			if (offlinefiles.exists() && offlinefiles.isDirectory()) {	
				offlinefiles.delete();
			}
		}
	}
	
	/**
	 * Needs at least 8 parts. Indices 3, 4, 5 and 7 become vid, cid, t and QY00001, and index 6 is
	 * skipped.
	 */
	private static void setVipInfoP2P(String[] urlParts) {
		if (mIsOpen && urlParts.length > 7) {
			FFMpegPlayer.kernel_setVIPInfo("&vid=" + urlParts[3] + "&cid="
					+ urlParts[4] + "&t=" + urlParts[5] + "&QY00001="
					+ urlParts[7]);
		}
	}

	public static int removeOfflineP2P(String url) {
		int status = 0;
		if (mIsOpen) {
			status = FFMpegPlayer.kernel_removeOffline(url);
		}
		return status;
	}


	public static void preloadNextTVP2P(String url, int at, int bt, int et, int ht, int vip) {
		if (mIsOpen) {
			FFMpegPlayer.kernel_preload(url, at, bt, et, ht, vip);
		}
	}

	public static boolean isOpen() {
		return mIsOpen;
	}

	public static void setOpen(boolean isOpen) {
		P2PTools.mIsOpen = isOpen;
	}

	/**
	 * Drops the scheme and everything from the last dot, then splits on "/", so index 0 is the
	 * host. Without "://" or a later dot, the whole string is split as it is.
	 */
	private static String[] getHostName(String playUrl) {
		if (StringUtils.isEmpty(playUrl)) {
			return null;
		}

		int index = playUrl.indexOf("://");
		if(index > -1 && playUrl.lastIndexOf(".") > index) {
			playUrl = playUrl.substring(playUrl.indexOf("://") + 3, playUrl.lastIndexOf("."));
		}
		return playUrl.split("/");
	}

	/**
	 * 检查内存
	 */
	public static boolean checkMemory(Context mContext) {
		// Tries the SD card first when it has at least P2P_LOWEST_MEMORY_SIZE free and its
		// directory can be made, otherwise internal storage under the same rule. mP2PFilePath is
		// left on the last path tried even when the result is false. mContext is only
		// null-checked.
		boolean isMemoryEnough = false;
		long externalMemorySize = WelvaViaApplication.getAvailableExternalMemorySize();
		if (externalMemorySize >= P2P_LOWEST_MEMORY_SIZE) {
			mP2PFilePath = mP2PFilePathSdCard;
			isMemoryEnough = checkP2PFileDir();
			if (isMemoryEnough) {
				return true;
			}
		}

		long internalMemorySize = WelvaViaApplication.getAvailableInternalMemorySize();
		if (internalMemorySize >= P2P_LOWEST_MEMORY_SIZE && mContext != null) {
			mP2PFilePath = mP2PFilePathInternal;
			isMemoryEnough = checkP2PFileDir();
		}
		return isMemoryEnough;
	}

	/**
	 * 检查p2p文件夹
	 * */
	private static boolean checkP2PFileDir() {
		// Returns true if the directory already exists and creates it if it is missing. If a plain
		// file sits at the path, it is deleted and the directory is created in its place.
		boolean mkSuccess = false;
		if (!StringUtils.isEmpty(mP2PFilePath)) {
			File file = new File(mP2PFilePath);
			if (!file.exists()) {
				mkSuccess = file.mkdirs();
			} else if (file.isDirectory()) {
				return true;
			} else {
				mkSuccess = file.delete();
				if (mkSuccess) {
					mkSuccess = file.mkdirs();
				}
			}
		}
		return mkSuccess;
	}

	/**
	 * 检查可用内存是否足够
	 * */
	public static boolean ifMemoryEnoughForP2P(Context context) {
		boolean isAvailable = false;
		if (context == null)
			return isAvailable;

		// If the first check fails, the P2P cache is cleared and the check runs exactly once more.
		if (!P2PTools.checkMemory(context)) {
			P2PTools.clearCacheP2P();
			isAvailable = P2PTools.checkMemory(context);
		} else {
			isAvailable = true;
		}
		return isAvailable;
	}

	/**
	 * P2P 已开启且可用空间不足时弹出清理提示
	 * @param context
	 */
	public static boolean ifShowCleanMemoryToast(Context context) {
		boolean isShowCleanMemory = false;
		if (context == null)
			return isShowCleanMemory;

		// Because of short-circuiting, the memory check, including its cache clearing, runs only
		// while P2P is open.
		isShowCleanMemory = P2PTools.isOpen() && (!P2PTools.ifMemoryEnoughForP2P(context));
		return isShowCleanMemory;
	}
	
	/**
	 * This method and resumeOfflineTask call the kernel without checking mIsOpen.
	 */
	public static void pauseOfflineTask(String url) {
		FFMpegPlayer.kernel_pauseOfflineTask(url);
	}
	
	public static void resumeOfflineTask(String url) {
		FFMpegPlayer.kernel_resumeOfflineTask(url);
	}
}
