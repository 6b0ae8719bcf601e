/*
 * Robolectric tests for playing online albums in PlayerActivity against a local stub HTTP server.
 * An album is opened either through MainActivity's category menu and album grid (tapAlbum) or
 * directly with an Album extra (play). waitPlaying and waitFor then step the main looper in 16 ms
 * frames until the title, the duration and the shared VideoBuilder player all show the episode.
 * The cases cover resolved, P2P-proxied and m3u8 sources, falling back to the next source and then
 * to a web page, paged and variety episode lists, orientation changes and the back key.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.welvavia.com.adapter.EpisodeViewPagerAdapter;
import org.welvavia.com.fragment.EpisodeFragment;
import org.welvavia.com.fragment.EpisodeVarietyFragment;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.model.Album;
import org.welvavia.com.player.DataController;
import org.welvavia.com.player.VideoBuilder;

import stubserver.StubServer;

/**
 * 播放在线专辑（任务 7）：详情、分集页、各种播放源、失败换源和网页、下一集、选集、横屏和返回
 */
@RunWith(RobolectricTestRunner.class)
public class PlayOnlineTest {

    /**
     * The most recently opened player; back, text and waitPlaying all act on it.
     */
    private PlayerActivity mPlayer;

    @Before
    public void setUp() {
        // The server must be up and Wi-Fi reported before any activity requests data.
        TestSupport.startServer();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // 静态状态不随测试重置：请求表、当前专辑、播放记录、播放器
        HttpRequestManager.requestKey = null;
        DataController.getInstance().destoryVideoInfo();
        if (DataController.getInstance().getRCList() != null) {
            DataController.getInstance().getRCList().clear();
        }
        VideoBuilder.getInstants().release();
        WelvaViaApplication.isOpen = true;
        // 简介只有一行时，它的 OnPreDrawListener 每一帧都要求重新布局：帧只随时钟走
        ShadowChoreographer.setPaused(true);
        TestSupport.serialTasks();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.drainTasks();
    }

    @Test
    public void tapAlbumShowsDetailAndPlays() {
        tapAlbum(0, "星河往事");
        waitPlaying("星河往事", "01:00");
        // The description is shown with a leading full-width indent.
        assertEquals("　　一部直接播放的电影。", text(R.id.desc));
        assertEquals("主演：林一,周二", text(R.id.actor));
        assertEquals("导演：王导", text(R.id.director));
        // 电影没有分集页
        assertEquals(View.GONE, mPlayer.findViewById(R.id.pagelayout).getVisibility());

        // 播放中又收到另一部的 intent：改放那一部
        Album other = new Album();
        other.albumid = 102;
        other.cid = 1;
        // Delivered through onNewIntent to the running activity rather than as a new launch.
        mPlayer.onNewIntent(new Intent(mPlayer, PlayerActivity.class).putExtra("videoinfo", other));
        waitPlaying("星河归途", "01:10");
    }

    @Test
    public void sourcesPlayResolvedAndThroughP2PProxy() {
        // 先取真实地址（地址里带下划线）
        play(102, 1);
        waitPlaying("星河归途", "01:10");
        back();
        // bdhd：P2P 代理先预缓冲 1 MiB，再把本地地址交给播放器
        play(103, 1);
        waitPlaying("星河彼岸", "01:20");
        // The proxy's cache file for album 103 holds exactly 1 MiB, which is the pre-buffer size.
        assertEquals(1024 * 1024, new File(mPlayer.getExternalCacheDir(), "pps/bd103.mp4").length());
        back();
        // m3u8 列表
        play(104, 1);
        waitPlaying("星河夜航", "00:35");
        back();
    }

