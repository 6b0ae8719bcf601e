package org.welvavia.com;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import org.welvavia.com.model.Album;
import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.player.PlayerController;
import org.welvavia.com.utils.NetWorkTypeUtils;
import org.welvavia.com.utils.P2PTools;

public class PlayerActivity extends BaseFragmentActivity {

    private PlayerController mPlayerController;
    // 是否播放本地视频
    private boolean isLocal;
    /**
     * The item to play: a LocalVideoInfo for local files, an Album or another parcelable type for
     * online content.
     */
    private Parcelable vi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        } else {
            // Local items get landscape and fullscreen; requestFeature must precede setContentView
            // or the framework throws, hence its place here. Online items start in portrait.
            initIntent(getIntent());
            if (isLocal) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.main_player);
            // 让屏幕一直保持点亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFormat(PixelFormat.TRANSLUCENT); // 设置成半透明
            checkIntent();
        }
    }

    private void initIntent(Intent mIntent) {
        // A new intent brings its own video.
        vi = null;
        if (mIntent.getData() != null) {
            Uri mUri = mIntent.getData();
            if (mUri.toString().startsWith("content://")) {
                vi = getLocVideoInfo(mUri);
            }
        }

        // With neither a resolved URI nor the extra, the activity finishes.
        if (vi == null && (!mIntent.hasExtra("videoinfo"))) {
            finish();
            return;
        } else {
            if (vi == null) {
                vi = mIntent.getParcelableExtra("videoinfo");
            }
            // isLocal depends only on the runtime class, so an extra holding a LocalVideoInfo is
            // also treated as local.
            if (vi instanceof LocalVideoInfo) {
                isLocal = true;
            } else {
                isLocal = false;
            }
        }
    }

    private void checkIntent() {
        // A missing network blocks only online items; local ones play offline. The controller is
        // set up before P2P is initialised.
        if (!checkNetWork() && !isLocal) {
            Toast.makeText(WelvaViaApplication.getContext(), R.string.text_network_none, 2000).show();
            finish();
        } else if (vi == null) {
            Toast.makeText(WelvaViaApplication.getContext(), R.string.text_album_not_exist, 2000).show();
            finish();
        } else {
            initPlayerController();
            P2PTools.initP2P(getApplicationContext());
        }
    }

    // 获取指定Uri指向的本地媒体的信息(标题、文件实际路径、类型、时长、大小)
    private LocalVideoInfo getLocVideoInfo(Uri uri) {
        LocalVideoInfo mLocalVideoInfo = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Every row overwrites the result, so with several rows the last wins. With no
                // rows, or when getColumnIndexOrThrow finds a column missing and throws, null is
                // returned; the cursor is closed in every case.
                while (cursor.moveToNext()) {
                    mLocalVideoInfo = new LocalVideoInfo();
                    mLocalVideoInfo.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                    mLocalVideoInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    mLocalVideoInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    mLocalVideoInfo.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                    mLocalVideoInfo.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mLocalVideoInfo;
    }

    private void initPlayerController() {
        // The first call creates the controller and runs its onCreate; later calls reuse it and
        // first call mediaDestory(true) on the current media.
        if (mPlayerController == null) {
            mPlayerController = new PlayerController(this);
            mPlayerController.onCreate();
        } else {
            mPlayerController.mediaDestory(true);
        }

        // Network change handling is skipped for local playback only.
        setSkipNetworkListener(isLocal);

        // Local items and Albums both go to checkRC through the overload matching their type; any
        // other online item goes to getRes.
        if (isLocal) {
            mPlayerController.checkRC(vi);
        } else if (vi instanceof Album) {
            mPlayerController.checkRC((Album) vi);
        } else {
            mPlayerController.getRes(vi);
        }
    }

    private boolean checkNetWork() {
        // Any status other than OFF counts as connected, mobile data included.
        return NetWorkTypeUtils.getNetworkStatus(this) != NetWorkTypeUtils.NetworkStatus.OFF;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance: the new item replaces vi and playback restarts, but the
        // orientation and window flags set in onCreate are not applied again.
        initIntent(intent);
        checkIntent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 监控触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPlayerController != null) {
            mPlayerController.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For online video in landscape, Back returns to portrait, leaves fullscreen and
                // is consumed; with no controller it falls through to the superclass. Otherwise
                // Back releases the controller, opens WelcomeActivity when
                // WelvaViaApplication.isOpen is false, and finishes.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !isLocal) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (mPlayerController != null) {
                        mPlayerController.onSizeChange();
                        return true;
                    }
                    break;
                }
                if (mPlayerController != null) {
                    mPlayerController.onDestory();
                }
                if (!WelvaViaApplication.isOpen) {
                    startActivity(new Intent(this, WelcomeActivity.class));
                }
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断屏幕是否点亮
        if (!checkScreenOFF()) {
            // 重新播放
            if (mPlayerController != null) {
                // Reached only while checkScreenOFF is false; a missing controller is built here
                // instead of resumed.
                mPlayerController.onResume();
            } else {
                initPlayerController();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerController != null) {
            mPlayerController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUserPress() {
        // Resumes playback after the base class reports a user press.
        super.onUserPress();
        if (mPlayerController != null) {
            mPlayerController.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the intent extra; onRestoreInstanceState runs after
        // onCreate, so the restored item replaces vi after the controller was already set up from
        // the intent.
        outState.putParcelable("videoinfo", vi);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("videoinfo")) {
            vi = savedInstanceState.getParcelable("videoinfo");
        }
    }
}
