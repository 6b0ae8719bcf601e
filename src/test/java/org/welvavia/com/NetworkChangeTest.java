/*
 * Checks the prompts screens show when a connectivity broadcast arrives. change sets the fake
 * network, hands the broadcast straight to the one registered receiver with the given activity,
 * pushes a frame and returns the new dialog message or toast text, keeping any new dialog in
 * mDialog for press and assertOneButton. keep pauses the previous controller so only one receiver
 * stays registered, which change asserts; open screens through open, openPlayer or keep for that
 * to hold.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.model.Album;
import org.welvavia.com.model.LocalVideoInfo;

import stubserver.Media;

/**
 * 任务 13：网络变化时 BaseFragmentActivity 给出的提示
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    private static final int WIFI = ConnectivityManager.TYPE_WIFI;
    private static final int MOBILE = ConnectivityManager.TYPE_MOBILE;
    private static final int G3 = TelephonyManager.NETWORK_TYPE_UMTS;
    private static final int G2 = TelephonyManager.NETWORK_TYPE_EDGE;

    /**
     * The controller opened last; it is paused when the next one opens.
     */
    private ActivityController<? extends Activity> mCurrent;
    /**
     * The dialog from the last change, or null if that change showed none.
     */
    private AlertDialog mDialog;

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.drainTasks();
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
        HttpRequestManager.requestKey = null;
    }

    /** 记录页建立时无网络：换到 Wi-Fi 出 toast；3G 可确定或取消，2G 只有确定；页面都留着 */
    @Test
    public void changeShowsPromptForNewNetwork() {
        TestSupport.setNetwork(-1, 0);
        // Opened with no network, so switching to Wi-Fi counts as a change.
        Activity recoder = open(RecoderActivity.class, new Intent("android.intent.action.recoder"));

        assertEquals(recoder.getString(R.string.text_auto_wifi), change(recoder, WIFI, 0));
        // Wi-Fi only gets a toast, no dialog.
        assertNull(mDialog);

        assertEquals(recoder.getString(R.string.text_auto_3G), change(recoder, MOBILE, G3));
        assertEquals(recoder.getString(R.string.text_network_change_title), shadowOf(mDialog).getTitle().toString());
        // The 3G dialog shows a cancel button.
        assertEquals(View.VISIBLE, mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(recoder.isFinishing());

        assertEquals(recoder.getString(R.string.text_auto_2G), change(recoder, MOBILE, G2));
        assertOneButton();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(recoder.isFinishing());
    }

    /** 播放页：3G 确定接着播、取消关闭；无网络和 2G 只有确定，按下关闭播放页 */
    @Test
    public void playerClosesOnNoNetworkOr2G() {
        TestSupport.setNetwork(WIFI, 0);
        Activity player = openAlbum();
        // The player uses its own texts and closes when the prompt says so.
        assertEquals(player.getString(R.string.text_auto_3G_player), change(player, MOBILE, G3));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(player.isFinishing());
        assertEquals(player.getString(R.string.text_network_none), change(player, -1, 0));
        assertOneButton();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());

        TestSupport.setNetwork(WIFI, 0);
        player = openAlbum();
        assertEquals(player.getString(R.string.text_auto_2G_player), change(player, MOBILE, G2));
        assertOneButton();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());

        // 在 3G 下打开的播放页，网络没变也再问一次；取消关闭
        TestSupport.setNetwork(MOBILE, G3);
        // Opened on 3G; the same 3G broadcast still prompts, and cancel closes the player.
        player = openAlbum();
        assertEquals(player.getString(R.string.text_auto_3G_player), change(player, MOBILE, G3));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(player.isFinishing());
    }

    /** 不提示：网络状态和建立时相同的普通页面；跳过网络监听的主界面和本地播放页 */
    @Test
    public void quietScreens() throws Exception {
        TestSupport.setNetwork(WIFI, 0);
        Activity recoder = open(RecoderActivity.class, new Intent("android.intent.action.recoder"));
        // Same network as when the page was created, so no prompt.
        assertNull(change(recoder, WIFI, 0));

        Activity main = keep(MainActivityTest.openMain());
        // MainActivity shows nothing even when the network is lost.
        assertNull(change(main, -1, 0));

        TestSupport.setNetwork(WIFI, 0);
        File file = new File(Environment.getExternalStorageDirectory(), "quiet.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(Media.mp4(60000));
        out.close();
        LocalVideoInfo info = new LocalVideoInfo();
        info.title = "quiet";
        info.path = file.getAbsolutePath();
        // A local file as the videoinfo extra opens the player for local playback.
        info.from = file.getParent();
        Intent intent = new Intent("android.intent.action.video.player");
        intent.putExtra("videoinfo", info);
        Activity local = openPlayer(intent);
        // Neither 2G nor losing the network prompts, and the player stays open.
        assertNull(change(local, MOBILE, G2));
        assertNull(change(local, -1, 0));
        assertFalse(local.isFinishing());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return keep(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * 播放页不让窗口可见：PlayerPanel 的简介在简介区未布局时每次 pre-draw 都要求重新布局，
     * Robolectric 的空闲循环会一直画下去
     */
    private Activity openPlayer(Intent intent) {
        // Stops at resume without calling visible(), as the note above explains.
        return keep(Robolectric.buildActivity(PlayerActivity.class, intent).create().start().postCreate(null).resume());
    }

    /** 之前的页面暂停，只留这一个页面收网络广播 */
    private <T extends Activity> T keep(ActivityController<T> controller) {
        // Pausing the earlier page leaves only this one to receive the broadcast.
        if (mCurrent != null) {
            mCurrent.pause();
        }
        mCurrent = controller;
        return controller.get();
    }

    /** 在线播放页：等片名出现，即详情已载入开始播放 */
    private Activity openAlbum() {
        Album album = new Album();
        album.albumid = 101;
        album.cid = 1;
        album.name = "星河往事";
        Intent intent = new Intent("android.intent.action.video.player");
        intent.putExtra("videoinfo", album);
        final Activity player = openPlayer(intent);
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "星河往事".equals(((TextView) player.findViewById(R.id.title)).getText().toString());
            }
        });
        return player;
    }

    /**
     * 网络变成 type/subType，像系统一样把广播交给页面注册的接收者。
     * 返回这次的提示：对话框的消息（对话框放在 mDialog）或 toast 的文字；不提示为 null。
     */
    private String change(Activity activity, int type, int subType) {
        TestSupport.setNetwork(type, subType);
        // Counts taken before the broadcast, so only dialogs and toasts it causes are counted.
        int dialogs = ShadowDialog.getShownDialogs().size();
        int toasts = ShadowToast.shownToastCount();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent);
        // Exactly one receiver must be registered; more would mean an earlier page was not paused.
        assertEquals(1, receivers.size());
        // Calls the receiver with the activity as its context, as the system would.
        receivers.get(0).onReceive(activity, intent);
        frame();
        mDialog = null;
        // A new dialog is reported in preference to a toast.
        if (ShadowDialog.getShownDialogs().size() > dialogs) {
            mDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(mDialog.isShowing());
            return shadowOf(mDialog).getMessage().toString();
        }
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    private void press(int which) {
        mDialog.getButton(which).performClick();
        frame();
        assertFalse(mDialog.isShowing());
    }

    /** 时钟走几帧：对话框的窗口要布局，按钮的消息排在布局之后 */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private void assertOneButton() {
        // A one-button dialog hides its negative button with GONE.
        assertEquals(View.GONE, mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
