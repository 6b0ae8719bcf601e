/*
 * Callback that receives a chosen decode type through changeRate, and the chooser's dismissal.
 */
package org.welvavia.com.listener;

import org.qiyi.android.coreplayer.utils.LocalPlayerLib;

public interface RateChangeListener {

	void onDismiss();

	void changeRate(LocalPlayerLib.VIDEO_DECODE_TYPE mType);
}
