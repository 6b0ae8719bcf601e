/*
 * Turns MediaPlayer callbacks into UIHandler messages and passes playback control to the
 * VideoBuilder singleton, which holds the player and its view. A caller starts playback with
 * setVideoPath. That call picks MP4 or TS decoding from the path, then builds the player and sizes
 * the view from the requested orientation. It then loads the path, seeks if asked, starts, and
 * attaches the built view into the videoview container. onInitVideoSize can be called again on
 * rotation to resize both the container and the player view. The chosen decode type stays in a
 * field for callers to read back.
 */
package org.welvavia.com.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.media.ffmpeg.FFMpeg;

import org.qiyi.android.coreplayer.utils.LocalPlayerLib;
import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.listener.VideoViewListener;
import org.welvavia.com.msg.MessageID;
import org.welvavia.com.msg.UIHandler;
import org.welvavia.com.utils.StringUtils;

/**
 * Sends MediaPlayer callbacks to the UI handler as MessageID messages and passes control calls to
 * the shared VideoBuilder. MSG_VIDEO_ONERROR can arrive with a null obj.
 */
public class VideoViewController implements VideoViewListener, MessageID {
	private Activity mActivity;
	private int[] mPortParams;
	private RelativeLayout mRootView;
	private RelativeLayout mVideoView;
	private UIHandler mHandler;
	private LocalPlayerLib.VIDEO_DECODE_TYPE mVideoPlayerType;
	/**
	 * Static, so each construction overwrites it for every instance; it holds {screen_height,
	 * screen_width}, which is the landscape width followed by the landscape height.
	 */
	private static int[] mLandParams;

	public VideoViewController(UIHandler handler, Activity act) {
		mHandler = handler;
		mActivity = act;
		// Example: a profile 1080 wide and 1920 high gives landscape {1920, 1080}. With
		// heightWithOutStatus 1840, portrait is {1080, 690}, since 1840 * 3 / 8 = 690 in integer
		// division.
		mLandParams = new int[] { WelvaViaApplication.mProfile.screen_height,
				WelvaViaApplication.mProfile.screen_width };
		mPortParams = new int[] { WelvaViaApplication.mProfile.screen_width,
				WelvaViaApplication.mProfile.heightWithOutStatus * 3 / 8 };
		// Runs after both size arrays are filled, because initLayout sizes the views from them
		// right away.
		initLayout();
	}

	private void initLayout() {
		mRootView = (RelativeLayout) mActivity.findViewById(R.id.videolayout);
		mVideoView = (RelativeLayout) mActivity.findViewById(R.id.videoview);
		onInitVideoSize(mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void onInitVideoSize(boolean isLand) {
		if (isLand) {
			// Landscape fills the parent's width and takes the screen width as its height, while
			// the player view gets the full landscape pair.
			mRootView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, mLandParams[1]));
			setVideoViewSize(mLandParams[0], mLandParams[1], false);
		} else {
			mRootView.setLayoutParams(new LinearLayout.LayoutParams(
					mPortParams[0], mPortParams[1]));
			setVideoViewSize(mPortParams[0], mPortParams[1], false);
		}
	}

	private void onVideoViewDraw() {
		// Clears the container first, so repeated setVideoPath calls leave only the newest player
		// view inside it.
		mVideoView.removeAllViews();
		mVideoView.addView(getVideoView());
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffer percentage travels in arg1.
		mHandler.obtainMessage(MSG_VIDEO_ONBUFFER, percent, 0, null)
				.sendToTarget();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mHandler.obtainMessage(MSG_VIDEO_ONPROPARE).sendToTarget();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mHandler.obtainMessage(MSG_VIDEO_ONERROR, what, extra, mp).sendToTarget();
		// Returning false lets MediaPlayer call onCompletion afterwards, so MSG_VIDEO_ONCOMPLETE can
		// follow MSG_VIDEO_ONERROR.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		System.out.println("player==onCompletion==" + System.currentTimeMillis());
		mHandler.obtainMessage(MSG_VIDEO_ONCOMPLETE).sendToTarget();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mHandler.obtainMessage(MSG_VIDEO_SEEK_COMPLETE).sendToTarget();
	}

