/*
 * Decides whether native hardware decoding is usable. The CPU must report NEON or VFP support, and
 * a capability value read from a plugin must reach the high-profile threshold. The capability
 * comes from loading a decoder class out of hardwaredecode.jar in the app's private dex directory
 * and calling getCapbility. The result is cached in decodeProfile after the first lookup.
 */
package org.welvavia.com.utils;

import android.content.Context;

import com.media.ffmpeg.MediaDecoder;

import dalvik.system.DexClassLoader;

import java.io.File;

import org.qiyi.android.coreplayer.utils.AndroidInfos;

/**
 * 获取硬解信息
 * 
 */
public class HardWareDecodeInfos {

	/**
	 * -1 means the profile has not been looked up yet. A failed lookup yields 0, which is cached
	 * like any other result.
	 */
	private static int decodeProfile = -1;
	/**
	 * 硬解的高级型，清晰度值高于等于High
	 */
	private static final int HIGH_PROFILE_VALUE = 16;

	/**
	 * 硬解适用手机的最低版本 使用NATIVE调用
	 */
	private static final int ANDROID_OS_API_LEVEL_HW_LIMIT = 16;

	/**
	 * 使用Native的硬解方式
	 * 
	 * @param context
	 * @return 是否支持硬解 true/false
	 */
	public static boolean isSupportHWDecodeUseNative(Context context) {
		// The CPU check comes first, so on a device with neither feature the plugin jar is never
		// loaded.
		return (AndroidInfos.ifSupprotNeon() || AndroidInfos.ifSupprotVfp())
				&& (getProfileUseNative(context) >= HIGH_PROFILE_VALUE);
	}

	/**
	 * 使用native方式，获取CPU硬解的Profile
	 * 
	 * @param context
	 * @return 硬解的profile
	 */
	private static int getProfileUseNative(Context context) {
		if (decodeProfile == -1) {
			decodeProfile = getProfile(context);
		}
		return decodeProfile;
	}

	/**
	 * 加载hardwaredecode.jar，获取硬解信息
	 * 
	 * @param context
	 * @return 硬解的profile，失败或系统版本过低时为0
	 */
	private synchronized static int getProfile(Context context) {
		int capbility = 0;
		// If SDK cannot be parsed, the fallback is 16 - 6 = 10, which is below the limit. The
		// plugin is then skipped and the capability stays 0.
		int version = StringUtils.toInt(android.os.Build.VERSION.SDK,
				ANDROID_OS_API_LEVEL_HW_LIMIT - 6);
		if (version >= ANDROID_OS_API_LEVEL_HW_LIMIT) {
			File dexInternalStoragePath = new File(context.getDir("dex",
					Context.MODE_PRIVATE), "hardwaredecode" + ".jar");
			File optimizedDexOutputPath = context.getDir("outdex",
					Context.MODE_PRIVATE);
			// The app's class loader is the parent, so MediaDecoder resolves to the same type on
			// both sides and the cast below can succeed.
			DexClassLoader cl = new DexClassLoader(
					dexInternalStoragePath.getAbsolutePath(),
					optimizedDexOutputPath.getAbsolutePath(), null,
					context.getClassLoader());
			Class<?> libProviderClazz = null;
			try {
				libProviderClazz = cl
						.loadClass("org.qiyi.android.hardwaredecode.MediaHardwareDecoder");
				MediaDecoder decoder = (MediaDecoder) libProviderClazz
						.newInstance();
				capbility = decoder.getCapbility();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return capbility;
	}
}
