/*
 * Base FragmentActivity that makes sure the shared application profile and DataController data
 * exist, reports lifecycle events to BaiduStatisController and IRMonitor, and listens for
 * broadcasts while in the foreground. onCreate builds the receiver and its intent filter once.
 * onResume registers the receiver and onPause unregisters it, so it is active only between those
 * two calls. onNetWorkChange compares the current network type with the one read in onCreate and
 * shows a dialog or toast. For a PlayerActivity it uses player-specific text, and declining or
 * losing the network finishes that activity.
 */
package org.welvavia.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.com.iresearch.mapptracker.IRMonitor;

import org.welvavia.com.listener.BaseBroadcastReceiver;
import org.welvavia.com.player.DataController;
import org.welvavia.com.stat.BaiduStatisController;
import org.welvavia.com.utils.NetWorkTypeUtils;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Built once in onCreate so the same instance reaches both registerReceiver and
     * unregisterReceiver; unregistering an instance that is not registered throws
     * IllegalArgumentException.
     */
    private BaseBroadcastReceiver mReceiver;
    private IntentFilter mIntentFilter;
    private Activity mActivity;
    /**
     * Read once in onCreate; nothing in this class reassigns it, so each onNetWorkChange call
     * compares against the network type seen at creation.
     */
    private NetWorkTypeUtils.NetworkStatus mStatus;
    /**
     * While true, onNetWorkChange does nothing; it is false until setSkipNetworkListener(true) is
     * called.
     */
    private boolean mSkipNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The profile must be set up before the IRMonitor call below, which reads
        // mProfile.macAddr.
        if (WelvaViaApplication.mProfile == null || WelvaViaApplication.getContext() == null) {
            WelvaViaApplication.initSystemProfile(mActivity);
            DataController.getInstance().initData(mActivity);
        }
        //初始化IRMonitor统计
        IRMonitor.getInstance(mActivity).Init("YOUR_IRMONITOR_APP_KEY", WelvaViaApplication.mProfile.macAddr, false);
        // Baseline network type used by onNetWorkChange.
        mStatus = NetWorkTypeUtils.getNetworkStatus(this);

        mReceiver = new BaseBroadcastReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setSkipNetworkListener(boolean skip) {
        this.mSkipNetwork = skip;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiduStatisController.onResume(mActivity);
        IRMonitor.getInstance(mActivity).onResume();
        // The same check as in onCreate, repeated on every resume so the static profile is rebuilt
        // whenever it is null at that point.
        if (WelvaViaApplication.mProfile == null || WelvaViaApplication.getContext() == null) {
            WelvaViaApplication.initSystemProfile(mActivity);
            DataController.getInstance().initData(mActivity);
        }
        // Paired with unregisterReceiver in onPause; each resume registers again.
        registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiduStatisController.onPause(this);
        IRMonitor.getInstance(mActivity).onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onUserPress() {}

    //home键监听
    public void onHomeKeyPress() {}

    //网络监听
    public void onNetWorkChange() {
        if (!this.mSkipNetwork) {
            NetWorkTypeUtils.NetworkStatus status = NetWorkTypeUtils.getNetworkStatus(this);
            // A prompt appears when there is no baseline, when the type differs from the baseline,
            // or in a PlayerActivity whose baseline is not WIFI. Example: a PlayerActivity created
            // on MOBILE_3G gets the 3G dialog on every call even while still on 3G, while another
            // activity created on WIFI and still on WIFI sees nothing.
            if (mStatus==null || mStatus != status || (mActivity instanceof PlayerActivity && mStatus != NetWorkTypeUtils.NetworkStatus.WIFI) ) {
                switch (status) {
                    // OFF and OTHER share a one-button dialog; in a PlayerActivity, confirming
                    // finishes it.
                    case OFF:
                    case OTHER:
                        showDialog(mActivity, R.string.text_network_change_title, R.string.text_network_none, R.string.text_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (mActivity instanceof PlayerActivity) {
                                    mActivity.finish();
                                }
                            };
                        });
                        break;
                    case MOBILE_3G:
                        // Two buttons: confirm only dismisses, so playback can go on over 3G,
                        // while cancel finishes a PlayerActivity.
                        int idRes = R.string.text_auto_3G;
                        if (mActivity instanceof PlayerActivity) {
                        	idRes = R.string.text_auto_3G_player;
                        }
                        showDialog(mActivity, R.string.text_network_change_title, idRes, R.string.text_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            };
                        }, R.string.text_cancle, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (mActivity instanceof PlayerActivity) {
                                    mActivity.finish();
                                }
                            };
                        });
                        break;
                    case MOBILE_2G:
                    	// Unlike 3G, 2G has one button, and confirming it finishes a
                    	// PlayerActivity.
                    	int idRes2G = R.string.text_auto_2G;
                        if (mActivity instanceof PlayerActivity) {
                        	idRes2G = R.string.text_auto_2G_player;
                        }
                        showDialog(mActivity, R.string.text_network_change_title, idRes2G, R.string.text_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (mActivity instanceof PlayerActivity) {
                                    mActivity.finish();
                                }
                            };
                        });
                        break;
                    case WIFI:
                        // WIFI gets only a toast, no dialog.
                        Toast.makeText(mActivity, R.string.text_auto_wifi, 2000).show();
                        break;
                }
            }
        }
    }

    /**
     * setCancelable(false) stops the back key and outside touches from closing the dialog, so the
     * user must press the button.
     */
    public void showDialog(Context mContext, int title, int msg, int posid, DialogInterface.OnClickListener posListiner) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(posid, posListiner)
                .setCancelable(false)
                .show();
    }

    /**
     * Two-button variant; it is also not cancelable.
     */
    public void showDialog(Context mContext, int title, int msg, int posid, DialogInterface.OnClickListener posListiner, int negid, DialogInterface.OnClickListener negListener) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(posid, posListiner)
                .setNegativeButton(negid, negListener)
                .setCancelable(false)
                .show();

    }
    //判断屏幕是否锁屏
    public boolean checkScreenOFF() {
        // inKeyguardRestrictedInputMode returns true while the keyguard is showing.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();

    }

}
