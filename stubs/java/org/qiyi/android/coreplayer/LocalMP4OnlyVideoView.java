/*
 * Stand-in (not the real library) for the native player's LocalMP4OnlyVideoView: the plain player of
 * BaseVideoView.
 */
package org.qiyi.android.coreplayer;

import android.content.Context;

public class LocalMP4OnlyVideoView extends BaseVideoView {

	public LocalMP4OnlyVideoView(Context context) {
		super(context);
	}
}
