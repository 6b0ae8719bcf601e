/*
 * Keeps volume and mute state for the main player and for ads in static fields, and applies the
 * chosen level through WelvaViaApplication.setVolume. The mute flag takes precedence over the
 * stored level, and the level is kept so unmuting restores it. A stored level of zero is replaced
 * by the app's current volume when read, or by half of MAX_VOLUME when applied.
 */
package org.welvavia.com.utils;

import org.welvavia.com.WelvaViaApplication;

public class PlayTools {
	
	private static int mCurrentVolume = 0;
	private static boolean sSlience = false;
	private static float mBatteryPercent;
	private static int sAdsCurrentVolume = 0;
	private static boolean sAdsSlience = false;


	public static boolean getAdsSlience() {
		// While ads are unmuted and no ad level is stored, the first read seeds the ad level from
		// the app's current volume.
		if (sAdsSlience == false && sAdsCurrentVolume == 0) {
			sAdsCurrentVolume = WelvaViaApplication.mCurrentVolume;
		}
		return sAdsSlience;
	}

	public static void setAdsSlience(boolean adsSlience) {
		sAdsSlience = adsSlience;
		setAdsVolume();
	}

	public static void changeCurrentVolume(int curVolume) {
		// Non-positive input keeps the previous level, and only exactly 0 mutes. For example, with
		// MAX_VOLUME at 15, an input of 20 is clamped to 15 and unmutes, while -1 keeps the old
		// level and also unmutes.
		mCurrentVolume = curVolume > 0 ? curVolume : mCurrentVolume;
		if(mCurrentVolume > WelvaViaApplication.MAX_VOLUME) {
			mCurrentVolume = WelvaViaApplication.MAX_VOLUME;
		}

		if(curVolume == 0) {
			sSlience = true;
		} else {
			sSlience = false;
		}
		
		setVolume();
	}

	private static void setVolume() {
		// Unmuting with no stored level uses half of MAX_VOLUME with integer division, so 15 gives
		// 7.
		if (sSlience == false && mCurrentVolume == 0) {
			mCurrentVolume = WelvaViaApplication.MAX_VOLUME / 2;
		}
		WelvaViaApplication.setVolume(sSlience ? 0 : mCurrentVolume);
	}

	public static boolean getSlience() {
		// Lazily seeds the level from the app's current volume. If that is also 0, the player is
		// reported as muted.
		if ((sSlience == false) && (mCurrentVolume == 0)) {
			mCurrentVolume = WelvaViaApplication.mCurrentVolume;
			if (mCurrentVolume == 0) {
				sSlience = true;
			}
		}
		return sSlience;
	}

	public static void setSlience(boolean slience) {
		sSlience = slience;
		setVolume();
	}

	public static void setAdsVolume() {
		// Same fallback as setVolume: an unset ad level becomes half of MAX_VOLUME before it is
		// applied.
		if (sAdsCurrentVolume == 0) {
			sAdsCurrentVolume = WelvaViaApplication.MAX_VOLUME / 2;
		}
		WelvaViaApplication.setVolume(sAdsSlience ? 0 : sAdsCurrentVolume);
	}
	
	public static void setBatteryPercent(float percent){
		mBatteryPercent=percent;
	}
	
	public static float getBatteryPercent(){
		return mBatteryPercent;
	}

	public static int getCurrentVolume() {
		return mCurrentVolume;
	}
	


}
