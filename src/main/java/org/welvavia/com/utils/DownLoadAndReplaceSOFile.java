/*
 * Downloads a file into the app's files directory and checks it against an expected CRC32,
 * retrying up to three times. Before each attempt, any existing file is renamed with a ".xxx"
 * suffix as a backup. A verified download deletes that backup, and running out of retries renames
 * it back. Each failed attempt writes "0" to the VERSION_SO preference, and each verified one
 * increments a counter preference.
 */
package org.welvavia.com.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class DownLoadAndReplaceSOFile {
	protected final String TAG = getClass().getSimpleName();
	private String SPLITCHAR = "/";
	private Context mContext;
	private String downLoadUrl;
	private String mFileName;
	/**
	 * Retry budget for the whole object. downLoadSOZipFile counts it down and nothing shown resets
	 * it, so a second call on the same instance gets only what is left.
	 */
	private int RETRY_TIMES = 3;
	private String filesDirPath;
	private DownLoadThread downloadThread;
	private String crcValue = null;

	public DownLoadAndReplaceSOFile(Context context, String downLoadUrl,
			String fileName, String crcValue) {
		this.mContext = context;
		this.downLoadUrl = downLoadUrl;
		this.mFileName = fileName;
		this.crcValue = crcValue;
		filesDirPath = mContext.getFilesDir().getPath() + SPLITCHAR;
		downloadThread = new DownLoadThread();
	}

	/**
	 * A download error retries straight away. A CRC mismatch first deletes the fresh file and then
	 * retries. For example, if the first download errors and the second passes the CRC check, the
	 * backup is deleted and the method returns true with RETRY_TIMES at 2.
	 */
	public boolean downLoadSOZipFile() {
		while (RETRY_TIMES > 0) {
			if (!doDownLoadZipFile()) {
				SharedPreferencesFactory.set("VERSION_SO", "0");
				RETRY_TIMES--;
				continue;
			}
			if (CRCVerify()) {
				deleteReNameFile();
				return true;
			}
			File ZipFile = new File(filesDirPath + mFileName);
			if (ZipFile.exists()) {
				ZipFile.delete();
			}
			SharedPreferencesFactory.set("VERSION_SO", "0");
			RETRY_TIMES--;
		}
		reverseReNameFile();
		return false;
	}

	private void reverseReNameFile() {
		File backupFile = new File(filesDirPath + mFileName + ".xxx");
		if (backupFile.exists()) {
			backupFile.renameTo(new File(filesDirPath + mFileName));
		}
	}

	private void deleteReNameFile() {
		File backupFile = new File(filesDirPath + mFileName + ".xxx");
		if (backupFile.exists()) {
			backupFile.delete();
		}
	}

	public boolean CRCVerify() {
		try {
			File file = new File(filesDirPath + mFileName);
			if (file.exists()) {
				byte[] soFileBytes = getBytesFromFile(file);
				CRC32 crc32 = new CRC32();
				crc32.update(soFileBytes);
				// The hex is uppercased without zero padding, so crcValue must have the same form.
				// For example, a CRC of 0x00FF00FF becomes "FF00FF".
				String value = Long.toHexString(crc32.getValue()).toUpperCase();
				if (TextUtils.equals(value, crcValue)) {
					// Each successful check adds one to the stored count, starting from 0 if it is
					// unset.
					SharedPreferencesFactory.set(
							"NO_PLAY_VIDEO_DOWNLOAD_SO_FILE", SharedPreferencesFactory.get("NO_PLAY_VIDEO_DOWNLOAD_SO_FILE", 0) + 1);
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private boolean doDownLoadZipFile() {
		reNameFile(mFileName, true);
		DownLoadThread.DownloadStatus downloadStatus = downloadThread.downloadFile(
				downLoadUrl, mFileName, mContext);
		// Any status other than FINISHED counts as a failed attempt, not only ERROR.
		if (downloadStatus.equals(DownLoadThread.DownloadStatus.FINISHED)) {
			return true;
		} else if (downloadStatus.equals(DownLoadThread.DownloadStatus.ERROR)) {
			return false;
		}
		return false;
	}

	private void reNameFile(String fileName, boolean needRename) {
		File oldFile = new File(filesDirPath + fileName);
		if (oldFile.exists()) {
			oldFile.renameTo(new File(filesDirPath + mFileName + ".xxx"));
		}
	}

	/**
	 * Reads the whole file into memory in 1 KB chunks. It returns null for a null file or a read
	 * error. In that case crc32.update in CRCVerify throws, the exception is caught, and the check
	 * reports false.
	 */
	public byte[] getBytesFromFile(File file) throws IOException {
		if (file == null) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
