/*
 * Checks the launcher screen under Robolectric with native graphics. On first run it shows a
 * three-page guide with a dot indicator, and the enter button on the last page starts MainActivity
 * and finishes. Later runs show a loading screen that moves on after two seconds. launch builds
 * the manifest's launch activity, enterButton reads the current page's button, and dots draws the
 * indicator into a bitmap and reads it back as letters. Within one test the second launch sees the
 * first one's state, which is how the loading screen is reached.
 */
package org.welvavia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 任务 1：启动与引导
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

    /** 第一次启动：三页引导和圆点，最后一页的按钮进主界面；以后的启动是加载页，两秒后进主界面 */
    @Test
    public void firstRunGuideThenLoadingScreen() throws Exception {
        Activity welcome = launch();
        ViewPager guide = (ViewPager) welcome.findViewById(R.id.pager);
        View indicator = welcome.findViewById(R.id.indicator);
        assertEquals(3, guide.getAdapter().getCount());
        // Page 0 is current, so the first dot reads R.
        assertEquals("Rgg", dots(indicator));
        assertNull(enterButton(guide));

        guide.setCurrentItem(1);
        // One second of clock lets the page change settle and the indicator redraw before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("gRg", dots(indicator));
        assertNull(enterButton(guide));

        guide.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("ggR", dots(indicator));
        enterButton(guide).performClick();
        assertMain(welcome);

        // 第二次启动：没有引导，显示加载页，两秒后才进主界面
        Activity loading = launch();
        assertNull(loading.findViewById(R.id.pager));
        // On a normal start the loadingerror view is visible while its reload button stays gone.
        assertEquals(View.VISIBLE, loading.findViewById(R.id.loadingerror).getVisibility());
        assertEquals(View.GONE, loading.findViewById(R.id.btn_reload).getVisibility());
        assertTrue(TestSupport.visibleTexts(loading.getWindow().getDecorView())
                .contains(loading.getString(R.string.text_loading)));
        // Nothing has started at 1900 ms, and the next 100 ms reaches 2000 ms, so the delay lies
        // above 1.9 s and no later than 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(loading).getNextStartedActivity());
        assertFalse(loading.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertMain(loading);
    }

    /** 只有最后一页的按钮记下“已看过”：翻完引导却没点按钮，下次仍是引导 */
    @Test
    public void guideStaysUntilEntered() throws Exception {
        Activity welcome = launch();
        ViewPager guide = (ViewPager) welcome.findViewById(R.id.pager);
        guide.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNotNull(enterButton(guide));
        // Finishing without pressing the button must leave the first-run state unchanged.
        welcome.finish();

        Activity again = launch();
        assertNotNull(again.findViewById(R.id.pager));
        // Three seconds is past the loading delay, so a start would show up here if the guide had
        // been skipped.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** 清单里的启动页 */
    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the lifecycle through visible, so views have sizes for dots to draw.
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    private static void assertMain(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    /** 当前引导页上看得见的进入按钮，没有则为 null */
    private static View enterButton(ViewPager guide) {
        // Asks the adapter for the current position's fragment and looks up the button in its
        // view.
        Fragment page = (Fragment) guide.getAdapter().instantiateItem(guide, guide.getCurrentItem());
        View enter = page.getView().findViewById(R.id.btn_enter);
        return enter.getVisibility() == View.VISIBLE ? enter : null;
    }

    /** 画出圆点指示器，从左到右：当前页为 R，其余为 g */
    private static String dots(View indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        StringBuilder dots = new StringBuilder();
        // Scans one row through the vertical middle of the indicator.
        int y = indicator.getHeight() / 2;
        int start = -1;
        // Runs one step past the width, where ink is forced false, so a dot touching the right
        // edge is still closed and counted.
        for (int x = 0; x <= bitmap.getWidth(); x++) {
            boolean ink = x < bitmap.getWidth() && Color.alpha(bitmap.getPixel(x, y)) != 0;
            if (ink && start < 0) {
                start = x;
            } else if (!ink && start >= 0) {
                // Samples the middle of each run: a run from x=10 to x=19 ends at x=20 and samples
                // x=15; an exact match with the fixed colour value gives R, anything else g.
                dots.append(bitmap.getPixel((start + x) / 2, y) == 0xffe04040 ? 'R' : 'g');
                start = -1;
            }
        }
        return dots.toString();
    }
}
