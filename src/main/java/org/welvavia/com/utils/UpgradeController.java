/*
 * Downloads a new APK from a URL on a background thread, saves it to external or app-private
 * storage, and hands it to the system installer only if its signers and package name match the
 * running app. updateAPK shows a non-cancellable dialog whose confirm button starts updataApp; the
 * worker thread posts a message to mHandler, what 0 with the file or 1 on failure, so install or
 * an error toast runs on the handler's thread. The fields saveSdcard and apkFileSize are shared
 * state: getSaveSdcardPath sets the storage location, downloadFile records the expected length,
 * and isAvaiableApk and install read them later.
 */
package org.welvavia.com.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.model.Version;

public class UpgradeController {
	/*
	 * 系统更新
	 */
	private static final String APK_NAME = "LocalPlayer.apk";
	
	/*
	 * 是否保存到sd卡
	 */
	private boolean saveSdcard = false;
	/**
	 * 获取apk的大小
	 */
	private int apkFileSize = -1;
	private static final int VERSION_NEEDUPDATE = 1;//1为需要升级但可以取消
	private static final int VERSION_FORCEUPDATE = 2;//2为需要强制升级
	
	private Activity mActivity;
	private Version mVersion;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this controller,
	 * so construction must happen on a thread with a looper, normally the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:	//success
				File file = (File)msg.obj;
				if (null != file) {
					install(file);
				}
				break;
			case 1:
				Toast.makeText(mActivity, R.string.text_update_error, 2000).show();
				break;
			default:
				break;
			}
		}

	};
	
	public UpgradeController(Activity mActivity, Version newVersion) {
		this.mActivity = mActivity;
		this.mVersion = newVersion;
	}
	
	/**
	 * Runs the download off the calling thread; if the worker throws, the exception is printed and
	 * no message is sent, so neither install nor the toast follows.
	 */
	public void updataApp(final String tag,final String url) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					File qiyiApk = downloadStronger(mActivity, url, APK_NAME);
					boolean aiqiyi = qiyiApk != null ? true : false;
					
					// Message.obtain(mHandler) sets the handler as target, which is what
					// sendToTarget delivers to.
					Message qiyi_message = Message.obtain(mHandler);
					if (aiqiyi) {
						qiyi_message.what = 0;
						qiyi_message.obj = qiyiApk;
					} else {
						qiyi_message.what = 1;
						qiyi_message.obj = qiyiApk;
					}
					qiyi_message.sendToTarget();	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// 最多请求4次
	private File downloadStronger(Activity activity, String url, String apk_name) {
		File file;
		// Up to four attempts, i from 0 to 3; the first non-null file, or a complete file already on
		// disk, ends the loop.
		for (int i = 0; i <= 3; i++) {
						file = downloadFile(url, apk_name);
						if (null != file) {
							return file;
						}
						if (isAvaiableApk(apk_name)) {
							break;
						}
					}
		// After the loop, a file already on disk whose length equals apkFileSize is still
		// returned, from the directory chosen by saveSdcard; for example, if downloadFile returns
		// null on every attempt but an earlier write left a file of exactly the Content-Length,
		// that file is used.
		return !isAvaiableApk(apk_name) ? null
				: new File(saveSdcard ? Environment.getExternalStorageDirectory() : activity.getFilesDir(), apk_name);
	}
	
	/**
	 * Copies the stream to APK_NAME, preferring external storage when the stream's available()
	 * count is below free external space, then internal storage; returns false when neither has
	 * room or the copy throws, and closes both streams in every case.
	 */
	protected boolean saveToLocal(Activity activity, InputStream in) {
		boolean res = false;
		if (null != in) {
			OutputStream out = null;
			try {
				long fileSize = in.available();
				if (fileSize < WelvaViaApplication.getAvailableExternalMemorySize()) {
					File file = new File(Environment.getExternalStorageDirectory(), APK_NAME);
					if (!file.exists()) {
						file.createNewFile();
					}
					out = new FileOutputStream(file);
					saveSdcard = true;
				} else if (fileSize < WelvaViaApplication.getAvailableInternalMemorySize()) {
					out = activity.openFileOutput(APK_NAME, Context.MODE_WORLD_READABLE);
				} else {
					return false;
				}
				byte[] buffer = new byte[1024];
				int ch;
				while ((ch = in.read(buffer)) != -1) {
					out.write(buffer, 0, ch);
				}
				out.flush();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != in) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != out) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return res ;
	}
	
	/**
	 * For a file in app-private storage, chmod 755 makes it readable by the installer process; the
	 * signature check runs next, and only then is the VIEW intent with the APK MIME type started.
	 */
	private void install(File file) {
	    Intent intent = new Intent("android.intent.action.VIEW");  
	    try {
	        if (!saveSdcard) {
	            String command = "chmod " + "755" + " " + file.getAbsolutePath();
	            Runtime runtime = Runtime.getRuntime();  
	            runtime.exec(command);  
	        }
	        
	        if (!hasSameSignatures(file)) {
	            Toast.makeText(mActivity, R.string.text_update_error, 2000).show();
	            return;
	        }
	        
	        intent.setDataAndType(Uri.fromFile(file),  
	                "application/vnd.android.package-archive");
	        mActivity.startActivity(intent);
	    } catch (Exception e) {  
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Compares signer sets rather than arrays, so order and duplicates do not matter: own {A}
	 * against archive {A} gives true, against {A, B} gives false. Also false when the archive
	 * cannot be parsed, carries no signatures, or declares another package name.
	 */
	private boolean hasSameSignatures(File file) throws PackageManager.NameNotFoundException {
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (null == archiveInfo || null == archiveInfo.signatures || archiveInfo.signatures.length == 0) {
			return false;
		}
		PackageInfo ownInfo = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
		if (null == ownInfo.signatures || !mActivity.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		return new HashSet<Signature>(Arrays.asList(ownInfo.signatures))
				.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
	}
	
	/**
	 * 建立一个AlertDialog，进行是否需要更新app提示
	 */
	public void updateAPK() {
		// Without version info or a download URL no dialog is shown.
		if (null == mVersion || StringUtils.isEmpty(mVersion.url)) return;
	
		new AlertDialog.Builder(mActivity)
		.setTitle(R.string.text_newversion_title)
		.setMessage(mVersion.changes)
		.setPositiveButton(R.string.text_update_foucs, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							updataApp("", mVersion.url);
					}
				}).setNegativeButton(mVersion.type == VERSION_FORCEUPDATE ? R.string.text_update_exit : R.string.text_update_cancel,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (mVersion.type == VERSION_FORCEUPDATE) {
							mActivity.finish();
						}
					}
				}).setCancelable(false).show();
	}
	/**
	 * <p>下载文件</p>
	 * @param appUrl		拟下载文件的URL
	 * @param apk_name		下载后保存的文件名
	 * @return
	 */
	public File downloadFile(String appUrl, String apk_name) {
		// Makes one GET request; on HTTP 200 it records Content-Length, picks the target with
		// getSaveSdcardPath, and streams 1024-byte chunks into it. Returns the file, or null on
		// any other status or an exception.
		int downFileSize = 0;
		File saveFilePath = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(appUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// getContentLength returns -1 when the server sends no length; File.length() is
				// never -1, so isAvaiableApk then cannot report a complete file.
				apkFileSize = conn.getContentLength();
				is = conn.getInputStream();
				saveFilePath = getSaveSdcardPath(is,apk_name );
				if (null != saveFilePath) {
					fos = new FileOutputStream(saveFilePath);
				}
				byte[] buffer = new byte[1024];
				int readedLength = 0;
				while ((readedLength = is.read(buffer)) != -1) {
					downFileSize += readedLength;
					fos.write(buffer, 0, readedLength);
				}
				return saveFilePath;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (null != fos) {
					fos.flush();
					fos.close();
					fos = null;
				}
				if (null != is) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * If external storage is not mounted the target is app-private storage; if mounted and the
	 * stream's available() count fits, it is external storage with any old copy deleted first; if
	 * mounted but too small, null is returned.
	 */
	protected File getSaveSdcardPath(InputStream in,String apk_name) {
		if (null == in) return null;
		File cacheFile = null;
		try {
			long fileSize = in.available();
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cacheFile = new File(mActivity.getFilesDir(),apk_name);
				saveSdcard = false;
			} else if (fileSize < WelvaViaApplication.getAvailableExternalMemorySize()) {
				saveSdcard = true;
				cacheFile = new File(Environment.getExternalStorageDirectory(),apk_name);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheFile;
	}
	
	/**
	 * A file counts as complete only when its length equals the last recorded Content-Length, for
	 * example 5,000,000 bytes on disk against apkFileSize 5,000,000; before any 200 response
	 * apkFileSize is -1 and this returns false.
	 */
	private boolean isAvaiableApk(String apk_name) {
		File file= null;
		try {
			if (saveSdcard) {
				file = new File(Environment.getExternalStorageDirectory(),apk_name);
			} else {
				file = new File(mActivity.getFilesDir(),apk_name);
			}
			if (null != file && file.length() == apkFileSize) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
