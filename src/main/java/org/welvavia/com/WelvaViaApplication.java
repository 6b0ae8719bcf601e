/*
 * Holds process-wide static state: the application context, a device profile, media volume values
 * and an external card path. onCreate stores the context and starts the SD card service.
 * initSystemProfile, given an activity, builds a new SystemProfile and fills screen metrics,
 * status bar height, network, telephony, identifier and version fields. Helpers read and set the
 * music stream volume, find a removable card mount from the mount command's output, and report
 * free bytes on internal and external storage. All of it lives in static fields, so every caller
 * shares one profile and one volume value.
 */
package org.welvavia.com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

import org.welvavia.com.model.SystemProfile;
import org.welvavia.com.service.SDCardService;
import org.welvavia.com.utils.NetWorkTypeUtils;
import org.welvavia.com.utils.OpenUDID_manager;
import org.welvavia.com.utils.SharedPreferencesFactory;
import org.welvavia.com.utils.StringUtils;

/**
 * App入口
 */
public class WelvaViaApplication extends Application {
    /**
     * Set in onCreate, or by initSystemProfile if still null; getAvailableNetWorkInfo and
     * setVolume read it and need it set first.
     */
    private static Context mContext;
    /**
     * Replaced by a new object on each initSystemProfile call, so earlier field values are
     * dropped.
     */
    public static SystemProfile mProfile;
    public static int MAX_VOLUME;
    public static int mCurrentVolume;
    public static String ext_card;
    /**
     * Set to true by the welcome screen each time it is created.
     */
    public static boolean isOpen =false;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        startService(new Intent(this, SDCardService.class));
    }

    /**
     * Call from an activity before reading mProfile; the activity supplies the window, resources
     * and system services that init reads.
     */
    public static void initSystemProfile(Activity mActivity) {
        mProfile = new SystemProfile();
        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }
        init(mActivity);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public static Context getContext() {
        return mContext;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void init(Activity activity) {
        // A card path found once is cached under KEY_SDCARD; only an empty cache triggers the
        // mount scan.
        if (StringUtils.isEmpty(SharedPreferencesFactory.get("KEY_SDCARD", ""))) {
            getExterPath();
        } else {
            ext_card = SharedPreferencesFactory.get("KEY_SDCARD", "");
        }
        // 获取系统音量最大值
        getMaxVolume(activity);

        Display display = activity.getWindowManager().getDefaultDisplay();
        mProfile.screen_width = display.getWidth();
        mProfile.screen_height = display.getHeight();
        mProfile.density = activity.getResources().getDisplayMetrics().density;
        mProfile.densityDp = activity.getResources().getDisplayMetrics().densityDpi;
        // Pixel diagonal divided by density dpi gives inches, kept to two decimals; for 1080x1920
        // at 480 dpi, sqrt(1166400 + 3686400) ≈ 2202.9, divided by 480 ≈ 4.589, formatted as
        // "4.59".
        DecimalFormat df = new DecimalFormat("#.00");
        mProfile.screenInch = Float
                .valueOf(df.format(Math.sqrt(mProfile.screen_width * mProfile.screen_width
                        + mProfile.screen_height * mProfile.screen_height) / mProfile.densityDp));

        // Reads the status bar height resource id by reflection on the platform's internal
        // dimension class; any failure is printed and leaves heightWithOutStatus unset.
        try {
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int statusBarHeightId = Integer.parseInt(field.get(obj).toString());
            int statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
            mProfile.heightWithOutStatus = mProfile.screen_height - statusBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        getTelePhoneInfo(activity);
    }

    /**
     * Returns "" when there is no connection info or no MAC; otherwise the md5 helper's result for
     * the upper-cased MAC, lower-cased.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return (null == wifiInfo || StringUtils.isEmpty(wifiInfo.getMacAddress())) ? "" : StringUtils.md5(wifiInfo.getMacAddress().toUpperCase()).toLowerCase();
    }

    /**
     * Leaves mProfile.network unchanged when no network is connected; needs mContext and mProfile
     * set first.
     */
    public static void getAvailableNetWorkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            mProfile.network = activeNetInfo.getTypeName();
        }
    }

    /**
     * The device id falls back in order: telephony device id, then the hashed MAC, then an
     * OpenUDID value that is also stored in openUDID.
     */
    private static void getTelePhoneInfo(Activity activity) {
        getAvailableNetWorkInfo();
        TelephonyManager mTelephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        mProfile.simSerialNumber = mTelephonyManager.getSimSerialNumber();
        mProfile.imei = mTelephonyManager.getDeviceId();
        mProfile.macAddr = getMacAddress(activity);
        if (StringUtils.isEmpty(mProfile.imei)) {
            mProfile.imei = mProfile.macAddr;
        }
        if (StringUtils.isEmpty(mProfile.imei)) {
            mProfile.openUDID = initOpenUDID(activity);
            mProfile.imei = mProfile.openUDID;
        }
        mProfile.version = getVersionName(activity);
        mProfile.os = Build.VERSION.RELEASE;
        mProfile.ua = Build.MODEL;
        mProfile.operator = mTelephonyManager.getNetworkOperator();
        mProfile.operator_name = mTelephonyManager.getNetworkOperatorName();
        mProfile.phoneNum = mTelephonyManager.getLine1Number();
        mProfile.imsi = mTelephonyManager.getSubscriberId();
        // Overwrites the network name that getAvailableNetWorkInfo set at the start of this
        // method.
        mProfile.network = NetWorkTypeUtils.getNetWorkType(activity);
    }

    /**
     * Returns "" for a null context or any lookup failure.
     */
    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Syncs the OpenUDID manager only when it is not yet initialized, then returns its value.
     */
    public static String initOpenUDID(Context context) {
        if (!OpenUDID_manager.isInitialized()) {
            OpenUDID_manager.sync(context);
        }
        return OpenUDID_manager.getOpenUDID();
    }

    /**
     * Reads both values for the music stream only.
     */
    private static void getMaxVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 媒体音量的最大值
        MAX_VOLUME = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 当前媒体音量
        mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Updates the cached value before applying it; flag 0 asks for no volume UI.
     */
    public static void setVolume(int currentVolume) {
        mCurrentVolume = currentVolume;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // 设置媒体音量
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
    }

    /**
     * Runs the mount command and looks for a line naming a vold block device and mentioning
     * sdcard; its second space-separated column is the mount point, as "/mnt/sdcard2" in
     * "/dev/block/vold/179:1 /mnt/sdcard2 vfat". A match equal to the primary external storage
     * path is skipped; the first other match is cached under KEY_SDCARD and the scan stops.
     * ext_card keeps the last column read even when nothing is cached.
     */
    private static void getExterPath() {
        BufferedReader br = null;
        Process proc = null;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            proc = Runtime.getRuntime().exec("mount");
            is = proc.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("block/vold") && line.toLowerCase().contains("sdcard")) {
                    String[] columns = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        ext_card = columns[1];
                        if (ext_card.equals(Environment.getExternalStorageDirectory()
                                .getAbsolutePath())) {
                            continue;
                        } else {
                            SharedPreferencesFactory.set("KEY_SDCARD", ext_card);
                            return;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return, so the reader is closed and the
            // process destroyed.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (proc != null) {
                proc.destroy();
            }
        }
    }

    /**
     * 获得内部存储区的可用空间的方法
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory(); // 获取内部存储根目录
        StatFs stat = new StatFs(path.getPath()); // 内部存储根目录的空间状态
        long blockSize = stat.getBlockSize(); // 单个存储块尺寸
        long availableBlocks = stat.getAvailableBlocks(); // 空闲数目
        // Free bytes are free blocks times block size, as 1000 × 4096 = 4,096,000.
        return availableBlocks * blockSize;
    }

    /**
     * 获得外部存储区的可用空间的方法
     */
    public static long getAvailableExternalMemorySize() {
        long availableExternalMemorySize = 0;
        try {
            // Any state other than mounted, or any exception, leaves the result at 0.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory().getPath(); // 获取外部存储根目录
                StatFs stat = new StatFs(path);
                long blockSize = stat.getBlockSize(); // 单个存储块尺寸
                long availableBlocks = stat.getAvailableBlocks(); // 空闲数目
                availableExternalMemorySize = availableBlocks * blockSize;
            } else if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_REMOVED)) {
                availableExternalMemorySize = 0;
            }
        } catch (Exception e) {
        }
        return availableExternalMemorySize;
    }
}
