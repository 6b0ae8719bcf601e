/*
 * Stand-in (not the real library) for the native player's TSVideoView: the plain player of
 * BaseVideoView.
 */
package org.qiyi.android.coreplayer;

import android.content.Context;

public class TSVideoView extends BaseVideoView {

	public TSVideoView(Context context) {
		super(context);
	}
}
