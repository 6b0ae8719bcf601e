/*
 * Turns each message code into one PlayerController call on the thread this Handler's Looper runs.
 * Senders put the code in what and values in arg1, arg2 or obj; each case reads only what it
 * needs, and unknown codes are ignored.
 */
package org.welvavia.com.msg;

import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import org.welvavia.com.player.PlayerController;

public class UIHandler extends Handler implements MessageID {

	private PlayerController mPlayerController;

	public UIHandler(PlayerController mPlayerController) {
		this.mPlayerController = mPlayerController;
	}

	@Override
	public void handleMessage(Message msg) {

		// A null controller makes every message a no-op.
		if (mPlayerController == null) {
			return;
		}

		switch (msg.what) {
		case MSG_VIDEO_PROGRESS:
			mPlayerController.onProgress();
			break;
		case MSG_VIDEO_ONPROPARE:
			mPlayerController.onPrepare();
			break;
		case MSG_VIDEO_ONBUFFER:
			mPlayerController.onBuffer(msg.arg1);
			break;
		case MSG_VIDEO_ONCOMPLETE:
			mPlayerController.onComplete();
			break;
		case MSG_VIDEO_ONERROR:
			mPlayerController.onError();
			break;
		case MSG_VIDEO_CHANGESIZE:
			mPlayerController.onSizeChange();
			break;
		case MSG_VIDEO_SEEKTO:
			mPlayerController.onSeekTo(msg.arg1);
			break;
		case MSG_VIDEO_ONINFO:
			mPlayerController.onInfo(msg.arg1, msg.arg2);
			break;
		case MSG_GESTURE_FORWARD:
		case MSG_GESTURE_BACKWARD:
		case MSG_GESTURE_VOLUME_UP:
		case MSG_GESTURE_VOLUME_DOWN:
		case MSG_GESTURE_BRIGHTNESS_UP:
		case MSG_GESTURE_BRIGHTNESS_DOWN:
		case MSG_HIDDEN_GESTURE_LAYOUT:
			// All six gesture codes and the hide-gesture code share one method, which receives the
			// code and both args to tell them apart.
			mPlayerController.gestureDetectorUpdate(msg.what, msg.arg1, msg.arg2);
			break;
		case MSG_VIDEO_PAUSE:
			mPlayerController.pauseOrStartVideo();
			break;
		case MSG_VIDEO_NEXT:
			mPlayerController.doNext();
			break;
		case MSG_VIDEO_EPISODE:
			// obj must be a Parcelable or this cast throws ClassCastException.
			mPlayerController.doEpisode(msg.arg1, (Parcelable) msg.obj);
			break;
		case MSG_VIDEO_FAVOR:
			mPlayerController.doFavor();
			break;
		case MSG_SHOW_CONTROL_PANEL:
		case MSG_HIDDEN_CONTROL_PANEL:
		case MSG_SHOW_OR_HIDDEN_PANEL:
			// Show, hide and toggle reach the same call; the specific code is not passed on.
			mPlayerController.showOrHiddenPanel();
			break;
		case MSG_VIDEO_P2P_PREPARED:
			mPlayerController.setP2PUrl();
			break;
		case MSG_VIDEO_EXIT:
			mPlayerController.onDestory();
			break;
		default:
			break;
		}
	}

}
