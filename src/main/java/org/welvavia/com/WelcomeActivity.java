/*
 * Decides at launch between a first-run guide and a two-second waiting screen that then opens the
 * main activity. A stored KEY_FIRST value of 0 builds a pager of image guide fragments with a
 * circle indicator. Any other value shows the loading layout and posts a delayed message that the
 * handler turns into goMain. Every creation also sets the application's isOpen flag.
 */
package org.welvavia.com;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.adapter.ViewPagerAdapter;
import org.welvavia.com.fragment.ImageGuideFragment;
import org.welvavia.com.utils.SharedPreferencesFactory;
import org.welvavia.com.view.CirclePageIndicator;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseFragmentActivity {
    private List<Fragment> mListFragments;
    private ViewPagerAdapter mViewPagerAdapter;
    private static final int GO_MAIN = 1;

    /**
     * Bound to the looper of the thread that creates the activity; a GO_MAIN message runs goMain
     * there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_MAIN:
                    goMain();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WelvaViaApplication.isOpen = true;
        // 0 is also the default when the key is absent, so a fresh install takes the guide branch.
        if (SharedPreferencesFactory.get("KEY_FIRST", 0) == 0) {// 第一次安装
            setContentView(R.layout.welcome);
            initFirst();
        } else {
            setContentView(R.layout.loading_error);
            init();
            // After 2000 ms goMain runs unless onDestroy has removed the message.
            mHandler.sendEmptyMessageDelayed(GO_MAIN, 2000);
        }
    }

    /**
     * Guide images in page order; only the last entry is marked isLast.
     */
    private static final int[] new_guide = new int[] {
            R.drawable.new_guidance_01, R.drawable.new_guidance_02,
            R.drawable.new_guidance_03};

    private void initFirst() {
        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        CirclePageIndicator mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        }
        if (mListFragments == null) {
            mListFragments = new ArrayList<Fragment>();
        }
        // Each page gets its drawable id under "sourceId" and an "isLast" flag that is true only
        // for index 2 of the three images.
        for (int i = 0; i < new_guide.length; i++) {
            ImageGuideFragment im = new ImageGuideFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("sourceId", new_guide[i]);
            bundle.putBoolean("isLast", i == new_guide.length - 1);
            im.setArguments(bundle);

            mListFragments.add(im);
        }
        mViewPagerAdapter.setList(mListFragments);
        mViewPager.setAdapter(mViewPagerAdapter);
        // The indicator is bound after the adapter is set, so it can read the page count.
        mCirclePageIndicator.setViewPager(mViewPager);
    }

    /**
     * Reuses the loading-error layout as a plain waiting screen by hiding its reload button.
     */
    private void init() {
        findViewById(R.id.btn_reload).setVisibility(View.GONE);
        findViewById(R.id.loadingerror).setVisibility(View.VISIBLE);
    }

    /**
     * finish removes this screen so Back from the main screen does not return here.
     */
    public void goMain() {
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen before the delay ends must not open the main screen.
        mHandler.removeMessages(GO_MAIN);
    }
}
