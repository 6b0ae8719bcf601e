/*
 * Reads each video row from the external MediaStore into a LocalVideoInfo and files it in
 * DataController under its folder name. The local list is reset first, and a null cursor adds
 * nothing.
 */
package org.welvavia.com.localdata;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.player.DataController;

public class LocalVideoProvider {

	private Context mContext;
	
	public LocalVideoProvider(Context context){
		this.mContext = context;
	}
	
	public void initLocaData(){
		DataController.getInstance().initLocalVideo();
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				LocalVideoInfo vi = new LocalVideoInfo();
				vi.title = cursor.getString((cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
				vi.path = cursor.getString((cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
				vi.mimeType = cursor.getString((cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE)));
				vi.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				vi.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
				vi.from = checkFileDir(vi.path,vi.title);
				DataController.getInstance().addVideoInfo(vi.from, vi);
			}
			cursor.close();
		}
	}
	
	/**
	 * Removes the title from the path, splits on '/' and takes the second-to-last part. For
	 * example, '/sdcard/Movies/clip.mp4' with title 'clip' gives '', 'sdcard', 'Movies', '.mp4',
	 * so the result is 'Movies'.
	 */
	private String checkFileDir(String path,String name){
		String dir = "";
		if (checkStr(path) || checkStr(name)) {				
		} else {
			if (path.indexOf("/") < 0) {
				
			} else {
				String[] t = path.replace(name, "").split("/");
				dir = t[t.length - 2];
			}
		}
		return dir;
	}
	
	/**
	 * The literal strings 'null' and 'NULL' count as missing.
	 */
	private boolean checkStr(String str){
		return str == null || str.equals("") || str.equals("null") || str.equals("NULL");
	}
}
