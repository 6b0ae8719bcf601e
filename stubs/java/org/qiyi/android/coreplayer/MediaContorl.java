/*
 * Stand-in (not the real library) for the native player's control interface: the members
 * VideoBuilder calls, with android.media.MediaPlayer listener types.
 */
package org.qiyi.android.coreplayer;

import android.media.MediaPlayer;
import android.view.View;

public interface MediaContorl {

	void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l);

	void setOnPreparedListener(MediaPlayer.OnPreparedListener l);

	void setOnErrorListener(MediaPlayer.OnErrorListener l);

	void setOnCompletionListener(MediaPlayer.OnCompletionListener l);

	void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l);

	void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l);

	void setOnInfoListener(MediaPlayer.OnInfoListener l);

	View getVideoView();

	void setVideoPath(String path);

	void stopPlayback(boolean isRemoveCallBack);

	String getVersion();

	boolean toggleScreen();

	String getSkipLastURL();

	int getDuration();

	void seekTo(int pos);

	void start();

	int getCurrentPosition();

	boolean isPlaying();

	int getBufferPercentage();

	void pause();

	int getViewWidth();

	int getViewHeight();

	void setVideoViewSize(int width, int height);

	void setVideoViewSize(int width, int height, boolean isFullScreen);

	void saveFrame(String path, int pos, String picpath);
}
