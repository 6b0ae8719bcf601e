/*
 * Provides the shared test helpers: starting the stub server with the Choreographer paused,
 * running AsyncTask work on one background thread, advancing the main looper clock, faking
 * connectivity, and collecting visible text. With frames paused, the UI only moves on through
 * idleFor. frame() advances 100 ms, and idleUntil repeats frame() plus a check inside waitUntil's
 * 15-second loop. open() routes AsyncTasks to the single mSerial thread and blocks that thread
 * with a latch until the first frame has run. drainTasks shuts mSerial down and waits for queued
 * work.
 */
package org.welvavia.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * 测试公用：桩服务、等待后台任务、网络状态、屏幕上的文字
 */
public class TestSupport {

    /**
     * 启动桩服务，并暂停 Choreographer：应用的加载转圈一直在动，不暂停时 idle() 每帧推进时钟、永不返回；
     * 暂停后帧等时钟（idleFor）才画。
     */
    public static void startServer() {
        ShadowChoreographer.setPaused(true);
        try {
            StubServer.start();
        } catch (Exception e) {
            // Wraps the checked exception so callers such as @Before methods need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /** 反复让主线程处理消息，直到条件成立（后台任务结束后再投递到主线程） */
    public static void waitUntil(Callable<Boolean> condition) {
        // A wall-clock deadline of 15 seconds; the 20 ms sleep between checks gives background
        // threads real time to finish.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // idle() runs messages already due without moving the clock; idleUntil adds the
                // clock step.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reached only when the deadline passes; an exception thrown by the condition is rethrown
        // unchecked instead.
        fail("condition not reached in time");
    }

    /**
     * Shared by every helper call; open() queues its latch task here, so serialTasks must create
     * it first.
     */
    private static ExecutorService mSerial;

    /** AsyncTask 像 Android 默认那样一个接一个地跑；drainTasks() 等它们做完，应答不会落到下一个测试里 */
    public static void serialTasks() {
        // Recreated after drainTasks has shut it down, since a shut-down executor rejects new
        // work.
        if (mSerial == null || mSerial.isShutdown()) {
            mSerial = Executors.newSingleThreadExecutor();
        }
        // Every AsyncTask now runs on this one thread in the order it was submitted.
        ShadowPausedAsyncTask.overrideExecutor(mSerial);
    }

    public static void drainTasks() throws InterruptedException {
        if (mSerial != null) {
            mSerial.shutdown();
            // Waits at most 15 seconds; a task still running after that is left behind without an
            // error.
            mSerial.awaitTermination(15, TimeUnit.SECONDS);
        }
    }

    /**
     * 按 intent 打开界面并走过第一帧。后台请求等第一帧布局后才放行：真机上应答总比第一帧晚，
     * 而这里时钟不走就没有帧，界面还没有视图
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        serialTasks();
        // The first task on the single thread only waits on this latch, so every AsyncTask started
        // during setup queues behind it and cannot post its result yet.
        final CountDownLatch gate = new CountDownLatch(1);
        mSerial.execute(new Runnable() {
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // 100 ms of clock lets the first frame lay out the views while background work is still
        // held.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // Releasing the latch after that frame lets the queued tasks run in order.
        gate.countDown();
        return controller;
    }

    /**
     * 播放页不挂到窗口上：简介只有一行时 PlayerPanel 的 OnPreDrawListener 每帧都重设文字，
     * 主线程的帧永远排不完
     */
    public static PlayerActivity openPlayer(Intent intent) {
        // Goes through create, start, postCreate and resume but never visible, so no window holds
        // the activity.
        return Robolectric.buildActivity(PlayerActivity.class, intent).create().start().postCreate(null).resume().get();
    }

    /** 画面帧只随 idleFor 走（@Before 里停住 Choreographer）：推 100 毫秒，布局前的同步屏障才放行别的消息 */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    public static void idleUntil(final Callable<Boolean> condition) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each check first moves the clock 100 ms, so the clock can run far past the 15
                // seconds of real time before the wait gives up.
                frame();
                return condition.call();
            }
        });
    }

    /** type 为 -1 时无网络 */
    public static void setNetwork(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any negative type, not only -1, clears the active network.
        if (type < 0) {
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            // Builds a connected, available network of the given type and subtype.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, subType, true, NetworkInfo.State.CONNECTED));
        }
    }

    /** 可见的文字，按界面树的顺序 */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with all its children, so text inside a
        // hidden container is not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; any TextView subclass counts, buttons included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the list follows the view tree depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
