/*
 * Runs SDCardService under Robolectric and checks three things: the application starts it,
 * creating, appending to and deleting a file on external storage produce DEBUG entries under the
 * SDCardListener tag, and mount and unmount broadcasts are printed to standard output only while
 * the service is alive. printed() sends the broadcasts and captures System.out around them. File
 * events are not asserted at once but polled through TestSupport.waitUntil.
 */
package org.welvavia.com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.welvavia.com.TestSupport;

/**
 * 任务 14：存储卡服务随应用启动，记下挂载、卸载和文件变化
 */
@RunWith(RobolectricTestRunner.class)
public class SDCardServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** 应用启动时开启的服务：存储卡上新建、修改、删除文件写进日志，挂载和卸载打印出来 */
    @Test
    public void logsStorageChanges() throws Exception {
        // The intent was queued by the application's own startup, and the service is built from
        // that same intent so it gets what the app sent.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(SDCardService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1; startCommand runs onStartCommand after create.
        Robolectric.buildService(SDCardService.class, started).create().startCommand(0, 1);

        File file = new File(Environment.getExternalStorageDirectory(), "new.mp4");
        // A write with append false should log create and the appending write modify; each wait
        // finishes before the next change, so the three messages are matched in order.
        write(file, false);
        waitForLog("create: new.mp4");
        write(file, true);
        waitForLog("modify: new.mp4");
        file.delete();
        waitForLog("delete: new.mp4");

        String printed = printed();
        // The unmount line must come after the mount line, the order in which printed() sends
        // them.
        int mounted = printed.indexOf("jdoe==ACTION_MEDIA_MOUNTED");
        assertTrue(printed, mounted >= 0 && printed.indexOf("jdoe==ACTION_MEDIA_UNMOUNTED") > mounted);
    }

    /** 服务结束后不再收挂载广播 */
    @Test
    public void stopsOnDestroy() throws Exception {
        ServiceController<SDCardService> service = Robolectric.buildService(SDCardService.class,
                new Intent(mApp, SDCardService.class)).create().startCommand(0, 1);
        // The service is destroyed before printed() broadcasts, so nothing tagged jdoe== may
        // appear.
        service.destroy();
        assertFalse(printed().contains("jdoe=="));
    }

    private static void write(File file, boolean append) throws Exception {
        FileOutputStream out = new FileOutputStream(file, append);
        // Sixteen zero bytes are enough to change the file's contents.
        out.write(new byte[16]);
        out.close();
    }

    private static void waitForLog(final String message) {
        // waitUntil keeps calling this until it returns true.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDCardListener")) {
                    if (item.type == Log.DEBUG && item.msg.equals(message)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** 像系统一样广播存储卡挂载、卸载，返回这期间打印的文字 */
    private String printed() throws Exception {
        Uri card = Uri.fromFile(Environment.getExternalStorageDirectory());
        // The real stream is kept and put back in finally, so a failing broadcast cannot leave
        // later output going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
            mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, card));
            // Idling the main looper delivers the queued broadcasts while output is still
            // captured; without it the receiver could print after System.out is restored.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }
}
