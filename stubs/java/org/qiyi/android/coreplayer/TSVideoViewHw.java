/*
 * Stand-in (not the real library) for the native player's TSVideoViewHw: the plain player of
 * BaseVideoView.
 */
package org.qiyi.android.coreplayer;

import android.content.Context;

public class TSVideoViewHw extends BaseVideoView {

	public TSVideoViewHw(Context context) {
		super(context);
	}
}