	public void seekTo(int pos) {
		VideoBuilder.getInstants().seekTo(pos);
	}

	public void pause() {
		VideoBuilder.getInstants().pause();
	}

	public void start() {
		VideoBuilder.getInstants().start();
	}

	private void release() {
		VideoBuilder.getInstants().release();
	}

	/**
	 * The player is also released after stopping only when isRemoveCallBack is true.
	 */
	public void stopPlayback(boolean isRemoveCallBack) {
		VideoBuilder.getInstants().stopPlayback(isRemoveCallBack);
		if (isRemoveCallBack) {
			release();
		}
	}

	public void setVideoPath(String videoPath) {
		setVideoPath(videoPath, 0);
	}

	public void setVideoPath(String videoPath, int pos) {
		// An empty path reports MSG_VIDEO_ONERROR with zero codes and keeps the previous decode type.
		if (StringUtils.isEmpty(videoPath)) {
			mHandler.obtainMessage(MSG_VIDEO_ONERROR, 0, 0, null).sendToTarget();
			return;
		}
		// This is a substring test on the upper-cased path, so "a.mp4?x=1" picks MP4 while
		// "clip.m3u8" falls through to TS.
		if (videoPath.toUpperCase().contains(".MP4")
				|| videoPath.toUpperCase().contains(".3GP")) {
			mVideoPlayerType = LocalPlayerLib.VIDEO_DECODE_TYPE.TYPE_MP4;
		} else {
			mVideoPlayerType = LocalPlayerLib.VIDEO_DECODE_TYPE.TYPE_TS;
		}

		// TS needs the FFMpeg libraries. Without them this stops with MSG_VIDEO_ONERROR, but the type has
		// already changed to TS.
		if (mVideoPlayerType == LocalPlayerLib.VIDEO_DECODE_TYPE.TYPE_TS
				&& !FFMpeg.getInstance().isLoadLibs()) {
			mHandler.obtainMessage(MSG_VIDEO_ONERROR, 0, 0, null).sendToTarget();
			return;
		}

		// Build comes first because the sizing, path, seek and start calls below, and the view
		// attached at the end, all go to the player it creates.
		VideoBuilder.getInstants().build(mVideoPlayerType, mActivity, this);
		onInitVideoSize(mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		VideoBuilder.getInstants().setVideoPath(videoPath);
		// A position of zero or less starts from the beginning without a seek.
		if (pos > 0) {
			seekTo(pos);
		}
		start();
		onVideoViewDraw();
	}

	public int getViewWidth() {
		return VideoBuilder.getInstants().getViewWidth();
	}

	public int getViewHeight() {
		return VideoBuilder.getInstants().getViewheight();
	}

	public int getCurrentPosition() {
		return VideoBuilder.getInstants().getCurrentPosition();
	}

	private View getVideoView() {
		return VideoBuilder.getInstants().getVideoView();
	}

	public int getDuration() {
		return VideoBuilder.getInstants().getDuration();
	}

	public boolean isPlaying() {
		return VideoBuilder.getInstants().isPlaying();
	}

	private void setVideoViewSize(int width, int height, boolean isFullScreen) {
		VideoBuilder.getInstants().setVideoViewSize(width, height, isFullScreen);
	}

	public void saveFrame(String videoPath, int pos, String destFile) {
		VideoBuilder.getInstants().saveFrame(videoPath, pos, destFile);
	}

	public LocalPlayerLib.VIDEO_DECODE_TYPE getVideoPlayerType() {
		return mVideoPlayerType;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// what and extra travel in arg1 and arg2; returning false leaves the info unhandled for
		// MediaPlayer.
		mHandler.obtainMessage(MSG_VIDEO_ONINFO, what, extra).sendToTarget();
		return false;
	}
}
