/*
 * Background thread that walks a root folder recursively, then the external card if it is set and
 * differs from the root. Each readable file with a configured video ending is registered in
 * DataController with a duration, a folder and a thumbnail path. The handler gets what 1 for each
 * file seen and what 2 for each video added (arg1 is videos found, arg2 is files seen), then what
 * 3 half a second after the walk.
 */
package org.welvavia.com.localdata;

import android.os.Handler;

import java.io.File;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.image.ImageCache;
import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.player.DataController;
import org.welvavia.com.utils.StringUtils;

public class MediaScanner extends Thread {
	/**
	 * Loaded from resources when the class loads, so the application context must already exist.
	 */
	private static final String[] VIDEO_FILE_ENDINGS = WelvaViaApplication.getContext().getResources()
			.getStringArray(R.array.fileEndingVideo);
	private String mRootPath;
	private String mLocalImageFile;
	private int mediaCount;
	private int fileCount;
	private Handler mHandler;
	private Object lock = new Object();
	
	public MediaScanner(String rootPath,String localImageFile, Handler handler) {
		this.mRootPath = rootPath;
		this.mHandler = handler;
		this.mLocalImageFile = localImageFile;
	}

	@Override
	public void run() {
		DataController.getInstance().clearData();
		listFiles(mRootPath);
		if (!StringUtils.isEmpty(WelvaViaApplication.ext_card) && !WelvaViaApplication.ext_card.equals(mRootPath)) {
			listFiles(WelvaViaApplication.ext_card);
			mHandler.sendEmptyMessageDelayed(3, 500);
		} else {
			mHandler.sendEmptyMessageDelayed(3, 500);
		}
	}

	private void listFiles(String filePath) {
		File file = new File(filePath);
		if (file.isDirectory() && file.canRead()) {
			File[] fileList = file.listFiles();
			if(fileList != null)
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					listFiles(fileList[i].getPath());
				} else {
					fileCount ++;
					mHandler.obtainMessage(1,mediaCount,fileCount).sendToTarget();
					checkFileIsMedia(fileList[i]);
				}
			}
		}
	}

	private void checkFileIsMedia(File file) {
		if (file.canRead()) {
			for (String str : VIDEO_FILE_ENDINGS) {
				if (file.getName().toLowerCase().endsWith(str)) {
					LocalVideoInfo vi = new LocalVideoInfo();
					// The match ignores case: 'Trip.MP4' with '.mp4' gives the title 'Trip' and
					// the mime type 'mp4'.
					vi.title = file.getName().substring(0,
							file.getName().toLowerCase().lastIndexOf(str));
					vi.path = file.getPath();
					vi.mimeType = str.replace(".", "");
					vi.duration = LocalVideoImage.getInstance().getInfoDuration(vi.path);
					vi.pic = mLocalImageFile+"/"+ImageCache.hashKeyForDisk(vi.path)+".bmp";
					// A file with no saved thumbnail and duration 0 is skipped; 0 is also what is
					// returned when no FFMpeg player exists.
					if (!new File(vi.pic).exists() && vi.duration==0) {
						return;
					}
					// The thumbnail is taken at the saved position of a record with the same
					// title, or at 0, which uses smartFrame. An existing picture is kept.
					LocalVideoImage.getInstance().saveFrame(vi.path, DataController.getInstance().getRCByName(vi.title)!=null?(int)DataController.getInstance().getRCByName(vi.title).position:0, vi.pic, false);
					vi.size = file.length();
					vi.from = checkFileDir(vi.path, vi.title);
					DataController.getInstance().addFileDir(vi.from,vi.path);
					DataController.getInstance().addVideoInfo(vi.from, vi);
					mediaCount++;
					mHandler.obtainMessage(2,mediaCount,fileCount).sendToTarget();
				}
			}
		}
	}

	/**
	 * Takes the parent folder name: '/sdcard/Movies/clip.mp4' gives 'Movies'.
	 */
	private String checkFileDir(String path, String name) {
		String dir = "";
		if (checkStr(path) || checkStr(name)) {
		} else {
			if (path.indexOf("/") < 0) {

			} else {
				String[] t = path.split("/");
				dir = t[t.length - 2];
			}
		}
		return dir;
	}

	private boolean checkStr(String str) {
		return str == null || str.equals("") || str.equals("null")
				|| str.equals("NULL");
	}
}
