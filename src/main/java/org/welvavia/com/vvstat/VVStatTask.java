/*
 * Sends one stat string to the stat URL on a background thread, or keeps it in the file handled by
 * VVFileOperator for a later send. Each send posts the stored file content followed by the new
 * stat as the single form field vv. A 200 reply deletes the file, while any other reply or an
 * exception appends only the new stat to it. Arguments given to execute replace the values set
 * through the constructors or setters.
 */
package org.welvavia.com.vvstat;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.welvavia.com.http.URLContainer;
import org.welvavia.com.utils.StringUtils;

public class VVStatTask extends AsyncTask<Object, Object, Object> {

	public static final String TAG = VVStatTask.class.getSimpleName();
	
	private String stat;
	private String vvFilePath;
	private VVFileOperator vvFileOperator;
	private boolean isForceWriteFile;// 是否强制写入文件
	
	public VVStatTask() {
	}
	
	public VVStatTask(Stat stat, String vvFilePath) {
		this(stat, vvFilePath, false);
	}
	
	/**
	 * With isForceWriteFile set, executing the task appends stat to the file instead of sending it.
	 */
	public VVStatTask(Stat stat, String vvFilePath, boolean isForceWriteFile) {
		this.stat = stat.toString();
		this.vvFilePath = vvFilePath;
		this.isForceWriteFile = isForceWriteFile;
	}
	
	public void setVVFilePath(String vvFilePath) {
		this.vvFilePath = vvFilePath;
	}

	public void setIsForceWriteFile(boolean isForceWriteFile) {
		this.isForceWriteFile = isForceWriteFile;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Execute arguments are read by position: index 0 is the stat, 1 the file path, and 2 the
		// force flag, which is cast and unboxed from Boolean.
		if (!StringUtils.isEmptyArray(params, 1)) {
			stat = (String) params[0];
		}
		if (!StringUtils.isEmptyArray(params, 2)) {
			vvFilePath = (String) params[1];
		}
		if (!StringUtils.isEmptyArray(params, 3)) {
			isForceWriteFile = (Boolean) params[2];
		}

		sendOrStoreStat();

		return null;
	}
	
	private void sendOrStoreStat() {
		try {
			vvFileOperator = VVFileOperator.getInstance(vvFilePath);
			// A forced write with an empty stat falls through to the send branch.
			if (isForceWriteFile && !StringUtils.isEmpty(stat)) {
				vvFileOperator.creatVVFile(stat);
			} else {
				HttpPost request = new HttpPost(URLContainer.getStat());
				String vv = vvFileOperator.readVVFile();
				if (StringUtils.isEmpty(vv)) {
					vv = stat;
				} else {
					// Stored lines end in a newline, so the new stat follows them as its own line.
					vv += stat;
				}
				request.setEntity(new UrlEncodedFormEntity(getNameValue(vv), "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// After a successful post, the stored lines have been delivered, so the file
					// is removed.
					vvFileOperator.deleteVVFile();
				} else {
					// Only the new stat is appended, because the earlier lines are still in the
					// file.
					vvFileOperator.creatVVFile(stat);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a network failure, also stores the stat for a later attempt.
			vvFileOperator.creatVVFile(stat);
		}
	}

	/**
	 * Builds the form body with the first argument as the vv field, and returns null when the
	 * array check fails.
	 */
	protected List<? extends NameValuePair> getNameValue(Object... objs) {
		List<NameValuePair> paprams = null;
		if (!StringUtils.isEmptyArray(objs)) {
			paprams = new ArrayList<NameValuePair>();
			paprams.add(new BasicNameValuePair("vv", (String) objs[0]));
		}
		return paprams;
	}
	
}
