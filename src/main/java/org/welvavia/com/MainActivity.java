/*
 * Builds the home screen: a sliding menu holding a local-directory fragment, a paged content
 * fragment in the middle and a second menu fragment, plus a switch that flips between the local
 * page and the network page. The switch, the pager callback and the buttons all go through
 * showLeft and showRight, so "checked" pairs with pager page 0 and "unchecked" with page 1. On
 * start it picks the page from the network type, then asks the server for version data. That data
 * triggers the app upgrade check and a background download of native library files.
 */
package org.welvavia.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import org.welvavia.com.fragment.BaseFragment;
import org.welvavia.com.fragment.LocalFileDirFragment;
import org.welvavia.com.fragment.RightMenuFragment;
import org.welvavia.com.fragment.ViewPagerFragment;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.http.IHttpRequest;
import org.welvavia.com.http.ParseJson;
import org.welvavia.com.http.URLContainer;
import org.welvavia.com.model.LocalDir;
import org.welvavia.com.model.SoFile;
import org.welvavia.com.model.Version;
import org.welvavia.com.player.DataController;
import org.welvavia.com.stat.BaiduStatisController;
import org.welvavia.com.utils.DownLoadAndReplaceSOFile;
import org.welvavia.com.utils.NetWorkTypeUtils;
import org.welvavia.com.utils.P2PTools;
import org.welvavia.com.utils.SharedPreferencesFactory;
import org.welvavia.com.utils.UpgradeController;
import org.welvavia.com.view.SlidingMenu;
import org.welvavia.com.view.SwitchView;

