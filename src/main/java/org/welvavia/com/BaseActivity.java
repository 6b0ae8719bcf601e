/*
 * Abstract Activity base that reports resume and pause to BaiduStatisController and, on each
 * resume, rebuilds the shared application profile and DataController data whenever
 * WelvaViaApplication.mProfile is null.
 */
package org.welvavia.com;

import android.app.Activity;

import org.welvavia.com.player.DataController;
import org.welvavia.com.stat.BaiduStatisController;

public abstract class BaseActivity extends Activity {
    
    @Override
    protected void onResume() {
        super.onResume();
        BaiduStatisController.onResume(this);
        if (WelvaViaApplication.mProfile == null) {
            WelvaViaApplication.initSystemProfile(this);
            DataController.getInstance().initData(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiduStatisController.onPause(this);

    }
    
    protected abstract void init();
    
}
