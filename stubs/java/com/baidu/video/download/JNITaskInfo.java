/*
 * Stand-in (not the real library) for the P2P download library's task information.
 */
package com.baidu.video.download;

public class JNITaskInfo {

	int mState;

	/** 任务状态，4 表示已启动 */
	public int getState() {
		return mState;
	}
}
