/*
 * Drives the favourite feature end to end: a player screen for album 101 marks it as favoured, the
 * stored row is read back from the database, and the favourites screen lists it, opens the player
 * for it and deletes it after a confirm dialog. The stub server supplies the album details. setUp
 * clears the static request key and the favourite map held by the DataController singleton, so
 * each run starts with no favourites. The steps must run in this order, because each screen reads
 * what the step before it stored.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.welvavia.com.dbase.FavorDBOperator;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.model.Album;
import org.welvavia.com.model.Favor;
import org.welvavia.com.player.DataController;

/** 任务 8：收藏；另有本组测试共用的等待和打开播放页 */
@RunWith(RobolectricTestRunner.class)
public class FavorTest {

    @Before
    public void setUp() {
        // Starts the stub server and reports Wi-Fi, so the player loads the album details online.
        TestSupport.startServer();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // A non-null request key lists requests to skip as already in flight (see
        // LocalVideoTest.openMain); null lets every request go out.
        HttpRequestManager.requestKey = null;
        // The favourite map is singleton state that outlives a test, and it can still be null if
        // nothing has loaded it yet.
        if (DataController.getInstance().getFavorMap() != null) {
            DataController.getInstance().getFavorMap().clear();
        }
    }

    @Test
    public void favourAlbumThenListPlayAndDelete() {
        // 播放页：等详情来了点收藏
        Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        // Only the id and category are set, so the title, description, episode id and score
        // asserted below must come from the detail response.
        play.putExtra("videoinfo", album(101, 1));
        final PlayerActivity player = TestSupport.openPlayer(play);
        final TextView favor = (TextView) player.findViewById(R.id.btn_favor);
        // The title only appears once the detail response has arrived, and the favour button has
        // nothing to store before then.
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "星河往事".equals(((TextView) player.findViewById(R.id.title)).getText().toString());
            }
        });
        assertEquals(View.VISIBLE, favor.getVisibility());
        // One frame lets the button redraw; it then shows the favoured text and stops being
        // clickable, so this screen cannot add the same favour twice.
        favor.performClick();
        TestSupport.frame();
        assertEquals("已收藏", favor.getText().toString());
        assertFalse(favor.isClickable());

        // 收藏存进了数据库：重新读出，描述、集 id、评分都在
        DataController.getInstance().getFavorMap().clear();
        // The map was emptied first, so getFavorList has to refill it from the database; the
        // asserts therefore check what was saved, not what the click cached.
        new FavorDBOperator(player).getFavorList();
        Favor stored = DataController.getInstance().getFavorByAlbumId(101);
        assertEquals("星河往事", stored.name);
        assertEquals(1, stored.cid);
        assertEquals("一部直接播放的电影。", stored.desc);
        assertEquals(10101, stored.tvid);
        assertEquals(8.1f, stored.score, 0.001f);
        player.finish();

        // 收藏页：列出收藏，提示可关
        FavorActivity screen = openFavor();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        // Exactly one cell, the favour saved above.
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(TestSupport.visibleTexts(grid).contains("星河往事"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tips_layout).getVisibility());
        // Closing the tips is remembered: the second openFavor below expects them to stay hidden.
        screen.findViewById(R.id.tips_delete).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.tips_layout).getVisibility());

        // 点一下去播放这张专辑
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The item click starts PlayerActivity with the stored album in the videoinfo extra, so
        // its id must still be 101.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101, ((Album) started.getParcelableExtra("videoinfo")).albumid);

        // 再开收藏页：提示不再出现；长按出删除按钮
        screen = openFavor();
        assertEquals(View.GONE, screen.findViewById(R.id.tips_layout).getVisibility());
        grid = (GridView) screen.findViewById(R.id.gridview);
        View delete = grid.getChildAt(0).findViewById(R.id.btn_delete);
        assertEquals(View.GONE, delete.getVisibility());
        // Calls the long-click listener directly, then pushes a frame, because the delete button
        // only shows after the grid redraws its cells.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        TestSupport.frame();
        // Looked up again after the redraw instead of reusing the earlier reference.
        delete = grid.getChildAt(0).findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // 删除先问：取消什么都不动，确定后收藏、数据库和格子都没了
        delete.performClick();
        // Cancel must leave the count at 1, so neither the favour nor its cell goes away.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.frame();
        // After confirming, the grid is empty and hidden and the empty-state text shows in its
        // place.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("还没有收藏的视频", ((TextView) screen.findViewById(R.id.no_result)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_result).getVisibility());
        // The same reload as above shows the row is also gone from the database.
        DataController.getInstance().getFavorMap().clear();
        new FavorDBOperator(screen).getFavorList();
        assertTrue(DataController.getInstance().getFavorMap().isEmpty());
    }

    private FavorActivity openFavor() {
        // Opens the screen through its action string, so the intent filter is exercised too; one
        // frame lays out the grid before the caller looks at it.
        FavorActivity screen = Robolectric.buildActivity(FavorActivity.class, new Intent("android.intent.action.favor")).setup().get();
        TestSupport.frame();
        return screen;
    }

    /** 每次查看前推一帧，直到条件成立 */
    private static Album album(long id, int cid) {
        // Returns an album with only an id and a category, which is all the player needs in its
        // videoinfo extra.
        Album album = new Album();
        album.albumid = id;
        album.cid = cid;
        return album;
    }
}
