/*
 * Checks the local-video rules beneath the UI: MediaScanner grouping files by folder name into
 * DataController, the flat list of all videos with its index mapping and next-video walk, and
 * storage through LocalVideoDBOperator, RecoderDBOperator and DBHelper. Each of the first three
 * tests starts with LocalVideoTest.resetLocal, because the DataController singleton keeps its
 * lists between tests. The helpers build LocalVideoInfo rows with fixed fields and turn lists into
 * title=duration strings sorted by title, so the asserts do not depend on scan order.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welvavia.com.dbase.DBHelper;
import org.welvavia.com.dbase.LocalVideoDBOperator;
import org.welvavia.com.dbase.RecoderDBOperator;
import org.welvavia.com.image.ImageCache;
import org.welvavia.com.localdata.MediaScanner;
import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.model.RC;
import org.welvavia.com.player.DataController;

import stubserver.Media;

/**
 * 本地视频的规则：扫描按目录名分组、全部视频的顺序与下一个、本地视频表与播放记录的存取
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataRulesTest {

    /** 不同位置的同名目录并成一组，子目录自成一组；读不出时长但有缩略图的保留，时长为 0 */
    @Test
    public void scannerGroupsByFolderName() throws Exception {
        LocalVideoTest.resetLocal();
        LocalVideoTest.write("A/Clips/x.mp4", Media.mp4(1000));
        LocalVideoTest.write("B/Clips/y.webm", Media.mp4(2000));
        LocalVideoTest.write("B/Clips/old/z.mpeg", Media.mp4(3000));
        // The thumbnail cache folder the scanner is given; a file there named by the hash of a
        // video path counts as that video's thumbnail.
        File pics = ImageCache.getDiskCacheDir(RuntimeEnvironment.getApplication(), "localImage");
        // seen.avi holds one byte, so no duration can be read from it; the .bmp made two lines
        // down is what keeps it in the list with duration 0.
        File seen = LocalVideoTest.write("B/Clips/seen.avi", new byte[] { 1 });
        pics.mkdirs();
        new File(pics, ImageCache.hashKeyForDisk(seen.getPath()) + ".bmp").createNewFile();
        final boolean[] done = new boolean[1];
        // The scanner reports to a handler on the main looper, and this test takes message what ==
        // 3 as the end of the scan.
        new MediaScanner(Environment.getExternalStorageDirectory().getPath(), pics.getPath(), new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // |= keeps done set once that message has been seen, whatever messages come after
                // it.
                done[0] |= msg.what == 3;
            }
        }).start();
        // Advances the main looper 100 ms at a time until the end message arrives.
        LocalVideoTest.idleUntil(100, new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        DataController data = DataController.getInstance();
        // Two groups: A/Clips and B/Clips merge under "Clips", and B/Clips/old forms its own group
        // "old".
        assertEquals(2, data.getDirfileList().size());
        assertEquals("{seen=0, x=1000, y=2000}", durations(data.getListVideoInfos("Clips")));
        assertEquals("{z=3000}", durations(data.getListVideoInfos("old")));
    }

    /** 全部视频按目录顺序排，没有视频的目录去掉；目录内的行号换成总序号；下一个到末尾为空 */
    @Test
    public void flatListFollowsFoldersAndNextStopsAtEnd() throws Exception {
        LocalVideoTest.resetLocal();
        DataController data = DataController.getInstance();
        // "A" is added twice and "Empty" never gets a video, so the flat list should hold just two
        // folders, A then B.
        for (String dir : new String[] { "A", "Empty", "B", "A" }) {
            data.addFileDir(dir, "/s/" + dir);
        }
        for (String name : new String[] { "b1", "a1", "b2", "a2", "b3" }) {
            // Each video goes into the folder named by its upper-cased first letter, e.g. "b1"
            // into "B".
            data.addVideoInfo(name.substring(0, 1).toUpperCase(), video(name, ""));
        }
        assertEquals("{a1=7000, a2=7000, b1=7000, b2=7000, b3=7000}", durations(data.getAllLocalVideo()));
        // Folder order gives a1 at 0, a2 at 1 and b1 at 2, even though b1 was added first.
        assertEquals("b1", ((LocalVideoInfo) data.getAllLocalVideo().get(2)).title);
        // Index 1 is B and index 2 is null, so neither the second A nor Empty shows up as a
        // folder.
        assertEquals("B", data.getFileDir(1).dirname);
        assertNull(data.getFileDir(2));
        // Row 1 inside B maps to overall index 3: a1 and a2 take 0 and 1, b1 is 2, b2 is 3.
        assertEquals(3, data.getIndexOfAll("B", 1));
        // Starting from b2, the first call gives b3 and the second gives null, so next stops at
        // the end instead of wrapping to a1.
        data.setCurrentPosition(3);
        assertEquals("b3", data.getNextLocalVideoInfo().title);
        assertNull(data.getNextLocalVideoInfo());
    }

    /** 再扫一次存库不多出行；同名的记录只留最新一条，读进本地记录 */
    @Test
    public void rescanAndRecordsKeepOneRow() throws Exception {
        LocalVideoTest.resetLocal();
        Context app = RuntimeEnvironment.getApplication();
        List<LocalVideoInfo> scan = Arrays.asList(video("b", "/s/b.mp4"), video("a", "/s/a.mp4"));
        // Saving the same two rows twice must still leave two rows, so a rescan updates them
        // instead of adding copies.
        new LocalVideoDBOperator(app).saveOrUpadate(scan);
        new LocalVideoDBOperator(app).saveOrUpadate(scan);
        List<LocalVideoInfo> rows = new LocalVideoDBOperator(app).getLocalVideoInfoListByFrom("Movies");
        assertEquals(2, rows.size());
        // The query order is not fixed, so "a" is picked by its title.
        LocalVideoInfo a = rows.get(rows.get(0).title.equals("a") ? 0 : 1);
        assertEquals(Arrays.asList("/s/a.mp4", "/p.bmp", "mp4", 7000L, 140L), Arrays.<Object>asList(a.path, a.pic, a.mimeType, a.duration, a.size));

        RC rc = new RC();
        rc.name = "a";
        rc.duration = 7000;
        // Two saves for the same name; reading back 5000 shows the later save replaced the earlier
        // one.
        for (long position : new long[] { 1000, 5000 }) {
            rc.position = position;
            new RecoderDBOperator(app).saveOrUpdate(rc);
        }
        // Loading the records makes getRCByName find "a", while the controller's getRCList stays
        // null.
        new RecoderDBOperator(app).getRCList();
        assertEquals(5000, DataController.getInstance().getRCByName("a").position);
        assertNull(DataController.getInstance().getRCList());
    }

    /** 升级时旧结构的表重建、缺的表补上；一个 DBHelper 写完关了库，下一次写再打开 */
    @Test
    public void upgradeRebuildsTablesAndWritesReopen() {
        Context app = RuntimeEnvironment.getApplication();
        // Makes a version-1 database whose tbl_favor has no score column, so the score insert
        // below only works if the upgrade rebuilt that table.
        SQLiteDatabase old = app.openOrCreateDatabase("old.db", Context.MODE_PRIVATE, null);
        old.execSQL("create table tbl_favor(id integer primary key, name text)");
        old.setVersion(1);
        old.close();
        // Version 2 against a file at version 1 makes the helper run its upgrade when it first
        // opens the database.
        DBHelper helper = new DBHelper(app, "old.db", null, 2);
        for (String name : new String[] { "a", "b" }) {
            ContentValues favor = new ContentValues();
            favor.put("name", name);
            favor.put("score", 8.1f);
            // Each write returns 0; the second one working shows the helper opens the database
            // again after closing it on the first write.
            assertEquals(0, helper.saveOrUpdate("tbl_favor", null, Arrays.asList(favor)));
        }
        SQLiteDatabase db = app.openOrCreateDatabase("old.db", Context.MODE_PRIVATE, null);
        // One query counts favours with score above 8 (both rows, stored as 8.1) and the rows of
        // tbl_rc, which exists only if the upgrade added it; expected 2 and 0.
        Cursor cursor = db.rawQuery("select count(*), (select count(*) from tbl_rc) from tbl_favor where score > 8", null);
        cursor.moveToFirst();
        assertEquals(Arrays.asList(2, 0), Arrays.asList(cursor.getInt(0), cursor.getInt(1)));
        cursor.close();
        db.close();
    }

    /**
     * Fixed fields: from is Movies, duration 7000 and size 140, so durations() shows 7000 for
     * every title.
     */
    private static LocalVideoInfo video(String title, String path) {
        LocalVideoInfo vi = new LocalVideoInfo();
        vi.title = title;
        vi.from = "Movies";
        vi.path = path;
        vi.pic = "/p.bmp";
        vi.mimeType = "mp4";
        vi.duration = 7000;
        vi.size = 140;
        return vi;
    }

    /** 标题=时长，按标题排 */
    private static String durations(List<Parcelable> list) {
        // TreeMap orders entries by title; two rows with the same title would collapse into one
        // entry.
        TreeMap<String, Long> map = new TreeMap<String, Long>();
        for (Parcelable p : list) {
            map.put(((LocalVideoInfo) p).title, ((LocalVideoInfo) p).duration);
        }
        return map.toString();
    }
}
