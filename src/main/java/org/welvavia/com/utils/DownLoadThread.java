/*
 * Downloads a URL into the app's private files directory on the calling thread, reporting FINISHED
 * or ERROR. No thread is started here, so the caller must run it off the main thread.
 */
package org.welvavia.com.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到应用的files目录
 */
public class DownLoadThread {

	public enum DownloadStatus {
		FINISHED, ERROR
	}

	/**
	 * 以GET方式下载url，保存为context.getFilesDir()下的fileName；返回200并写完为FINISHED，否则ERROR
	 */
	public DownloadStatus downloadFile(String url, String fileName, Context context) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			// Any status other than 200 returns ERROR before the output file is opened, so no
			// existing file is touched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return DownloadStatus.ERROR;
			}
			is = conn.getInputStream();
			// An existing file with this name is truncated and overwritten.
			fos = new FileOutputStream(new File(context.getFilesDir(), fileName));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			return DownloadStatus.FINISHED;
		} catch (Exception e) {
			e.printStackTrace();
			return DownloadStatus.ERROR;
		} finally {
			// The streams are closed on every return path, success or error.
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