    @Test
    public void failingSourcesMoveToNextThenToWebLink() {
        // 星河重逢：P2P 任务建不起来的 bdhd 地址、失效的地址，都换下一个
        tapAlbum(0, "星河重逢");
        waitPlaying("星河重逢", "01:05");
        // Moving to the next source shows this retry toast.
        assertEquals("播放出错，正在重试…", ShadowToast.getTextOfLatestToast());
        back();

        // 第 1 集先要 ts；播完后第 2 集唯一的地址两次都失败，转到它的网页
        play(202, 2);
        waitPlaying("山海旧梦1", "00:30");
        // Lets episode 1's 30 seconds run out so that episode 2 is tried.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mPlayer.isFinishing();
            }
        });
        // After the fallback, the player finishes and starts a VIEW intent for episode 2's page.
        Intent web = shadowOf(mPlayer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/20202.html", web.getDataString());

        // 没有这个专辑
        play(999, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mPlayer.isFinishing();
            }
        });
        // An unknown album makes the request fail, which shows a toast and closes the player.
        assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void episodePagesAndChosenEpisodes() {
        play(201, 2);
        waitPlaying("山海长歌1", "00:30");
        ViewPager pager = (ViewPager) mPlayer.findViewById(R.id.relectionpager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) mPlayer.findViewById(R.id.relectionindicator)).getChildAt(0);
        // Thirteen episodes are split into tabs of ten: 1-10 and 11-13.
        assertEquals("1-10集", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("11-13集", ((TextView) tabs.getChildAt(1)).getText().toString());
        // 翻到第二页时才取那一页的分集；取不到时说出来，服务回来后再翻到这一页就取到
        StubServer.stop();
        // With the server stopped, opening page 2 triggers its fetch, and that fetch fails.
        tabs.getChildAt(1).performClick();
        final EpisodeFragment second = (EpisodeFragment) ((EpisodeViewPagerAdapter) pager.getAdapter()).getItem(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mPlayer.getString(R.string.text_request_fail).equals(((TextView) second.getView().findViewById(R.id.loading_text)).getText().toString());
            }
        });
        TestSupport.startServer();
        // Switching away and back to tab 2 is what retries the failed fetch.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        final GridView page2 = second.mGridView;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.visibleTexts(page2).toString().equals("[11, 12, 13]");
            }
        });
        // Item 1 on page 2 is episode 12.
        page2.performItemClick(page2.getChildAt(1), 1, 1);
        waitPlaying("山海长歌12", "00:30");
        back();

        // 综艺：一页列出全部，往下翻时取后面的期
        play(301, 3);
        waitPlaying("欢乐周末1", "00:40");
        pager = (ViewPager) mPlayer.findViewById(R.id.relectionpager);
        // A variety show has a single page whose grid grows as later issues arrive.
        final GridView variety = ((EpisodeVarietyFragment) ((EpisodeViewPagerAdapter) pager.getAdapter()).getItem(0)).mGridView;
        // 取后面的期失败后，服务回来再往下翻还会去取
        StubServer.stop();
        // Scrolling toward the end asks for later issues, and with the server stopped that request
        // fails.
        variety.setSelection(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An empty request table means the failed request has completed.
                return HttpRequestManager.requestKey.isEmpty();
            }
        });
        TestSupport.startServer();
        variety.setSelection(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Index 5 of mTVList is the sixth issue, so a non-null value means the later
                // issues have loaded.
                return DataController.getInstance().getCurrentVideoInfo().mTVList[5] != null;
            }
        });
        variety.setSelection(5);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return variety.getLastVisiblePosition() == 5;
            }
        });
        // getChildAt counts from the first visible position, so item 5 is child 5 minus that
        // position.
        variety.performItemClick(variety.getChildAt(5 - variety.getFirstVisiblePosition()), 5, 5);
        waitPlaying("欢乐周末6", "00:40");
    }

    @Test
    public void landscapeNextAndBack() {
        // 山海长歌前两集只有 bdhd 地址：每一集都由一个新的 P2P 代理预缓冲后播放
        tapAlbum(1, "山海长歌");
        waitPlaying("山海长歌1", "00:30");
        // Episode 1 gets its own 1 MiB cache file from its proxy.
        assertEquals(1024 * 1024, new File(mPlayer.getExternalCacheDir(), "pps/bd20101.mp4").length());
        mPlayer.findViewById(R.id.btn_toland).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // In landscape, the episode page area is hidden and the episode button appears instead.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mPlayer.getRequestedOrientation());
        assertEquals(View.GONE, mPlayer.findViewById(R.id.pagelayout).getVisibility());
        assertEquals(View.VISIBLE, mPlayer.findViewById(R.id.btn_local_episode).getVisibility());

        mPlayer.findViewById(R.id.btn_next).performClick();
        waitPlaying("山海长歌2", "00:32");
        // Episode 2 gets a separate cache file of the same size, showing that a new proxy served
        // it.
        assertEquals(1024 * 1024, new File(mPlayer.getExternalCacheDir(), "pps/bd20102.mp4").length());

        // 横屏时返回键和返回按钮都回到竖屏
        mPlayer.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mPlayer.getRequestedOrientation());
        assertEquals(View.VISIBLE, mPlayer.findViewById(R.id.pagelayout).getVisibility());
        mPlayer.findViewById(R.id.btn_toland).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // In landscape, the back key only returns to portrait, and the activity keeps running.
        mPlayer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mPlayer.getRequestedOrientation());
        assertFalse(mPlayer.isFinishing());

        // 竖屏时返回离开，记下看到的集
        back();
        // The record for album 201 in category 2 holds od 2, the last episode watched.
        assertEquals(2, DataController.getInstance().getRCByAlbumId(201, 2).od);
    }

    /** 在主界面右侧菜单选第 category 个分类，再在专辑格子里点名叫 name 的专辑，打开它的播放页 */
    private void tapAlbum(final int category, final String name) {
        // 分类重新取：菜单列出分类时，getTags 的应答已经选过第一个分类，不会盖掉这里的选择
        DataController.getInstance().setCategoryList(null);
        // Each call opens a fresh MainActivity.
        final MainActivity main = TestSupport.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        final ListView menu = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two)
                .getView().findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the menu has a row at index category.
                return menu.getChildCount() > category;
            }
        });
        menu.performItemClick(menu.getChildAt(category), category, category);
        final GridView grid = (GridView) main.findViewById(R.id.content_frame).findViewById(R.id.gridview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isShown keeps the check from passing before the grid's fragment is displayed.
                return grid.isShown() && TestSupport.visibleTexts(grid).contains(name);
            }
        });
        // The name's index among the visible texts is used directly as the grid item position.
        int position = TestSupport.visibleTexts(grid).indexOf(name);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Builds the player from the intent that the grid click started, which leaves mPlayer set
        // for the caller.
        mPlayer = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** 像 AlbumFragment 那样带着专辑打开播放页 */
    private void play(long albumId, int cid) {
        Album album = new Album();
        album.albumid = albumId;
        album.cid = cid;
        // The extra carries an Album with only its id and category set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("videoinfo", album);
        mPlayer = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private void back() {
        mPlayer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Only valid in portrait, because in landscape the key returns to portrait instead.
        assertTrue(mPlayer.isFinishing());
    }

    private String text(int id) {
        return ((TextView) mPlayer.findViewById(id)).getText().toString();
    }

    /** 等到标题和时长是这一集的，并且正在播放 */
    private void waitPlaying(final String title, final String duration) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Requiring isPlaying as well as the labels ensures the shared player has actually
                // started, not just that the details have loaded.
                return text(R.id.title).equals(title) && text(R.id.durationTime).equals(duration)
                        && VideoBuilder.getInstants().isPlaying();
            }
        });
    }

    /** 等到条件成立；每次查看前时钟走一帧，界面才重新布局（见 CatalogueTest.waitFor） */
    private void waitFor(final Callable<Boolean> condition) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }
}
