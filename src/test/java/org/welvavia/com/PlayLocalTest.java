package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.welvavia.com.LocalVideoTest.idle;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.welvavia.com.http.HttpRequestManager;

import stubserver.Media;

/**
 * 任务 6：播放本地视频（列表或 content:// 的 VIEW）：暂停、进度条、下一个、选集、横屏手势、
 * 播放记录与续播、打不开的文件重试后播下一个
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLocalTest {

    /**
     * Main screen that holds the scanned list; scanTwo sets it and tapRow reads it.
     */
    private MainActivity mMain;
    /**
     * Controller of the most recently built player, kept so a test can drive that player through
     * pause, stop and destroy before launching another one.
     */
    private ActivityController<PlayerActivity> mPlayer;
    /**
     * Path of the first written video. It is static because the provider instance that Robolectric
     * creates reads it in query, and the unreadable-file test uses its parent folder to find the
     * clips.
     */
    private static String sPath;

    @After
    public void tearDown() {
        // Clears the static request table so the next test does not see requests left over from
        // this one.
        HttpRequestManager.requestKey = null;
    }

    @Test
    public void playsFromListPausesSeeksNextAndResumesRecord() throws Exception {
        // The titles are a and b, with durations of 40 and 30 seconds.
        List<String> titles = scanTwo();
        PlayerActivity player = play(tapRow(0));
        waitText(player, R.id.durationTime, duration(titles.get(0)));
        assertEquals(titles.get(0), text(player, R.id.title));
        // 5.5 seconds of playback shows as 00:05; the extra half second keeps the check away from
        // a whole-second boundary.
        idle(5500);
        assertEquals("00:05", text(player, R.id.currentTime));
        // 暂停时不走，再点继续（共播了 7.5 秒，离整秒留出余量）
        player.findViewById(R.id.btn_pause).performClick();
        idle(2500);
        assertEquals("00:05", text(player, R.id.currentTime));
        player.findViewById(R.id.btn_pause).performClick();
        idle(2000);
        // Only playing time counts: 5.5 s before the pause plus 2 s after resuming makes 7.5 s,
        // which shows as 00:07.
        assertEquals("00:07", text(player, R.id.currentTime));
        // 拖进度条
        seek(player, 20000);
        // Seek progress is in milliseconds, so 20000 shows as 00:20.
        assertEquals("00:20", text(player, R.id.currentTime));
        // 下一个
        player.findViewById(R.id.btn_next).performClick();
        waitText(player, R.id.durationTime, duration(titles.get(1)));
        assertEquals(titles.get(1), text(player, R.id.title));
        // The player is now 3.5 seconds into b, and that is the position the record should keep.
        idle(3500);
        // 返回时存下播放记录；下次启动（记录从数据库读出）从记录处续播
        Intent second = tapRow(1);
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        mPlayer.pause().stop().destroy();
        LocalVideoTest.resetLocal();
        PlayerActivity again = play(second);
        waitText(again, R.id.durationTime, duration(titles.get(1)));
        idle(1000);
        // Resuming from 3.5 s and playing 1 s more gives 4.5 s, which shows as 00:04; a start from
        // zero would show 00:01 instead.
        assertEquals("00:04", text(again, R.id.currentTime));
    }

    @Test
    public void viewOfContentVideoPlays() throws Exception {
        LocalVideoTest.resetLocal();
        // A 20-second clip whose file name differs from the title that the provider reports.
        sPath = LocalVideoTest.write("DCIM/v1.mp4", Media.mp4(20000)).getPath();
        Robolectric.setupContentProvider(Videos.class, "org.welvavia.test.videos");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://org.welvavia.test.videos/1"), "video/mp4");
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the VIEW intent through the package manager checks that a video content URI is
        // routed to PlayerActivity.
        String target = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(PlayerActivity.class.getName(), target);
        PlayerActivity player = play(view.setClassName(app, target));
        waitText(player, R.id.durationTime, "00:20");
        // The title comes from the provider's title column, not from the file name v1.
        assertEquals("holiday", text(player, R.id.title));
    }

    /** 横屏手势：横拖快进，右半边竖拖调音量，左半边调亮度；选集弹窗里点另一项就播它 */
    @Test
    public void landscapeGesturesAndEpisodePopup() throws Exception {
        List<String> titles = scanTwo();
        PlayerActivity player = play(tapRow(0));
        waitText(player, R.id.durationTime, duration(titles.get(0)));
        idle(2000);
        int height = WelvaViaApplication.mProfile.screen_height;
        drag(player, 100, 200, 6, 0);
        // The expected position is 2 seconds plus 60 px divided by screen_height/120, using
        // integer division. For a height of 480 that is 2 + 60/4 = 17, so 00:17.
        String target = String.format("00:%02d", 2 + 60 / (height / 120));
        assertEquals(target, text(player, R.id.gesture_progress_time));
        idle(100);
        // The gesture label changes during the drag, and the played position follows once the seek
        // has run.
        assertEquals(target, text(player, R.id.currentTime));

        ProgressBar volume = (ProgressBar) player.findViewById(R.id.gesture_volume_progress);
        int before = volume.getProgress();
        // Ten moves of -20 px make a 200 px upward drag that starts near x = height - 10.
        drag(player, height - 10, 400, 0, -20);
        assertEquals(before + 8, volume.getProgress());
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The stream volume is the progress percentage scaled to MAX_VOLUME with integer division,
        // so the bar and AudioManager must agree.
        assertEquals((before + 8) * WelvaViaApplication.MAX_VOLUME / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The same 200 px upward drag near the left edge changes brightness instead of volume.
        drag(player, 10, 400, 0, -20);
        assertEquals(83, ((ProgressBar) player.findViewById(R.id.gesture_bright_progress)).getProgress());
        // Window brightness is the progress divided by 100.
        assertEquals(0.83f, player.getWindow().getAttributes().screenBrightness, 0.001f);

        player.findViewById(R.id.btn_local_episode).performClick();
        idle(100);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list);
        List<String> shown = TestSupport.visibleTexts(list);
        // The popup lists the same two titles, at the same flattened text positions as the main
        // list.
        assertEquals(titles, Arrays.asList(shown.get(0), shown.get(3)));
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitText(player, R.id.durationTime, duration(titles.get(1)));
        assertEquals(titles.get(1), text(player, R.id.title));
    }

    /** 打不开的文件重试两次后播下一个；停在结尾一秒内的记录下次从头播；最后一个播完就关闭播放器 */
    @Test
    public void unreadableRetriedThenNextAndLastEndFinishes() throws Exception {
        List<String> titles = scanTwo();
        // Deleting a.mp4 makes the first row's file impossible to open, while its entry stays in
        // the list.
        new File(new File(sPath).getParentFile(), titles.get(0) + ".mp4").delete();
        PlayerActivity player = play(tapRow(0));
        String duration = duration(titles.get(1));
        waitText(player, R.id.durationTime, duration);
        assertEquals(titles.get(1), text(player, R.id.title));
        // Three toasts are shown before b plays.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(player.getString(R.string.text_request_fail_retry), ShadowToast.getTextOfLatestToast());
        // A duration looks like "00:30", so substring(3) gives "30" and end becomes 30000 ms.
        int end = Integer.parseInt(duration.substring(3)) * 1000;
        // Leaves the record 500 ms before the end, inside the last second.
        seek(player, end - 500);
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mPlayer.pause().stop().destroy();
        player = play(tapRow(1));
        waitText(player, R.id.durationTime, duration);
        idle(1000);
        // A record inside the last second is not resumed, so b starts from zero and shows 00:01
        // after one second.
        assertEquals("00:01", text(player, R.id.currentTime));
        // Running the whole 30 seconds plays b to its end, and because it is the last item the
        // player closes.
        idle(end);
        assertTrue(player.isFinishing());
    }

    /** 拖进度条到 ms */
    private static void seek(PlayerActivity player, int ms) {
        SeekBar bar = (SeekBar) player.findViewById(R.id.play_progress);
        // Calling the start and stop tracking callbacks around setProgress makes the player's
        // listener handle this as a user drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(ms);
        listener.onStopTrackingTouch(bar);
        idle(200);
    }

    /** 扫描出 Movies 里的两个视频（a 40 秒，b 30 秒），返回列表里的标题 */
    private List<String> scanTwo() throws Exception {
        LocalVideoTest.resetLocal();
        mMain = LocalVideoTest.openEmpty().get();
        sPath = LocalVideoTest.write("Movies/a.mp4", Media.mp4(40000)).getPath();
        LocalVideoTest.write("Movies/b.mp4", Media.mp4(30000));
        LocalVideoTest.refresh(mMain, 2);
        List<String> shown = TestSupport.visibleTexts(LocalVideoTest.videoList(mMain));
        // The visible texts are flattened across all rows, and positions 0 and 3 hold the two
        // titles.
        return Arrays.asList(shown.get(0), shown.get(3));
    }

    private Intent tapRow(int row) {
        ListView list = LocalVideoTest.videoList(mMain);
        list.performItemClick(list.getChildAt(row), row, row);
        // The click makes MainActivity start the player, and the intent is captured instead of
        // being launched.
        return shadowOf(mMain).getNextStartedActivity();
    }

    private PlayerActivity play(Intent intent) {
        mPlayer = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return mPlayer.get();
    }

    private static String duration(String title) {
        // a maps to 40 s, and any other title is taken to be b at 30 s.
        return "a".equals(title) ? "00:40" : "00:30";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitText(final Activity activity, final int id, final String text) {
        LocalVideoTest.idleUntil(10, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** 从 (x, y) 起按 (dx, dy) 一步拖十步，再抬起 */
    private static void drag(PlayerActivity player, float x, float y, float dx, float dy) {
        // All the events share one down time; event times step 10 ms per move, and the up event
        // comes at 110 ms at the final point.
        long down = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            player.onTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
        }
        player.onTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx * 10, y + dy * 10, 0));
        idle(20);
    }

    /** 媒体库的替身：一行视频，标题与文件名不同 */
    public static class Videos extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row for any URI and ignores projection and selection. Its data column
            // points at sPath, and its duration is 20000 ms.
            MatrixCursor cursor = new MatrixCursor(new String[] { "title", "_data", "mime_type", "duration", "_size" });
            cursor.addRow(new Object[] { "holiday", sPath, "video/mp4", 20000, 140 });
            return cursor;
        }

        public String getType(Uri uri) {
            // The remaining provider operations return null or zero, because the test only
            // queries.
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
