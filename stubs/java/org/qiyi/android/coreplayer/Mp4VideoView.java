/*
 * Stand-in (not the real library) for the native player's Mp4VideoView: the plain player of
 * BaseVideoView.
 */
package org.qiyi.android.coreplayer;

import android.content.Context;

public class Mp4VideoView extends BaseVideoView {

	public Mp4VideoView(Context context) {
		super(context);
	}
}
