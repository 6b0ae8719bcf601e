/*
 * Opens the app's launcher activity under Robolectric with native graphics, gets past the first
 * screen, then prints the activity it lands on and its visible texts and saves a PNG of its
 * window. It starts the stub server and opens the launch activity through TestSupport.open. Then
 * it either pages the guide to its last page and clicks the visible enter button, or waits two
 * seconds on the loading screen. The next started activity is opened the same way, the clock steps
 * three more seconds, and the decor view is drawn into a bitmap. step advances the main looper in
 * 20 ms slices.
 */
package org.welvavia.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 在 Robolectric 里启动应用：取清单里的启动页，桩服务在跑，过了欢迎页的延时，
 * 打印落到的界面（Activity 和可见文字），把它画到 target/start-screen.png。
 * 运行：mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // This also pauses the Choreographer, so frames only come as step advances the clock.
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        // 第一次启动是引导页：翻到最后一页点按钮；以后的启动等欢迎页的两秒
        ViewPager guide = (ViewPager) activity.findViewById(R.id.pager);
        // Only the guide screen has a pager; without one the loading screen is showing.
        if (guide != null) {
            // Jumps to the last page, for example index 2 of three pages, then steps a second so
            // that page is laid out.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            step(1000);
            // Checks each page the pager holds, because only the last page shows its enter button.
            for (int i = 0; i < guide.getChildCount(); i++) {
                View enter = guide.getChildAt(i).findViewById(R.id.btn_enter);
                if (enter.getVisibility() == View.VISIBLE) {
                    enter.performClick();
                }
            }
        } else {
            step(2000);
        }
        // The welcome screen's started intent names the next activity; open builds that class from
        // the intent's component.
        Activity main = open(shadowOf(activity).getNextStartedActivity());
        // 等分类和专辑从桩服务回来
        step(3000);
        View root = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getName());
        System.out.println("Texts: " + TestSupport.visibleTexts(root));
        // Uses the decor view's laid-out size; with native graphics the draw produces real pixels
        // for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/start-screen.png");
    }

    private Activity open(Intent intent) throws Exception {
        // Resolves the class named by the intent's component as an Activity subclass, so one
        // helper serves both the launch intent and the next started one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return TestSupport.open(type, intent).get();
    }

    /** 时钟一帧一帧地走 */
    private void step(int ms) throws InterruptedException {
        // Runs ms / 20 slices, for example 2000 ms gives 100 calls of 20 ms, with a short real
        // sleep between them for background threads.
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }
}
