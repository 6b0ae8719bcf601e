/*
 * Singleton around one shared FFMpegPlayer that reads a video's duration and formats and writes a
 * frame to a picture file. getInstance creates the player only once FFMpeg reports its libraries
 * loaded, and it checks again on every call. Until then, the queries return 0 and the frame calls
 * do nothing. destory drops the player, and a later getInstance makes a new one.
 */
package org.welvavia.com.localdata;

import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegPlayer;

import java.io.File;

import org.welvavia.com.utils.StringUtils;

public class LocalVideoImage {

	private static LocalVideoImage _instance;
	private static FFMpegPlayer ffMpegPlayer;
	
	public static LocalVideoImage getInstance(){
		if (_instance == null) {
			_instance = new LocalVideoImage();
		}
		if (FFMpeg.getInstance().isLoadLibs() && ffMpegPlayer == null) {
			ffMpegPlayer = new FFMpegPlayer();
		}
		return _instance;
	}
	
	public int getInfoDuration(String path){
		return ffMpegPlayer != null && !StringUtils.isEmpty(path)?ffMpegPlayer.getInfoDuration(path):0;
	}
	
	public void smartFrame(String path,String pic){
		if (ffMpegPlayer != null) 
			ffMpegPlayer.smartFrame(path, pic);
	}
	
	public void saveFrame(String path,int pos,String pic, boolean force){
		if (!StringUtils.isEmpty(pic) && !StringUtils.isEmpty(path) && ffMpegPlayer != null) {
			File videoFile = new File(path);
			if (videoFile.exists()) {
				File file = new File(pic);
				// An existing picture is kept unless force is set. In that case it is deleted and
				// written again.
				if (file.exists()) 
					if (force) 
						file.delete();
					else 
						return;

				// Position 0 lets smartFrame choose the frame; any other position is passed on as
				// is.
				if (pos == 0) {
					smartFrame(path, pic);
				} else {
					ffMpegPlayer.saveFrame(path, pos, pic);
				}
			}
		}
	}
	
	public int getVideoFormats(String path){
		return ffMpegPlayer!=null?ffMpegPlayer.getVideoFormats(path):0;
	}
	
	public void destory(){
		if (ffMpegPlayer != null) {
			ffMpegPlayer = null;
		}
	} 
}
