/*
 * Checks that MainActivity keeps its side menus, the local/online switch, the buttons and the
 * ViewPager in step, and that Back asks before killing the process. Each step clicks or changes
 * the page, then settle moves the clock a second in 20 ms frames, and assertSide checks three
 * things together: the side of the switch knob read from a drawn canvas, the current page, and the
 * sign of the content frame's translation. The starting side depends on the network type set
 * before opening.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowProcess;
import org.welvavia.com.http.HttpRequestManager;

/**
 * 任务 2：主界面的侧滑菜单、本地/在线开关、按钮和翻页保持一致，返回键先询问
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity mMain;

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.drainTasks();
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
        HttpRequestManager.requestKey = null;
    }

    /** Wi-Fi 下先开在线一侧；按钮、开关、翻页互相跟随；返回键询问，取消留下，确定退出 */
    @Test
    public void switchPagesAndMenusInStep() {
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        open();
        // On Wi-Fi it starts online: knob on the right, page 1, content shifted left to show the
        // right menu.
        assertSide("online", 1, -1);

        mMain.findViewById(R.id.btn_local).performClick();
        settle();
        assertSide("local", 0, 1);

        // 翻到在线页：开关跟着变，左菜单合上
        pager().setCurrentItem(1);
        // Changing the page alone moves the switch and closes the left menu, so the shift is 0.
        settle();
        assertSide("online", 1, 0);

        mMain.findViewById(R.id.btn_network).performClick();
        settle();
        assertSide("online", 1, -1);

        // 翻回本地页：开关跟着变，右菜单合上；再点开关就回到在线
        pager().setCurrentItem(0);
        settle();
        assertSide("local", 0, 0);

        mMain.findViewById(R.id.swichbutton).performClick();
        settle();
        assertSide("online", 1, -1);

        mMain.findViewById(R.id.swichbutton).performClick();
        settle();
        assertSide("local", 0, 1);

        // 音量键留给系统
        assertFalse(mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // The volume key must not be consumed by the activity; clearing the killed-process record
        // keeps earlier kills out of the cancel check below.
        ShadowProcess.clearKilledProcesses();
        AlertDialog dialog = back();
        assertEquals(mMain.getString(R.string.text_exit_app), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Confirming kills the app's own process.
        back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** 不是 Wi-Fi（如 3G）时先开本地一侧 */
    @Test
    public void mobileOpensLocalSide() {
        TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        open();
        assertSide("local", 0, 1);
    }

    private void open() {
        mMain = openMain().get();
        settle();
    }

    static ActivityController<MainActivity> openMain() {
        // Also used by NetworkChangeTest.quietScreens.
        return TestSupport.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** 时钟一帧一帧走一秒：有了帧才布局、跑菜单动画、处理排在布局后的消息 */
    private void settle() {
        // 50 frames of 20 ms make one second.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    private ViewPager pager() {
        return (ViewPager) mMain.findViewById(R.id.viewpage);
    }

    private AlertDialog back() {
        mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** 开关滑块所在的一侧、当前页、内容的位移方向（1 露出左菜单，-1 露出右菜单，0 都合上） */
    private void assertSide(String knob, int page, int menu) {
        assertEquals(knob, knob());
        assertEquals(page, pager().getCurrentItem());
        float shift = ((View) mMain.findViewById(R.id.content_frame).getParent()).getTranslationX();
        // signum turns the shift into -1, 0 or 1; e.g. a translation of 300 gives 1, meaning the
        // left menu shows.
        assertEquals(menu, (int) Math.signum(shift));
    }

    /** 画出开关，看滑块（第二个圆角矩形）在左半边（本地）还是右半边（在线） */
    private String knob() {
        Canvas canvas = new Canvas();
        mMain.findViewById(R.id.swichbutton).draw(canvas);
        // Round rect index 1 is the second one drawn, which is the knob.
        ShadowCanvas.RoundRectPaintHistoryEvent knob = shadowOf(canvas).getDrawnRoundRect(1);
        // A width of zero or less gives "?", so a knob that was not drawn fails the compare; a
        // left edge of 0 means the left half, local.
        return knob.right <= knob.left ? "?" : knob.left == 0 ? "local" : "online";
    }
}
