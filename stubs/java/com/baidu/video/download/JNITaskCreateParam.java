/*
 * Stand-in (not the real library) for the P2P download library's task parameters.
 */
package com.baidu.video.download;

public class JNITaskCreateParam {

	String mUrl;

	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	public String toString() {
		return "JNITaskCreateParam[" + mUrl + "]";
	}
}
