/*
 * Stand-in (not the real library) for the P2P download library's task handler: a small working
 * replacement. A task for a link bdhd://size|hash|name fetches name over HTTP from <mirror>/<name>
 * into memory, where mirror is the system property welvavia.p2p.mirror, else welvavia.server,
 * else http://127.0.0.1. totalSize is the link's size. seekRead hands out the bytes fetched so
 * far: the count copied, 0 after a short wait when the bytes at that position have not arrived
 * yet, -1 at the end, when the fetch failed, or when the task is stopped or not the current one.
 */
package com.baidu.video.download;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class JNIP2PHadler {

	private static final String TAG = "JNIP2PHadler";

	private static final int BLOCK_SIZE = 64 * 1024;

	private static final int STATE_STOPPED = 0;

	private static final int STATE_CREATED = 1;

	/** 已启动 */
	private static final int STATE_STARTED = 4;

	public static JNIP2P jnip2p = new JNIP2P();

	/** 替身不把分块存到 getSavedir() 中 */
	public static int DOWNLOADTYPE = 0;

	public long totalSize;

	private Context mContext;

	/** 当前任务的句柄，0 表示没有任务 */
	private long mHandle;

	private long mTaskCount;

	/** 每次启动或停止加一，旧的下载线程据此退出 */
	private int mRun;

	private int mState = STATE_STOPPED;

	private String mName;

	private byte[] mData = new byte[0];

	private int mLoaded;

	/** 下载已结束（完成或失败） */
	private boolean isDone;

	public JNIP2PHadler(Context context) {
		mContext = context;
	}

	public synchronized int createTask(JNITaskCreateParam param) {
		deleteTask();
		String url = param.mUrl;
		if (url == null || !url.startsWith("bdhd://")) {
			return -1;
		}
		String[] parts = url.substring("bdhd://".length()).split("\\|");
		if (parts.length < 3) {
			return -1;
		}
		try {
			totalSize = Long.parseLong(parts[0]);
		} catch (NumberFormatException e) {
			return -1;
		}
		mName = parts[parts.length - 1];
		mHandle = ++mTaskCount;
		mState = STATE_CREATED;
		return 0;
	}

	public synchronized int startTask() {
		if (mHandle == 0) {
			return -1;
		}
		if (mState == STATE_STARTED) {
			return 0;
		}
		mState = STATE_STARTED;
		mData = new byte[0];
		mLoaded = 0;
		isDone = false;
		final int run = ++mRun;
		final String url = System.getProperty("welvavia.p2p.mirror",
				System.getProperty("welvavia.server", "http://127.0.0.1")) + "/" + mName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(run, url);
			}
		}).start();
		return 0;
	}

	private void download(int run, String url) {
		Log.i(TAG, "fetch " + url);
		try {
			InputStream in = new URL(url).openStream();
			try {
				byte[] buffer = new byte[BLOCK_SIZE];
				int n;
				while ((n = in.read(buffer)) > 0 && append(run, buffer, n)) {
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "fetch " + url + ": " + e);
		}
		synchronized (this) {
			if (run == mRun) {
				isDone = true;
				notifyAll();
			}
		}
	}

	private synchronized boolean append(int run, byte[] buffer, int n) {
		if (run != mRun) {
			return false;
		}
		if (mLoaded + n > mData.length) {
			mData = Arrays.copyOf(mData, Math.max(mData.length * 2, mLoaded + n));
		}
		System.arraycopy(buffer, 0, mData, mLoaded, n);
		mLoaded += n;
		notifyAll();
		return true;
	}

	public synchronized int stopTask() {
		if (mState == STATE_STARTED) {
			mRun++;
		}
		mState = STATE_STOPPED;
		notifyAll();
		return 0;
	}

	public synchronized int deleteTask() {
		stopTask();
		mHandle = 0;
		mData = new byte[0];
		mLoaded = 0;
		return 0;
	}

	public int destroyNet() {
		return deleteTask();
	}

	public synchronized void queryTaskInfo(JNITaskInfo info) {
		info.mState = mState;
	}

	public synchronized long getHandler() {
		return mHandle;
	}

	public int getBlockSize(long handler) {
		return BLOCK_SIZE;
	}

	public synchronized boolean isExist(long handler) {
		return handler != 0 && handler == mHandle;
	}

	public synchronized int seekRead(long handler, long pos, JNIP2P.Block b) {
		if (handler != mHandle || mState != STATE_STARTED || pos >= totalSize) {
			return -1;
		}
		if (pos < mLoaded) {
			int n = (int) Math.min(b.szBuffer.length, mLoaded - pos);
			System.arraycopy(mData, (int) pos, b.szBuffer, 0, n);
			return n;
		}
		if (isDone) {
			return -1;
		}
		try {
			wait(200);
		} catch (InterruptedException e) {
			return -1;
		}
		return 0;
	}

	public String getSavedir() {
		return mContext.getFilesDir().getAbsolutePath();
	}

	public void setP2PPlaying(boolean playing) {
		Log.i(TAG, "setP2PPlaying " + playing);
	}
}
