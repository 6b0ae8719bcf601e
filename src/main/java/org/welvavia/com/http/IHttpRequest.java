/*
 * Contract for asynchronous HTTP requests whose outcome reaches a callback as success data or a
 * failure string.
 */
package org.welvavia.com.http;

import java.util.List;

import org.apache.http.NameValuePair;

public interface IHttpRequest {
	void request(String url, int method, List<NameValuePair> postParam, IHttpRequestCallBack callback);

	String getDataString();

	void cancel();

	boolean isCancel();

	public static interface IHttpRequestCallBack {
		void onSuccess(Object data);

		void onFailed(String data);
	}
}
