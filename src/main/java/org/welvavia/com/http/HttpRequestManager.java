/*
 * Sends form-encoded POST or plain GET requests through Apache HttpClient and returns the body to
 * callbacks from a background task. request drops any call whose URL hash is already in the static
 * requestKey list, records the hash, and runs touchIfaceServer off the main thread. The hash is
 * removed again when the task finishes or is cancelled. touchIfaceServer picks doPost or doGet by
 * method code; each builds a fresh client with TIME_OUT for both connect and read. Each returns
 * the joined body only for status 200, returns null for any other status or exception, and always
 * shuts the client down. onPostExecute then sorts the body into success or failure by marker
 * substrings.
 */
package org.welvavia.com.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.welvavia.com.utils.StringUtils;

public class HttpRequestManager implements IHttpRequest {

	private HttpAsyncTask<Object, Void, Object> task;
	/**
	 * MD5 hashes of URLs that have a request in flight; all instances share this list, and the
	 * first request creates it.
	 */
	public static List<String> requestKey;

	public HttpRequestManager() {
	}

	
	public Object touchIfaceServer(String url, int method,
			List<NameValuePair> mPostParam) {

		// Any code other than METHOD_POST or METHOD_GET returns null, which request reports as a
		// failure with null data.
		switch (method) {
		case METHOD_POST:
			return doPost(url, mPostParam);
		case METHOD_GET:
			return doGet(url);
		default:
			return null;
		}

	}

	private Object doPost(String url, List<NameValuePair> mPostParam) {

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);

		HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);// 设置请求地址
		try {
			httpPost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");// 设置参数编码
			httpPost.setEntity(new UrlEncodedFormEntity(mPostParam, "UTF-8"));// 设置请求数据

			HttpResponse response = client.execute(httpPost);// 发送请求
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 请求成功
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// readLine strips line terminators, so a multi-line body comes back joined with no
				// newlines.
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, on a non-200 status and on exceptions, so each call releases the
			// connection manager it created.
			client.getConnectionManager().shutdown(); // 关闭连接

		}
		return null;
	}

	public Object doGet(String url) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(url);// 设置请求地址
		try {

			HttpResponse response = client.execute(httpGet);// 发送请求
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 请求成功
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown(); // 关闭连接
		}
		return null;
	}

	

	@Override
	public void request(final String url, final int method,
			final List<NameValuePair> mPostParam,
			final IHttpRequestCallBack callback) {
		if (requestKey == null) {
			requestKey = new ArrayList<String>();
		}
		// skip a request for the same url that is still running
		if (requestKey.indexOf(StringUtils.md5(url)) > -1) {
			return;
		}
		requestKey.add(StringUtils.md5(url));
		task = new HttpAsyncTask<Object, Void, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return touchIfaceServer(url, method, mPostParam);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				requestKey.remove(StringUtils.md5(url));
				// A null result means a non-200 status, an exception or an unknown method code.
				if (result == null) {
					callback.onFailed(null);
				}
				if (result != null && result instanceof String) {
					// These are plain substring checks on the raw body. For example,
					// {"rCode":200,...} succeeds, while {"rCode":500} or {"rCode": 200} (with a
					// space) goes to onFailed with the body text.
					if (((String) result).indexOf("\"rCode\":200") != -1
							|| ((String) result).indexOf("code:\"A00000\"") != -1
							|| ((String) result).indexOf("\"respcode\":0") != -1) {
						callback.onSuccess(result);
					} else {
						callback.onFailed((String) result);
					}

				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Removing the hash here lets the same URL be requested again after a cancel.
				requestKey.remove(StringUtils.md5(url));
			};
		};

		task.execute();
	}
	@Override
	public String getDataString() {
		return null;
	}

	@Override
	public void cancel() {

	}

	@Override
	public boolean isCancel() {
		return false;
	}

	/**
	 * Method codes taken by touchIfaceServer and request; TIME_OUT is in milliseconds and sets
	 * both the connect and the socket timeout.
	 */
	public static final int METHOD_POST = 1;
	public static final int METHOD_GET = 2;
	public static final int TIME_OUT = 10000;
	public static final int SUCCESS = 200;
	public static final int SERVER_ERROR = 500;
	/**
	 * 非法密钥
	 **/
	public static final int INVALID_KEY = 401;
	/**
	 * 非法用户ID
	 **/
	public static final int INVALID_ID = 402;
	/**
	 * 非法UA
	 **/
	public static final int INVALID_UA = 403;
	/**
	 * 非法请求类别
	 */
	public static final int INVALID_R = 404;
	/**
	 * 非法时间戳
	 */
	public static final int INVALID_TS = 406;
	/**
	 * 非法版本号
	 */
	public static final int INVALID_VER = 405;
	/**
	 * 非法分类ID
	 */
	public static final int INVALID_CID = 407;
	/**
	 * 主播ID
	 */
	public static final int INVALID_AID = 408;

	/**
	 * 非法访问时长
	 */
	public static final int INVALID_DURATION = 409;
}