public class MainActivity extends BaseFragmentActivity {
    private SlidingMenu mSlidingMenu;
    private SwitchView mSwitchView;
    private ViewPagerFragment mViewPagerFragment;
    private LocalFileDirFragment mLocalFileDirFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: checkNetWork calls showLeft or showRight, which need mSlidingMenu and
        // mViewPagerFragment from initSlidingMenu and mSwitchView from initSwichView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initSlidingMenu();
        initSwichView();
        setSkipNetworkListener(true);
        checkNetWork();
    }

    private void initSlidingMenu() {
        mSlidingMenu = (SlidingMenu) this.findViewById(R.id.slidingMenu);
        // The three layouts are inflated and handed to the sliding menu before the transactions
        // below, which target the frame ids these layouts provide.
        mSlidingMenu.addViews(getLayoutInflater().inflate(R.layout.menu_frame, null),
                getLayoutInflater().inflate(R.layout.content_frame, null),
                getLayoutInflater().inflate(R.layout.menu_frame_two, null));
        mLocalFileDirFragment = new LocalFileDirFragment();
        // Each commit is scheduled rather than run at once, so the fragment views are not ready
        // when this method returns; only the references are usable right away.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mLocalFileDirFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, new RightMenuFragment()).commit();
        mViewPagerFragment = new ViewPagerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mViewPagerFragment).commit();
        // Needs mViewPagerFragment, which was assigned just above.
        initListener();
    }

    private void checkNetWork() {
        // Only WIFI opens the network side (pager page 1, switch unchecked); mobile data, no
        // network or any other status opens the local side with the switch checked.
        switch (NetWorkTypeUtils.getNetworkStatus(this)) {
            case WIFI:
                mSwitchView.setChecked(false);
                showRight();
                break;
            default:
                mSwitchView.setChecked(true);
                showLeft();
                break;
        }
        // Runs after the page is chosen, whatever the network status; initTask itself returns
        // early when the application context or profile is missing.
        initTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initSwichView() {
        mSwitchView = (SwitchView) this.findViewById(R.id.swichbutton);
        mSwitchView.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Checked means local content: true shows the left side, false the right side,
                // matching the button handlers and the pager listener.
                if (isChecked) {
                    showLeft();
                } else {
                    showRight();
                }
            }
        });
    }

    private void initListener() {
        mViewPagerFragment.setMyPageChangeListener(new ViewPagerFragment.MyPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the switch and swipe permission in step with paging: on the first page
                // only the left menu may slide (setCanSliding(true, false)), on the last page only
                // the right one; a page in between leaves both unchanged.
                if (mViewPagerFragment.isFirst()) {
                    mSwitchView.setChecked(true);
                    mSlidingMenu.setCanSliding(true, false);
                } else if (mViewPagerFragment.isEnd()) {
                    mSwitchView.setChecked(false);
                    mSlidingMenu.setCanSliding(false, true);
                }
            }

        });
    }


    public void showLeft() {
        // When the right menu is shown, showRightView is called on it first; pager page 0 is then
        // selected so the pager agrees with the switch before the left view opens.
        if (mSlidingMenu.isMenuRightShown()) {
            mSlidingMenu.showRightView();
        }
        mViewPagerFragment.setCurrentFragment(0);
        mSlidingMenu.showLeftView();
    }


    public void showRight() {
        // Mirror of showLeft: a shown left menu is handled first, then pager page 1 and the right
        // view.
        if (mSlidingMenu.isMenuShown()) {
            mSlidingMenu.showLeftView();
        }
        mViewPagerFragment.setCurrentFragment(1);
        mSlidingMenu.showRightView();
    }

    /**
     * Directory overload: hands the folder to the pager; the int overload below hands it a
     * category id instead.
     */
    public void swichFragmentContent(LocalDir localDir) {
        mViewPagerFragment.setCurrentFileDir(localDir);

    }

    public void swichFragmentContent(int cid) {
        mViewPagerFragment.setCurrentCategory(cid);
    }

    public void reFreshLocalFileDirFragment() {
        // A new fragment is created only when the field is null, and such an instance is not added
        // to any container here. The finished status is set, whereas startScan sets loading before
        // refreshing.
        if (mLocalFileDirFragment == null) {
            mLocalFileDirFragment = new LocalFileDirFragment();
        }
        mLocalFileDirFragment.setStatus(BaseFragment.LOADING_STATUS.STATUS_LOADING_FINISH);
        mLocalFileDirFragment.refreshFragment();
    }

    /*
     * 点击事件处理
     */
    public void clickListener(View view) {
        // Refresh and search log a statistics event labelled with the view's tag, which must be a
        // String or the cast throws. The local and network buttons set the switch first so it
        // matches the side being shown.
        switch (view.getId()) {
            case R.id.btn_refresh:
                BaiduStatisController.onEvent(getBaseContext(), (String) view.getTag(), "首页-刷新");
                startScan();
                break;
            case R.id.btn_search:
                BaiduStatisController.onEvent(getBaseContext(), (String) view.getTag(), "首页-搜索");
                startSearch();
                break;
            case R.id.btn_local:
                mSwitchView.setChecked(true);
                showLeft();
                break;
            case R.id.btn_network:
                mSwitchView.setChecked(false);
                showRight();
                break;
        }
    }

    /*
     * 开始搜索
     */
    private void startSearch() {
        // Implicit intent with a custom action; startActivity throws ActivityNotFoundException
        // when no activity handles it.
        startActivity(new Intent("android.intent.action.search"));
    }

    /*
     * 开始刷新
     */
    private void startScan() {
        // The pager always refreshes; the directory list is reloaded too only while the pager is
        // on its first, local page.
        mViewPagerFragment.startFresh();
        if (mViewPagerFragment.isFirst()) {
            mLocalFileDirFragment.setStatus(BaseFragment.LOADING_STATUS.STATUS_LOADING);
            mLocalFileDirFragment.refreshFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitDialog();
                break;
        }
        // Back is always consumed (true) after opening the exit dialog; every other key goes to
        // the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void exitDialog() {
        // Not cancelable, so only the two buttons close it. Confirm stops P2P and then kills the
        // whole process instead of finishing the activity.
        new AlertDialog.Builder(this).setMessage(R.string.text_exit_app)
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        P2PTools.stopP2P();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.text_cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    private void initTask() {
        // Skips the server call when the application context or profile is not set; downloadSoLib
        // later reads mProfile.
        if (WelvaViaApplication.getContext() == null || WelvaViaApplication.mProfile == null) return;
        HttpRequestManager manager = new HttpRequestManager();
        // GET to the init-login URL with the shared parameters; a failure is ignored, and success
        // acts only when the response parses to a non-null Version.
        manager.request(URLContainer.getInitLogin(), HttpRequestManager.METHOD_GET, URLContainer.getPostParams(), new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(Object object) {
                Version mVersion = ParseJson.parseInitLogin((String) object);
                if (mVersion != null) {
                    doUpdate(mVersion);
                }
            }

            @Override
            public void onFailed(String paramErrorResponse) {
            }
        });
    }

    private void doUpdate(Version mVersion) {

        if (mVersion != null) {
            // The upgrade controller works from the returned Version, while the library download
            // that follows reads mProfile instead.
            UpgradeController up = new UpgradeController(this, mVersion);
            up.updateAPK();
            downloadSoLib(this);
        }
    }

    private void downloadSoLib(final Context context) {
        // A plain new thread, so the CRC checks and downloads stay off the thread that called
        // doUpdate.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Work happens only when mProfile.soup is 1 and the list is non-null and
                // non-empty. A round starts when START_DOWNLOAD_SO_FILE is 0 or the server
                // version_so sorts after the stored VERSION_SO; compareTo against a string
                // compares character by character, so "1.2" against a stored "1.1" is positive and
                // starts a round.
                ArrayList<SoFile> sofileArr = WelvaViaApplication.mProfile.soFileArr;
                // soup 为 1 时下载 so 文件
                if (WelvaViaApplication.mProfile.soup == 1 && sofileArr != null && sofileArr.size() > 0) {

                    // 尚未开始下载，或服务端 version_so 大于本地记录的 version_so 时下载更新
                    if (SharedPreferencesFactory.get("START_DOWNLOAD_SO_FILE", 0) == 0
                            || WelvaViaApplication.mProfile.version_so.compareTo(SharedPreferencesFactory.get("VERSION_SO",
                            "0")) > 0) {
                        // 当版本更新时
                        SharedPreferencesFactory.set("NO_PLAY_VIDEO_DOWNLOAD_SO_FILE", 0);
                        // Both flags are reset before any download, so if the process stops midway
                        // START_DOWNLOAD_SO_FILE stays 0 and the next launch runs the round again.
                        SharedPreferencesFactory.set("START_DOWNLOAD_SO_FILE", 0);
                        for (int i = 0; i < sofileArr.size(); i++) {
                            DownLoadAndReplaceSOFile downloader = new DownLoadAndReplaceSOFile(context, sofileArr.get(i).url_so,
                                    sofileArr.get(i).name_so, sofileArr.get(i).crc_so);
                            // A file is fetched only when its CRC check against crc_so fails;
                            // files that already match are left alone.
                            if (!downloader.CRCVerify()) {
                                downloader.downLoadSOZipFile();
                            }
                        }
                    }

                    // Runs whether or not a round ran above. The version is stored and the start
                    // flag set to 1 only when NO_PLAY_VIDEO_DOWNLOAD_SO_FILE equals the number of
                    // files, e.g. 3 for three entries; this method only writes 0 to that counter,
                    // and a lower count leaves the start flag at 0 for a retry next time.
                    if (SharedPreferencesFactory.get("NO_PLAY_VIDEO_DOWNLOAD_SO_FILE", 0) == sofileArr.size()) {
                        SharedPreferencesFactory.set("VERSION_SO", WelvaViaApplication.mProfile.version_so);
                        SharedPreferencesFactory.set("START_DOWNLOAD_SO_FILE", 1);
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared DataController data, which the record screen also reads.
        DataController.getInstance().clearData();
    }

    @Override
    public void onHomeKeyPress() {
        super.onHomeKeyPress();
    }
}
