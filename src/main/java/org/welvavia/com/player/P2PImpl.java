package org.welvavia.com.player;

import android.app.Activity;
import android.os.Handler;

import com.proxy.HttpGetProxy;

import org.welvavia.com.model.Source;
import org.welvavia.com.msg.MessageID;

public class P2PImpl implements HttpGetProxy.TaskInfoListen, MessageID {

    private HttpGetProxy proxy;

    private String mUrl;

    private boolean enablePrebuffer = true;

    private boolean isStart = false;

    private Activity mActivity;

    private Handler mHandler;

    public P2PImpl(Activity mActivity, Handler mHandler) {
        this.mHandler = mHandler;
        this.mActivity = mActivity;
    }

    private void onStart() {
        // onStop clears proxy, so each new source gets a new proxy in place of the stopped one.
        if (isStart && proxy != null) onStop();
        if (enablePrebuffer && proxy == null) {
            try {
                proxy = new HttpGetProxy(mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isStart = true;
        }
    }

    public void initP2PUrl(Source mSource) {
        onStart();
        if (proxy == null) {
            // No proxy could be made, so the source fails as one whose task cannot be created.
            onCreatError(-1);
            return;
        }
        // The player is given this local URL in place of the source URL.
        mUrl = proxy.getLocalURL(mSource.sUrl);
        // The listener is registered before the asynchronous start so no callback from startup is
        // missed.
        proxy.addTaskInfoListen(this);
        proxy.asynStartProxy();
    }

    public String getP2pUrl() {
        return mUrl;
    }

    @Override
    public void onCreatError(int errorCode) {
        if (mHandler != null) {
            // Any error code fails the source, so the player moves on as for any other error.
            mHandler.obtainMessage(MSG_VIDEO_ONERROR, 0, 0).sendToTarget();
        }
    }

    @Override
    public void onCommpleteInit() {

    }

    @Override
    public int prebufferInfo(int bufferedSize, int nbps, boolean newStream) {
        if (newStream) {
            // MSG_VIDEO_P2P_PREPARED is sent only when a new stream begins; the return value is
            // always 0.
            mHandler.sendEmptyMessage(MSG_VIDEO_P2P_PREPARED);
        }
        return 0;
    }

    @Override
    public void getOnloadState(int percent, int count_time) {

    }

    private void onStop() {
        proxy.stopProxy();
        proxy = null;
        // Clears the URL so getP2pUrl no longer returns the stopped proxy's address.
        mUrl = "";
        isStart = false;
    }

    public void onDestory() {
        if (proxy != null) {
            proxy.stopProxy();
        }
    }
}
