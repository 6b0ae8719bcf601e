/*
 * Stand-in (not the real library): the plain player shared by the stand-ins of the native
 * player's views. setVideoPath opens the path or URL off the main thread and reads the duration
 * (MediaReader); on the main looper it then calls onPrepared and onBufferingUpdate(100), or
 * onError(MEDIA_ERROR_UNKNOWN, 0) when the media cannot be opened or read. A seekTo or start
 * given before that takes effect once prepared. While started the position runs on a clock built
 * on Handler and SystemClock; at the duration it stops and calls onCompletion. The view is a plain
 * dark View.
 */
package org.qiyi.android.coreplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.media.ffmpeg.FFMpegPlayer;
import com.media.ffmpeg.MediaReader;

import java.io.InputStream;

public class BaseVideoView extends View implements MediaContorl {

	private static final String TAG = "BaseVideoView";

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	/** 正在打开的路径，停止后为 null，用来丢掉过时的打开结果 */
	private String mPath;
	private boolean isPrepared;
	private boolean isPlaying;
	/** 准备好后是否开始播放 */
	private boolean isTargetPlaying;
	private int mSeekWhenPrepared;
	private int mDuration;
	/** 时钟起点的位置 */
	private int mPosition;
	private long mStartTime;
	private int mWidth;
	private int mHeight;

	private Runnable mEndRunnable = new Runnable() {
		@Override
		public void run() {
			mPosition = mDuration;
			isPlaying = false;
			isTargetPlaying = false;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(null);
			}
		}
	};

	public BaseVideoView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	@Override
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		// 替身不发出这个回调
	}

	@Override
	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
		// 替身不发出这个回调
	}

	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		// 替身不发出这个回调
	}

	@Override
	public View getVideoView() {
		return this;
	}

	@Override
	public void setVideoPath(final String path) {
		stopPlayback(false);
		mPath = path;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int duration = -1;
				try {
					InputStream in = MediaReader.open(getContext(), path);
					try {
						duration = MediaReader.readDuration(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					Log.w(TAG, "cannot read " + path + ": " + e);
				}
				final int result = duration;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onOpened(path, result);
					}
				});
			}
		}).start();
	}

	private void onOpened(String path, int duration) {
		if (path != mPath) {
			return;
		}
		if (duration < 0) {
			mPath = null;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			return;
		}
		mDuration = duration;
		mPosition = Math.min(mSeekWhenPrepared, duration);
		isPrepared = true;
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(null);
		}
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(null, 100);
		}
		if (isTargetPlaying) {
			runClock();
		}
	}

	private void runClock() {
		isPlaying = true;
		mStartTime = SystemClock.uptimeMillis();
		mHandler.removeCallbacks(mEndRunnable);
		mHandler.postDelayed(mEndRunnable, mDuration - mPosition);
	}

	@Override
	public void stopPlayback(boolean isRemoveCallBack) {
		mHandler.removeCallbacksAndMessages(null);
		mPath = null;
		isPrepared = false;
		isPlaying = false;
		isTargetPlaying = false;
		mSeekWhenPrepared = 0;
	}

	@Override
	public String getVersion() {
		return "stand-in";
	}

	@Override
	public boolean toggleScreen() {
		return false;
	}

	@Override
	public String getSkipLastURL() {
		return null;
	}

	@Override
	public int getDuration() {
		return isPrepared ? mDuration : 0;
	}

	@Override
	public void seekTo(int pos) {
		if (!isPrepared) {
			mSeekWhenPrepared = pos;
			return;
		}
		mPosition = Math.max(0, Math.min(pos, mDuration));
		if (isPlaying) {
			runClock();
		}
	}

	@Override
	public void start() {
		isTargetPlaying = true;
		if (isPrepared && !isPlaying) {
			runClock();
		}
	}

	@Override
	public int getCurrentPosition() {
		if (isPlaying) {
			return (int) Math.min(mPosition + SystemClock.uptimeMillis() - mStartTime, mDuration);
		}
		return mPosition;
	}

	@Override
	public boolean isPlaying() {
		return isPlaying;
	}

	@Override
	public int getBufferPercentage() {
		return isPrepared ? 100 : 0;
	}

	@Override
	public void pause() {
		isTargetPlaying = false;
		if (isPlaying) {
			mPosition = getCurrentPosition();
			isPlaying = false;
			mHandler.removeCallbacks(mEndRunnable);
		}
	}

	@Override
	public int getViewWidth() {
		return mWidth;
	}

	@Override
	public int getViewHeight() {
		return mHeight;
	}

	@Override
	public void setVideoViewSize(int width, int height) {
		setVideoViewSize(width, height, false);
	}

	@Override
	public void setVideoViewSize(int width, int height, boolean isFullScreen) {
		mWidth = width;
		mHeight = height;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		setLayoutParams(lp);
	}

	@Override
	public void saveFrame(String path, int pos, String picpath) {
		new FFMpegPlayer().saveFrame(path, pos, picpath);
	}
}
