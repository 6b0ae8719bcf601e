/*
 * Drives SearchActivity end to end against the stub server: a non-empty key swaps the history
 * fragment for a result grid, stores the key through SearchKeyDBOperator, and clicking a result
 * starts either the player or a web page. setUp starts the server, sets a Wi-Fi connection and
 * nulls the static HttpRequestManager.requestKey before each test. The helpers read whichever
 * fragment sits in the R.id.fragment container. waitForResults keeps drawing frames through
 * TestSupport.idleUntil until the grid adapter holds the expected count. The second test fills the
 * history store directly, then checks that the reopened screen reads it back.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welvavia.com.dbase.SearchKeyDBOperator;
import org.welvavia.com.fragment.SearchHistoryFragment;
import org.welvavia.com.fragment.SearchResultFragment;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.model.VideoInfo;

/** 任务 10：搜索 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // Also pauses the Choreographer, which is why later UI steps here are followed by
        // TestSupport.frame() before their views are checked.
        TestSupport.startServer();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // requestKey is a static field, so a value left by an earlier test would otherwise carry
        // over into this one.
        HttpRequestManager.requestKey = null;
    }

    @Test
    public void searchShowsPagedResultsAndKeepsHistory() {
        final SearchActivity screen = openSearch();
        EditText box = (EditText) screen.findViewById(R.id.search_input);
        // The screen opens on the history fragment, and with nothing stored it shows its
        // empty-state text.
        assertTrue(TestSupport.visibleTexts(fragmentView(screen)).contains("还没有搜索记录"));

        // 空关键字：只给提示
        box.setHint(null);
        // The hint was cleared just above, so this assertion passes only if the search button
        // writes the prompt itself; an empty box must also leave the history fragment in place.
        screen.findViewById(R.id.btn_search).performClick();
        TestSupport.frame();
        assertEquals("请输入片名", box.getHint().toString());
        assertTrue(current(screen) instanceof SearchHistoryFragment);

        // 搜“星河”：七个结果，每页四个，翻到第二页
        box.setText("星河");
        screen.findViewById(R.id.btn_search).performClick();
        // waitForResults returns only once the adapter count is exactly 7, so a grid holding fewer
        // items keeps it waiting until the 15-second limit fails the test.
        final GridView grid = waitForResults(screen, 7);
        // The empty search above stored nothing, so this key is the only entry.
        assertEquals(Arrays.asList("星河"), new SearchKeyDBOperator(screen).getSearchKeyList());
        assertTrue(TestSupport.visibleTexts(grid).contains("星河往事"));

        // 自家源在应用里播；别家的打开第一集的网页
        grid.performItemClick(null, 0, 0);
        // Position 0 must be an in-app source, so the started intent carries a VideoInfo parcel
        // under videoinfo.
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.intent.action.video.player", play.getAction());
        // The class loader is set before reading the extra so the VideoInfo parcel can be
        // unmarshalled.
        play.setExtrasClassLoader(VideoInfo.class.getClassLoader());
        assertEquals(101, ((VideoInfo) play.getParcelableExtra("videoinfo")).id);
        // Position 6 is the last of the seven results and must open a URL through ACTION_VIEW
        // instead of the player.
        grid.performItemClick(null, 6, 6);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/90101.html", web.getDataString());

        // 返回回到历史；点历史行再搜一次
        screen.findViewById(R.id.btn_back).performClick();
        TestSupport.frame();
        assertTrue(current(screen) instanceof SearchHistoryFragment);
        assertFalse(screen.isFinishing());
        // Clearing the box and drawing a frame lets the history list refresh so it shows the key
        // stored above.
        box.setText("");
        TestSupport.frame();
        ListView history = (ListView) fragmentView(screen).findViewById(R.id.list);
        assertEquals(Arrays.asList("星河"), TestSupport.visibleTexts(history));
        // Clicking a history row copies its text into the box and runs the same search, so seven
        // results appear again.
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertEquals("星河", box.getText().toString());
        waitForResults(screen, 7);

        // 上一个关键字的应答未到就换了关键字：只留新关键字的结果
        screen.doSearch("星河");
        screen.doSearch("山海");
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return HttpRequestManager.requestKey.isEmpty();
            }
        });
        assertEquals(Arrays.asList("山海长歌", "山海旧梦"), TestSupport.visibleTexts(waitForResults(screen, 2)));

        // 删除清空输入框；返回键回历史，再按离开
        screen.findViewById(R.id.btn_delete).performClick();
        // The delete button clears the box at once, with no frame needed before checking it.
        assertEquals("", box.getText().toString());
        // From the results, the first back key returns to history; the second, from history,
        // finishes the activity.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.frame();
        assertTrue(current(screen) instanceof SearchHistoryFragment);
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    /** 历史：新的在前，最多五个；带引号的关键字原样存取；重开页面时读回；已有的不再加 */
    @Test
    public void historyKeepsFiveNewestKeys() {
        // Ten keys go straight into the store; the last contains a quote character, so the check
        // below also covers such a key.
        SearchKeyDBOperator keys = new SearchKeyDBOperator(RuntimeEnvironment.getApplication());
        for (String key : new String[] {"k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "it's"}) {
            keys.insertSearchKey(key);
        }
        // Only the five newest remain, newest first: after k1 to k9 and it's, keys k1 through k5
        // are gone.
        assertEquals(Arrays.asList("it's", "k9", "k8", "k7", "k6"), keys.getSearchKeyList());

        // Opening the screen afterwards checks that the history fragment reads the same five keys
        // back from the store.
        SearchActivity screen = openSearch();
        ListView history = (ListView) fragmentView(screen).findViewById(R.id.list);
        assertEquals(5, history.getAdapter().getCount());
        assertEquals("it's", history.getAdapter().getItem(0));

        // 新关键字排到最前并挤掉最旧的；已有的关键字不再加
        ((EditText) screen.findViewById(R.id.search_input)).setText("k0");
        // k0 goes through the button and moves to the front, pushing k6 out; k8 goes through
        // doSearch and, already present, is neither added again nor moved forward.
        screen.findViewById(R.id.btn_search).performClick();
        screen.doSearch("k8");
        assertEquals(Arrays.asList("k0", "it's", "k9", "k8", "k7"), keys.getSearchKeyList());
    }

    private static SearchActivity openSearch() {
        // Starts the activity with the search action intent, then draws one frame so the first
        // fragment has its view.
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent("android.intent.action.search")).setup().get();
        TestSupport.frame();
        return screen;
    }

    private static android.support.v4.app.Fragment current(SearchActivity screen) {
        // The tests tell history from results by the class of the fragment in this container.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static android.view.View fragmentView(SearchActivity screen) {
        return current(screen).getView();
    }

    private static GridView waitForResults(final SearchActivity screen, final int count) {
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Returns false while the result fragment is missing or has no view yet, so the
                // wait keeps drawing frames instead of failing on a null view.
                if (!(current(screen) instanceof SearchResultFragment) || current(screen).getView() == null) {
                    return false;
                }
                GridView grid = (GridView) fragmentView(screen).findViewById(R.id.gridview);
                // Requires the exact count, so a list of a different size from an earlier search
                // does not end the wait.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
        return (GridView) fragmentView(screen).findViewById(R.id.gridview);
    }
}
