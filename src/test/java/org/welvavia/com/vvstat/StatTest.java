/*
 * Plays an album in PlayerActivity against the stub server and checks the playback statistic: each
 * finished play sends one tab-separated record. A record that cannot be sent is kept in
 * QIYI_VV_FAIL under the app's files directory and goes out with the next successful send, after
 * which the file is removed. setUp starts the server, reports Wi-Fi, clears
 * HttpRequestManager.requestKey and, by reflection, the two static fields of VVFileOperator, so no
 * state from an earlier test carries over.
 */
package org.welvavia.com.vvstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welvavia.com.FavorTest;
import org.welvavia.com.PlayerActivity;
import org.welvavia.com.R;
import org.welvavia.com.TestSupport;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.model.Album;

import stubserver.StubServer;

/** 任务 12：播放统计 */
@RunWith(RobolectricTestRunner.class)
public class StatTest {

    @Before
    public void setUp() throws Exception {
        // The server is started and Wi-Fi is reported so the requests made during play can go out.
        TestSupport.startServer();
        TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        HttpRequestManager.requestKey = null;
        // 失败记录文件的单例记着第一次给的目录，每个测试的应用目录都是新的
        for (String name : new String[] {"vvFileOperator", "vvFile"}) {
            Field field = VVFileOperator.class.getDeclaredField(name);
            field.setAccessible(true);
            // Both fields are static, hence the null target; if either name is missing,
            // getDeclaredField throws and setup fails.
            field.set(null, null);
        }
    }

    @Test
    public void endedPlaybackSendsOneRecordAndResendsKeptOnes() {
        // The count is taken before playing, since the stub server may already hold lines.
        final int before = StubServer.getVVLines().size();
        playToEnd(false);
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.getVVLines().size() > before;
            }
        });
        List<String> lines = StubServer.getVVLines();
        assertEquals(before + 1, lines.size());
        // 60000 at index 22 matches the 60-second title played to its end.
        String[] record = lines.get(before).split("\t");
        assertEquals("0", record[0]); // 在线
        assertEquals("10101", record[11]); // 集 id
        assertEquals("60000", record[22]); // 播放时长
        assertEquals("101", record[30]); // 专辑 id

        // 服务停了：这条记在文件里
        final File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "QIYI_VV_FAIL");
        // The server is stopped after play starts, so the record cannot be sent and the wait is on
        // the file growing, not on server lines.
        playToEnd(true);
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return kept.length() > 0;
            }
        });

        // 服务回来（收到的清零）：下一次播完两条一起到，文件删掉
        TestSupport.startServer();
        playToEnd(false);
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !kept.exists();
            }
        });
        lines = StubServer.getVVLines();
        // Exactly two lines: the kept record and the new one, both for episode 10101.
        assertEquals(2, lines.size());
        assertEquals("10101", lines.get(0).split("\t")[11]);
        assertEquals("10101", lines.get(1).split("\t")[11]);
    }

    /** 强制写文件的任务只把这条记一次 */
    @Test
    public void forcedTaskKeepsTheStatOnce() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // serialTasks and drainTasks let the test run the task to completion before reading the
        // file.
        TestSupport.serialTasks();
        // The third argument true forces the record into the file; a single line shows it was not
        // written twice.
        new VVStatTask(new Stat(Stat.SOURCE_TYPE.TYPE_ONLINE), dir.getPath(), true).execute();
        TestSupport.drainTasks();
        assertEquals(1, new String(Files.readAllBytes(new File(dir, "QIYI_VV_FAIL").toPath()), "UTF-8").split("\n").length);
    }

    /** 播放星河往事（60 秒）到结束；stopServer 时在开播后停掉服务 */
    private static void playToEnd(boolean stopServer) {
        Album album = new Album();
        album.albumid = 101;
        album.cid = 1;
        // Album 101 in category 1 is the stub server's 60-second title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("videoinfo", album);
        final PlayerActivity player = TestSupport.openPlayer(intent);
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Play counts as started once the duration label reads 01:00; only after that is
                // the server stopped.
                return "01:00".equals(((TextView) player.findViewById(R.id.durationTime)).getText().toString());
            }
        });
        if (stopServer) {
            StubServer.stop();
        }
        // Advancing the main looper 61 seconds passes the 60-second end, after which the activity
        // must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertTrue(player.isFinishing());
    }
}
