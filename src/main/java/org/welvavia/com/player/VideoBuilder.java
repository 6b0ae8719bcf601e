/*
 * Keeps one shared player control, chosen by decode type, and forwards playback calls to it. build
 * replaces any previous control and registers a single listener for buffering, prepared, error,
 * completion, seek, size-change and info events, so one object receives every callback. Most
 * forwarding methods do nothing, or return 0 or false, when no control exists, which is the state
 * before build and after release.
 */
package org.welvavia.com.player;

import android.content.Context;
import android.view.View;

import org.qiyi.android.coreplayer.LocalMP4OnlyVideoView;
import org.qiyi.android.coreplayer.MediaContorl;
import org.qiyi.android.coreplayer.Mp4VideoView;
import org.qiyi.android.coreplayer.TSVideoView;
import org.qiyi.android.coreplayer.TSVideoViewHw;
import org.qiyi.android.coreplayer.utils.LocalPlayerLib;
import org.welvavia.com.listener.VideoViewListener;

public class VideoBuilder {

	private MediaContorl mMediaContorl;
	
	private VideoViewListener mVideoViewListener;
	
	private static VideoBuilder mVideoViewBuilder;
	
	/**
	 * Synchronized lazy creation, so all callers share one builder and therefore one control.
	 */
	public static synchronized VideoBuilder getInstants() {
		if (mVideoViewBuilder == null) mVideoViewBuilder = new VideoBuilder();
		return mVideoViewBuilder;
	}
	
	public void build(LocalPlayerLib.VIDEO_DECODE_TYPE type, Context mContext) {
		build(type, mContext, null);
	}
	
	/**
	 * TS, hardware TS and local types each get their own view; any other type falls through to
	 * Mp4VideoView. Calling build again replaces the old control without stopping it here.
	 */
	public void build(LocalPlayerLib.VIDEO_DECODE_TYPE type, Context mContext, VideoViewListener ls) {
		switch (type) {
        	case TYPE_TS:
        		mMediaContorl = new TSVideoView(mContext);
        		break;
        	case TYPE_TSHW:
        		mMediaContorl = new TSVideoViewHw(mContext);
        		break;
        	case TYPE_LOCAL:
        		mMediaContorl = new LocalMP4OnlyVideoView(mContext);
        			break;
        	default:
	        	mMediaContorl = new Mp4VideoView(mContext);
	        	break;
        }
		// The two-argument overload passes null here, and that null is what gets registered for
		// all seven callbacks.
		mVideoViewListener = ls;
		mMediaContorl.setOnBufferingUpdateListener(mVideoViewListener);
		mMediaContorl.setOnPreparedListener(mVideoViewListener);
		mMediaContorl.setOnErrorListener(mVideoViewListener);
		mMediaContorl.setOnCompletionListener(mVideoViewListener);
		mMediaContorl.setOnSeekCompleteListener(mVideoViewListener);
		mMediaContorl.setOnVideoSizeChangedListener(mVideoViewListener);
		mMediaContorl.setOnInfoListener(mVideoViewListener);
	}
	
	public void release() {
		// Only the reference is dropped; nothing is stopped or unregistered here.
		mMediaContorl = null;
	}
	
	public View getVideoView() {
		return mMediaContorl != null ? mMediaContorl.getVideoView() : null;
	}
	
    public void setVideoPath(String videoPath) {
    	if (mMediaContorl != null) {
    		mMediaContorl.setVideoPath(videoPath);
    	}
    }
    
    public void stopPlayback(boolean isRemoveCallBack) {
    	if (mMediaContorl != null) {
    		mMediaContorl.stopPlayback(isRemoveCallBack);
    	}
    }
    
    public String getVersion() {
    	// Unlike most methods, this forwards without a null check, so a control must have been
    	// built and not released since.
    	return mMediaContorl.getVersion();
    }
    
    public boolean toggleScreen() {
    	// Returns false without a control, the same default as isPlaying.
    	return mMediaContorl != null ?  mMediaContorl.toggleScreen() : false;
    }
    
    public String getSkipLastURL() {
    	// Same precondition as getVersion: a control must exist.
    	return mMediaContorl.getSkipLastURL();
    }
  
    public int getDuration() {
    	// Without a control, duration, position, buffer percentage and view sizes all read as 0.
    	return mMediaContorl != null ? mMediaContorl.getDuration() : 0;
    }
    
    public void seekTo(int pos) {
    	if (mMediaContorl != null) {
    		mMediaContorl.seekTo(pos);
    	}
    }
    
    public void start() {
    	if (mMediaContorl != null) {
    		mMediaContorl.start();
    	}
    }
    
    public int getCurrentPosition() {
    	return mMediaContorl != null ?  mMediaContorl.getCurrentPosition() : 0;
    }
    
    public boolean isPlaying() {
    	return mMediaContorl != null ? mMediaContorl.isPlaying() : false;
    }
    
    public int getBufferPercentage() {
    	return mMediaContorl != null ? mMediaContorl.getBufferPercentage() : 0;
    }
    
    public void pause() {
    	if (mMediaContorl != null) {
    		mMediaContorl.pause();
    	}
    }
    
    public void removeVideoViewListener() {
    	// Clears only the stored field, which build alone reads; nothing is unregistered from the
    	// current control.
    	mVideoViewListener = null;
    }
    
    public int getViewWidth() {
    	return mMediaContorl != null ? mMediaContorl.getViewWidth() : 0;
    }
    
    public int getViewheight() {
    	return mMediaContorl != null ? mMediaContorl.getViewHeight() : 0;
    }
    
    public void setVideoViewSize(int width, int height) {
    	if (mMediaContorl != null) {
    		mMediaContorl.setVideoViewSize(width, height);
    	}
    }
    
    public void setVideoViewSize(int width, int height, boolean isFullScreen) {
    	if (mMediaContorl != null) {
    		mMediaContorl.setVideoViewSize(width, height, isFullScreen);
    	}
    }
    
    public void saveFrame(String path, int pos, String picpath) {
    	if (mMediaContorl != null) {
    		mMediaContorl.saveFrame(path, pos, picpath);
    	}
    }
    
}
