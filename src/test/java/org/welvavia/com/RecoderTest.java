/*
 * Robolectric tests for the play record screen RecoderActivity and the record table behind it.
 * Records are written with RecoderDBOperator.saveOrUpdate, and the screen lists them. A click
 * resumes playback in PlayerActivity, and pausing the player stores the new position, which the
 * next opening of the screen shows. A long click followed by dialog confirmation deletes a record.
 * stored() reloads DataController's shared record list from the database so that assertions see
 * what was written.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.welvavia.com.dbase.RecoderDBOperator;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.model.RC;
import org.welvavia.com.player.DataController;

/** 任务 9：播放记录 */
@RunWith(RobolectricTestRunner.class)
public class RecoderTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        HttpRequestManager.requestKey = null;
        if (DataController.getInstance().getRCList() != null) {
            DataController.getInstance().getRCList().clear();
        }
        // 记录页打开时从数据库读入记录
        WelvaViaApplication.mProfile = null;
    }

    @Test
    public void listResumeAndDeleteRecord() {
        // 看到山海长歌第 3 集的 12 秒
        save(record("山海长歌第3集", 201, 2, 20103, 3, 12000, 30000));

        RecoderActivity screen = openRecoder();
        ListView list = (ListView) screen.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().startsWith("山海长歌第3集"));
        // Position 12000 ms shows as 00:12, and duration 30000 ms shows as 00:30.
        assertEquals("上次看到00:12", ((TextView) row.findViewById(R.id.position)).getText().toString());
        assertEquals("00:30", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        // Dismissing the tips hides them; a later opening checks that they stay hidden.
        screen.findViewById(R.id.tips_delete).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.tips_layout).getVisibility());

        // 点一下：播放页从第 3 集的 12 秒接着播
        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PlayerActivity> playing = Robolectric.buildActivity(PlayerActivity.class, started).create().start().postCreate(null).resume();
        final PlayerActivity player = playing.get();
        final TextView duration = (TextView) player.findViewById(R.id.durationTime);
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "00:30".equals(duration.getText().toString());
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Playback resumes from 12 s, and one more second gives 00:13.
        assertEquals("00:13", ((TextView) player.findViewById(R.id.currentTime)).getText().toString());
        // The subtitle ends with the record's tv id.
        assertTrue(((TextView) player.findViewById(R.id.subtitle)).getText().toString().endsWith("tv=20103"));
        // 离开播放页时播放器存下新的记录
        playing.pause();
        player.finish();

        // 再开记录页：列出播放器刚存的记录，提示不再出现；长按出删除按钮，取消留着，确认后表里也没了
        screen = openRecoder();
        assertEquals(View.GONE, screen.findViewById(R.id.tips_layout).getVisibility());
        list = (ListView) screen.findViewById(R.id.list);
        row = list.getChildAt(0);
        assertEquals("上次看到00:13", ((TextView) row.findViewById(R.id.position)).getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        View delete = row.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.frame();
        // Cancelling keeps the record.
        assertEquals(1, list.getAdapter().getCount());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.frame();
        assertEquals(0, list.getAdapter().getCount());
        // The row is gone from the table, not only from the adapter.
        assertEquals(0, stored().size());

        // 没有记录：空文字
        WelvaViaApplication.mProfile = null;
        screen = openRecoder();
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
        assertEquals("还没有播放记录", ((TextView) screen.findViewById(R.id.no_result)).getText().toString());
    }

    /** 记录表：字段存取不串列；同名同专辑同分类的新记录顶掉旧的；本地记录（没有专辑）不进记录页的列表 */
    @Test
    public void recordStoreKeepsFieldsAndReplaces() {
        // The 12th episode gives pn = (12 + 9) / 10 = 2, which is checked below.
        RC rc = record("山海长歌第12集", 201, 2, 20112, 12, 3000, 30000);
        rc.path = "/p";
        save(rc);
        rc.position = 9000;
        // A record with the same name, album and category replaces the old one instead of adding
        // another, so one row remains with position 9000.
        save(rc);
        // albumid 0 marks a local record with no album.
        save(record("clip", 0, 0, 0, 0, 4000, 8000));

        List<RC> all = stored();
        // Only the online record is listed.
        assertEquals(1, all.size());
        RC back = all.get(0);
        assertEquals("山海长歌第12集", back.name);
        assertEquals(20112, back.tvid);
        assertEquals(2, back.cid);
        assertEquals(12, back.od);
        assertEquals(2, back.pn);
        assertEquals(9000, back.position);
        assertEquals(30000, back.duration);
        assertEquals("/p", back.path);
        // The local record can still be found by name with its own position.
        assertEquals(4000, DataController.getInstance().getRCByName("clip").position);
    }

    private static RC record(String name, long albumid, int cid, int tvid, int od, long position, long duration) {
        RC rc = new RC();
        rc.name = name;
        rc.albumid = albumid;
        rc.cid = cid;
        rc.tvid = tvid;
        rc.od = od;
        // Page number with ten episodes per page: od 1-10 gives 1 and od 11-20 gives 2.
        rc.pn = (od + 9) / 10;
        rc.position = position;
        rc.duration = duration;
        return rc;
    }

    private static void save(RC rc) {
        new RecoderDBOperator(RuntimeEnvironment.getApplication()).saveOrUpdate(rc);
    }

    /** 数据库里的在线记录 */
    private static List<RC> stored() {
        // Cleared first so that the returned list holds only what the reload brings.
        if (DataController.getInstance().getRCList() != null) {
            DataController.getInstance().getRCList().clear();
        }
        new RecoderDBOperator(RuntimeEnvironment.getApplication()).getRCList();
        return DataController.getInstance().getRCList();
    }

    private static RecoderActivity openRecoder() {
        // Opened by its action string, then a frame is run so that the list rows exist.
        RecoderActivity screen = Robolectric.buildActivity(RecoderActivity.class, new Intent("android.intent.action.recoder")).setup().get();
        TestSupport.frame();
        return screen;
    }
}
