/*
 * Checks local video scanning from MainActivity: refresh scans external storage, the left menu
 * lists the folders, the content list shows duration, size and thumbnail, the results are saved,
 * and a later launch shows them from the database without scanning. Its static helpers are shared
 * with other tests: resetLocal nulls DataController's static lists through reflection to act like
 * a new process, openMain starts MainActivity with the tags request marked as in flight, and idle,
 * idleUntil and texts push the main looper in steps so layout, frames and handler messages run.
 * Call resetLocal before writing files or opening the screen.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.http.URLContainer;
import org.welvavia.com.model.LocalDir;
import org.welvavia.com.player.DataController;
import org.welvavia.com.utils.StringUtils;

import stubserver.Media;

/**
 * 任务 3：刷新扫描本地视频，按目录分组，列表显示时长、大小、缩略图，结果存库，下次启动再显示
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest {

    /** 像新进程那样清掉本地数据和记录（启动时从库里读），没有网络；帧只随 idleFor 走，免得转圈动画推着时钟跑 */
    static void resetLocal() throws Exception {
        TestSupport.startServer();
        TestSupport.setNetwork(-1, 0);
        // The five static fields are looked up by name, so renaming any of them in DataController
        // makes getDeclaredField throw NoSuchFieldException.
        for (String name : new String[] { "mLocalVideo", "mAllLocalVideo", "mLocalFileDir", "mLocalRCList", "mRCList" }) {
            Field field = DataController.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // -1 means no video is current.
        DataController.getInstance().setCurrentPosition(-1);
        WelvaViaApplication.mProfile = null;
    }

    /** 在外部存储下写一个文件 */
    static File write(String path, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates parent folders, so nested paths such as B/Clips/old/z.mpeg work.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** 每次查看前推 step 毫秒：帧不走时，布局的同步屏障挡住其他消息 */
    static void idleUntil(final long step, final Callable<Boolean> condition) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each check first moves the main looper on by step ms, so the condition sees
                // whatever the posted messages did; TestSupport.waitUntil repeats the check.
                shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }

    /** 打开主界面；分类的应答若先于分页布局到达会空指针（见报告），本地用不到它，当作进行中的请求跳过 */
    static ActivityController<MainActivity> openMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // The md5 of the tags API URL goes into the request key list, so that request counts as in
        // flight and is never sent.
        HttpRequestManager.requestKey = new ArrayList<String>(Arrays.asList(StringUtils.md5(URLContainer.getTagsAPI())));
        // The same lifecycle as setup(), done step by step so the key above is in place after
        // create and before start.
        return main.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    /** 10 ms 一步推时钟：一次 idleFor 先拨到终点，途中到期的消息都按终点时刻处理 */
    static void idle(long ms) {
        // idle(100) makes ten calls of 10 ms, so a message due at 30 ms runs when the clock reads
        // 30 ms, not 100.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    /** 开主界面，存储里还没有视频：等启动时的扫描给出空的提示 */
    static ActivityController<MainActivity> openEmpty() {
        final ActivityController<MainActivity> main = openMain();
        idleUntil(100, new Callable<Boolean>() {
            public Boolean call() {
                ListView list = videoList(main.get());
                // Reads the list's parent, because the empty notice sits beside the list and is
                // not one of its rows.
                return list != null && TestSupport.visibleTexts((View) list.getParent()).contains("没有找到本地视频");
            }
        });
        return main;
    }

    /** 点刷新，等列表出 rows 行 */
    static void refresh(final MainActivity main, final int rows) {
        main.findViewById(R.id.btn_refresh).performClick();
        idleUntil(100, new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly rows child views, e.g. 2 after two videos were written.
                return videoList(main).getChildCount() == rows;
            }
        });
    }

    static ListView videoList(MainActivity main) {
        return (ListView) main.findViewById(R.id.content_frame).findViewById(R.id.list);
    }

    static ListView dirList(MainActivity main) {
        return (ListView) main.findViewById(R.id.menu_frame).findViewById(R.id.list);
    }

    /** 点左侧菜单里名为 name 的目录 */
    static void openDir(MainActivity main, String name) {
        ListView dirs = dirList(main);
        for (int i = 0; i < dirs.getCount(); i++) {
            // Matches folders by name and clicks every row that matches, then idles 100 ms so the
            // content list can update.
            if (((LocalDir) dirs.getItemAtPosition(i)).dirname.equals(name)) {
                dirs.performItemClick(dirs.getChildAt(i), i, i);
            }
        }
        idle(100);
    }

    static List<String> texts(View view) {
        // Idles first so pending redraws show before the texts are read.
        idle(100);
        return TestSupport.visibleTexts(view);
    }

    @After
    public void tearDown() {
        HttpRequestManager.requestKey = null;
    }

    /** 首次启动前存储里已有 6 个目录 18 个视频：启动时的扫描结束后菜单列出目录、内容列出第一个目录的视频，不抛异常 */
    @Test
    public void firstStartWithVideosShowsFolders() throws Exception {
        resetLocal();
        // i % 6 spreads the 18 files over Dir0 to Dir5, three in each, which is why the first
        // folder shows 3 rows.
        for (int i = 0; i < 18; i++) {
            write("Dir" + i % 6 + "/v" + i + ".mp4", Media.mp4(60000));
        }
        final MainActivity main = openMain().get();
        idleUntil(100, new Callable<Boolean>() {
            public Boolean call() {
                return dirList(main).getChildCount() == 6;
            }
        });
        assertEquals(3, videoList(main).getChildCount());
    }

    @Test
    public void refreshScansGroupsKeepsAndShowsAgain() throws Exception {
        resetLocal();
        // 存储里还没有视频：启动时的扫描给出空的提示
        ActivityController<MainActivity> first = openEmpty();
        final MainActivity main = first.get();
        final View local = (View) videoList(main).getParent();

        File a = write("Movies/a.mp4", Media.mp4(60000));
        File b = write("Movies/B.MKV", Media.mp4(90000));
        // notes.txt is not a video, and Clips later shows only c, so broken.avi is left out; the
        // progress text expects 3 found (a, B and c).
        write("Movies/notes.txt", new byte[] { 1, 2, 3 });
        write("Clips/c.3gp", Media.mp4(30000));
        write("Clips/broken.avi", new byte[] { 1, 2, 3 });
        main.findViewById(R.id.btn_refresh).performClick();
        // 扫描中显示进度（结束的消息在 500 ms 后）
        idleUntil(1, new Callable<Boolean>() {
            public Boolean call() {
                List<String> shown = TestSupport.visibleTexts(local);
                return shown.size() == 1 && shown.get(0).startsWith("正在扫描，已找到3个视频，已检查");
            }
        });
        idleUntil(100, new Callable<Boolean>() {
            public Boolean call() {
                return dirList(main).getChildCount() == 2;
            }
        });
        assertEquals(new HashSet<String>(Arrays.asList("Movies", "Clips")), new HashSet<String>(texts(dirList(main))));

        openDir(main, "Clips");
        // c shows 00:30 for its 30000 ms and 140B as its size.
        assertEquals(Arrays.asList("c", "00:30", "140B"), texts(videoList(main)));
        final ImageView preview = (ImageView) videoList(main).getChildAt(0).findViewById(R.id.preview);
        // The thumbnail loads after the row is shown, so the test waits for the drawable.
        idleUntil(100, new Callable<Boolean>() {
            public Boolean call() {
                return preview.getDrawable() != null;
            }
        });

        // 下次启动：文件已不在，列表从数据库来，不再扫描
        a.delete();
        // With the files deleted and memory reset, the second launch can only fill its lists from
        // the database.
        b.delete();
        first.pause().stop().destroy();
        resetLocal();
        MainActivity again = openMain().get();
        assertEquals(new HashSet<String>(Arrays.asList("Movies", "Clips")), new HashSet<String>(texts(dirList(again))));
        openDir(again, "Movies");
        // Movies lists B before a, with B at 01:30 for its 90000 ms.
        assertEquals(Arrays.asList("B", "01:30", "140B", "a", "01:00", "140B"), texts(videoList(again)));
    }
}
