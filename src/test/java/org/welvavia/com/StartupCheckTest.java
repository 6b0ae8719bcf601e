/*
 * Tests the startup check run when MainActivity opens, and the UpgradeController dialog that
 * offers a new APK. setUp starts the stub server, sets Wi-Fi, clears HttpRequestManager.requestKey
 * and gives the installed package a fixed signature. archive registers what the package manager
 * reports for the APK at apk()'s path, so each test decides whether the package name and signature
 * match the installed app. StubServer.setLogin selects the login response, and each test resets it
 * to none in finally so later tests get the default. Library and APK files are read from the app's
 * files directory.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.model.Version;
import org.welvavia.com.utils.SharedPreferencesFactory;
import org.welvavia.com.utils.UpgradeController;

import stubserver.StubServer;

/** 任务 11：启动检查（initLogin 的新版本和解码库） */
@RunWith(RobolectricTestRunner.class)
public class StartupCheckTest {

    /**
     * The same Signature object goes to the installed app in setUp and to matching archives, so
     * the two compare equal.
     */
    private static final Signature SIGNATURE = new Signature("3082010a02820101");

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        HttpRequestManager.requestKey = null;
        // Replaces the signatures in Robolectric's package info for this app, giving the
        // downloaded archive something to be compared with.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {SIGNATURE};
    }

    @Test
    public void startOffersUpdateInstallsItAndKeepsLibraries() throws Exception {
        StubServer.setLogin("update");
        try {
            // Registered before the main screen opens, so the archive info already exists when the
            // install step reads it.
            archive(RuntimeEnvironment.getApplication().getPackageName(), SIGNATURE);
            final MainActivity main = openMain();
            // Waits for both the dialog and the download flag at 1, since either may come first.
            TestSupport.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null
                            && SharedPreferencesFactory.get("START_DOWNLOAD_SO_FILE", 0) == 1;
                }
            });
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
            assertEquals("新版本：修复若干问题", shadowOf(dialog).getMessage().toString());
            // 两个库都下载下来并校验过，记下库的版本
            assertEquals("stub library libffmpeg.so\n", read(file("libffmpeg.so")));
            assertEquals("stub library libkernel.so\n", read(file("libkernel.so")));
            assertEquals("2", SharedPreferencesFactory.get("VERSION_SO", ""));

            // 立即更新：下载安装包，同包同签名，交给安装器
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(main).peekNextStartedActivity() != null;
                }
            });
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk().getPath(), install.getData().getPath());
        } finally {
            StubServer.setLogin("none");
        }
    }

    /** 更新框：可取消的“以后再说”只关框，强制更新的“退出”关掉界面 */
    @Test
    public void updateDialogButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Version type 1 gives a negative button reading 以后再说; type 2 below gives 退出 instead.
        new UpgradeController(activity, version(1, "http://127.0.0.1/update.apk")).updateAPK();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.frame();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        new UpgradeController(activity, version(2, "http://127.0.0.1/update.apk")).updateAPK();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.frame();
        assertTrue(activity.isFinishing());
    }

    /** 下载失败、未签名的包、别的包名：都只提示更新失败，不安装 */
    @Test
    public void updateErrorWithoutMatchingPackage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three cases in a row: the missing APK fails to download, the second download has no
        // archive info registered yet, and the third finds an archive for a different package
        // name.
        update(activity, "http://127.0.0.1/missing.apk");
        update(activity, "http://127.0.0.1/update.apk");
        archive("org.other.app", SIGNATURE);
        update(activity, "http://127.0.0.1/update.apk");
        // None of the three may start the installer, so no activity was started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** 启动时应答列出 CRC 不对的库、没有新版本：下载下来的库不留下，原来的库还原，库的版本不前进，不弹更新框 */
    @Test
    public void startRefusesLibraryWithWrongCrc() throws Exception {
        StubServer.setLogin("badcrc");
        try {
            final File lib = file("libffmpeg.so");
            // An existing library with known content, so the test can see it restored after the
            // failed attempts.
            Files.write(lib.toPath(), "old".getBytes("UTF-8"));
            openMain();
            // 三次都校验失败后版本记成 "0"，旧库改回原名
            TestSupport.idleUntil(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // The wait ends only when all three hold together: version "0", the file back
                    // under its name, and its old content.
                    return "0".equals(SharedPreferencesFactory.get("VERSION_SO", "")) && lib.exists() && "old".equals(read(lib));
                }
            });
            // No file may remain under the .xxx name.
            assertFalse(file("libffmpeg.so.xxx").exists());
            // The download flag stays 0, and no update dialog appears because this response offers
            // no new version.
            assertEquals(0, SharedPreferencesFactory.get("START_DOWNLOAD_SO_FILE", 0));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            StubServer.setLogin("none");
        }
    }

    /** 点立即更新，等到“更新失败”的提示 */
    private static void update(Activity activity, String url) {
        // Toasts are counted before the click so the wait ends on a new toast, not one left by an
        // earlier call in the same test.
        final int toasts = ShadowToast.shownToastCount();
        new UpgradeController(activity, version(1, url)).updateAPK();
        // Clicks the positive button of the dialog just shown to start the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a Version with the given type and url; the change text is fixed.
     */
    private static Version version(int type, String url) {
        Version version = new Version();
        version.type = type;
        version.url = url;
        version.changes = "新版本";
        return version;
    }

    /** 下载下来的安装包在包管理器眼里的样子 */
    private static void archive(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {signature};
        // Robolectric returns this info whenever archive info is asked for at the APK path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk().getPath(), info);
    }

    /** 外部存储未挂载时安装包也下到应用的 files 目录 */
    private static File apk() {
        return file("LocalPlayer.apk");
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static MainActivity openMain() {
        return LocalVideoTest.openMain().get();
    }
}
