/*
 * Feeds ParseJson the stub server's responses, fetched with HttpRequestManager.doGet, plus a few
 * hand-written JSON strings, then checks what ends up in DataController and preferences. setUp
 * starts the server and clears the singleton's category list and album map, because DataController
 * keeps its state from one test to the next. Tags, paged top lists and play sources each get their
 * own test.
 */
package org.welvavia.com.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvavia.com.TestSupport;
import org.welvavia.com.model.Album;
import org.welvavia.com.model.TopList;
import org.welvavia.com.model.Tv;
import org.welvavia.com.player.DataController;
import org.welvavia.com.utils.SharedPreferencesFactory;

/**
 * ParseJson 对桩服务应答（stubs/catalog.json）的解析：分类、专辑页、播放源
 */
@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        DataController.getInstance().setCategoryList(null);
        if (DataController.getInstance().getCategoryAlbumMap() != null) {
            DataController.getInstance().getCategoryAlbumMap().clear();
        }
    }

    @Test
    public void tagsKeepTheirTimeAndOnlyAListCounts() {
        assertTrue(ParseJson.parseTags(get("getTags")));
        // 下一次 getTags 带上这个时间
        assertEquals(20240101L, SharedPreferencesFactory.get("KEY_CATEGORY_TIME", 0L));
        // 没有列表时不算，分类不变（调用方要用第一个分类）
        assertFalse(ParseJson.parseTags("{\"rCode\":200}"));
        assertFalse(ParseJson.parseTags("<html>"));
        assertEquals(3, DataController.getInstance().getCategoryList().size());
    }

    @Test
    public void firstPageReplacesStoredAlbumsAndLaterPagesAppend() {
        // 数据库里读出的专辑：还没取过页（pn 0）
        Album stored = new Album();
        stored.cid = 1;
        stored.name = "旧的";
        // Added before any page was fetched; the first page must replace it, as the name at index
        // 0 confirms.
        DataController.getInstance().addAlbum(1, stored);
        ParseJson.parseTopList(get("getTopList?cid=1&pn=1"));
        ParseJson.parseTopList(get("getTopList?cid=1&pn=2"));
        TopList list = DataController.getInstance().getListAlbumByCid(1);
        // Page 2 was appended to page 1, giving 6 albums whose last one, albumid 106, carries cid
        // 1.
        assertEquals(2, list.pn);
        assertEquals(0, list.hasNext);
        assertEquals(6, list.aList.size());
        assertEquals("星河往事", list.aList.get(0).name);
        assertEquals(106, list.aList.get(5).albumid);
        assertEquals(1, list.aList.get(5).cid);

        // 错误应答不留下什么；空页表示没有下一页
        ParseJson.parseTopList(get("getTopList?cid=9&pn=1"));
        assertNull(DataController.getInstance().getListAlbumByCid(9));
        // hasMore is 1, yet the empty aLlist makes hasNext 0, so an empty page overrides the flag.
        ParseJson.parseTopList("{\"rCode\":200,\"cid\":2,\"hasMore\":1,\"aLlist\":[]}");
        assertEquals(0, DataController.getInstance().getListAlbumByCid(2).hasNext);
    }

    @Test
    public void resSkipsEmptyAddresses() {
        // Of two url entries, the one with an empty sUrl is dropped, leaving one source; set is
        // read into od and h5Link into h5link.
        Tv tv = ParseJson.parseRes("{\"rCode\":200,\"ts\":7,\"h5Link\":\"http://w\",\"set\":2,"
                + "\"urlList\":[{\"sUrl\":\"\",\"src\":\"a\"},{\"sUrl\":\"http://u\",\"src\":\"b\"}]}");
        assertEquals(7, tv.ts);
        assertEquals(2, tv.od);
        assertEquals("http://w", tv.h5link);
        assertEquals(1, tv.mSrc.size());
        assertEquals("http://u", tv.mSrc.get(0).sUrl);
    }

    private String get(String api) {
        // The base address comes from the welvavia.server system property, and the result is cast
        // to String as the response body.
        return (String) new HttpRequestManager().doGet(System.getProperty("welvavia.server") + "/BoBaApi/" + api);
    }
}
