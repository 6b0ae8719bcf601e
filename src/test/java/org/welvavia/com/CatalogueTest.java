/*
 * Robolectric tests of the online catalogue in MainActivity, run against StubServer: the category
 * menu, each category's albums in the grid with paging, storing categories in the database,
 * refresh after a server failure, and the failure text when tag requests keep failing. Each test
 * launches the activity, then polls the UI through waitFor, which moves the main looper one 16 ms
 * frame before each check. setUp clears static state in DataController and HttpRequestManager, and
 * tearDown calls drainTasks before calling startServer again.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welvavia.com.dbase.CategoryDBOperator;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.model.Category;
import org.welvavia.com.player.DataController;

import stubserver.StubServer;

/**
 * 在线目录（任务 5）：右侧菜单的分类、分类的专辑、翻页、刷新、服务失败
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * waitForFailure compares this whole string with the no_result text, so any change to the
     * app's wording fails the failure tests.
     */
    private static final String FAILED = "加载失败，请点击刷新重试";

    private MainActivity mMain;
    private ListView mMenu;
    private GridView mGrid;

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // 这些是静态的，测试之间不会重置
        DataController.getInstance().setCategoryList(null);
        if (DataController.getInstance().getCategoryAlbumMap() != null) {
            DataController.getInstance().getCategoryAlbumMap().clear();
        }
        HttpRequestManager.requestKey = null;
        // AsyncTask 按默认方式一个接一个执行；测试结束前等它们做完，应答不会落到下一个测试里
        TestSupport.serialTasks();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.drainTasks();
        TestSupport.startServer();
    }

    @Test
    public void categoriesAndTheirAlbums() {
        launch();
        // 第一页 4 个，网格露出末尾时接着取第二页
        waitForAlbums("星河往事", "星河归途", "星河彼岸", "星河夜航", "星河重逢", "星河晚风");
        assertEquals(Arrays.asList("电影", "电视剧", "综艺"), TestSupport.visibleTexts(mMenu));

        // Position 1 is 电视剧, the second entry asserted above; its two albums must replace the
        // whole grid.
        mMenu.performItemClick(mMenu.getChildAt(1), 1, 1);
        waitForAlbums("山海长歌", "山海旧梦");

        // 分类存进了数据库
        StringBuilder stored = new StringBuilder();
        for (Category c : new CategoryDBOperator(mMain).getCategoryList()) {
            stored.append(c.cid).append(c.categoryName).append(' ');
        }
        // Each row adds cid, then name, then a space; cid 1 with 电影 gives "1电影 ", so the expected
        // string ends in a space.
        assertEquals("1电影 2电视剧 3综艺 ", stored.toString());
    }

    @Test
    public void failedListShowsRetryTextAndRefreshLoadsAgain() {
        launch();
        waitForAlbums("星河往事", "星河归途", "星河彼岸", "星河夜航", "星河重逢", "星河晚风");

        // Stopping the server only after a successful load makes the refresh the request that
        // fails.
        StubServer.stop();
        mMain.findViewById(R.id.btn_refresh).performClick();
        // This is checked before any looper time passes, so the refresh click itself must hide the
        // grid.
        assertEquals(View.GONE, mGrid.getVisibility());
        waitForFailure();

        TestSupport.startServer();
        mMain.findViewById(R.id.btn_refresh).performClick();
        waitForAlbums("星河往事", "星河归途", "星河彼岸", "星河夜航", "星河重逢", "星河晚风");
    }

    @Test
    public void threeFailedTagRequestsShowFailure() {
        // The server is down before launch, so every tag request fails from the start.
        StubServer.stop();
        launch();
        // 没有分类时内容页一直是“正在加载”，第三次失败后才换成失败文字
        waitForFailure();
        assertEquals(0, mMenu.getCount());
    }

    /** 启动主界面，走过第一帧（见 TestSupport.open） */
    private void launch() {
        mMain = TestSupport.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // The menu list lives inside the fragment in menu_frame_two, and the grid inside
        // content_frame.
        mMenu = (ListView) mMain.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two)
                .getView().findViewById(R.id.list);
        mGrid = (GridView) mMain.findViewById(R.id.content_frame).findViewById(R.id.gridview);
    }

    /**
     * 等到条件成立。每次查看前时钟走一帧：这里的界面只在时钟走动时重新布局，
     * 布局之前排在后面的消息也不会处理。
     */
    private void waitFor(final Callable<Boolean> condition) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // One 16 ms step per check lets layout and queued messages run between checks.
                shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }

    private void waitForAlbums(String... names) {
        // Lists are compared as their toString forms, e.g. "[山海长歌, 山海旧梦]", so order and count must
        // match exactly and one extra album keeps the wait going.
        final String expected = Arrays.asList(names).toString();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isShown is false while the grid is GONE, so after a failure this wait passes
                // only once the grid is back.
                return mGrid.isShown() && TestSupport.visibleTexts(mGrid).toString().equals(expected);
            }
        });
    }

    private void waitForFailure() {
        // no_result is taken from the grid's parent, the same content page that holds the grid.
        final TextView noResult = (TextView) ((View) mGrid.getParent()).findViewById(R.id.no_result);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return noResult.isShown() && FAILED.equals(noResult.getText().toString());
            }
        });
    }
}
