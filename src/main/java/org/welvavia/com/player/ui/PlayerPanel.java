/*
 * Drives the player screen's views. It binds controls from the activity layout, shows playback
 * time and buffering, toggles the control panels and gesture overlays, and rearranges the layout
 * between portrait and landscape. User actions are not acted on here: clicks, seek releases and
 * episode choices become messages posted to the UIHandler given to the constructor, and the player
 * side calls back into the public methods. Shared fields isLand, isPages and descLines tie
 * orientation, the detail pages and description folding together. Whether DataController holds a
 * current video info picks the episode popup and several button visibilities.
 */
package org.welvavia.com.player.ui;

import android.content.pm.ActivityInfo;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.adapter.EpisodeViewPagerAdapter;
import org.welvavia.com.listener.EpisodeChangeListener;
import org.welvavia.com.listener.LocalPopupListener;
import org.welvavia.com.listener.ScreenGestureDetectorListener;
import org.welvavia.com.model.Source;
import org.welvavia.com.model.VideoInfo;
import org.welvavia.com.msg.MessageID;
import org.welvavia.com.msg.UIHandler;
import org.welvavia.com.player.DataController;
import org.welvavia.com.stat.BaiduStatisController;
import org.welvavia.com.utils.PlayTools;
import org.welvavia.com.utils.StringUtils;
import org.welvavia.com.view.TabPageIndicator;

/**
 * 播放界面视图
 */
public class PlayerPanel implements MessageID {

    private LinearLayout mRootView;

    private View mTopLayout;

    private View mBottomLayout;

    private LinearLayout mPagelayout;

    private TextView mBtnBack, mBtnLocalEpisode;

    private TextView mTitle, mSubTitle;

    private TextView mBtnPause, mBtnNext;

    private Button mBtnPorPause;

    private TextView mBtnFavor;

    private Button mBtnToLand;

    private View mLoading;

    private TextView mBufferText;

    private SeekBar mProgressBar;

    private TextView mCurrentTime, mDurationTime;

    private View mGestureProgressLayout;

    private TextView mGestureProgress;

    private TextView mGestureDuration;

    private View mGestureVolumeLayout, mGestureBrightLayout;

    private ProgressBar mGestureVolumeProgress;

    private ProgressBar mGestureBrightProgress;

    private FragmentActivity mActivity;

    /**
     * True when the activity's requested orientation is landscape. Only changeScreen assigns it,
     * so setOrientation relies on changeScreen running after the orientation change.
     */
    private boolean isLand;

    private UIHandler mHandler;

    private EpisodePopupWindow mEpisodePopupWindow;

    private LocalEpisodePopupWindow mLocalEpisodePopupWindow;

    private TabPageIndicator mTabPageIndicator;

    private ViewPager mViewPager;

    private EpisodeViewPagerAdapter mViewPagerAdapter;

    /**
     * isPages is set by initDetailPager in portrait when the video's wType is not 0. ishowFavor is
     * set by initFavor when the page was not opened from search. changeScreen reads both to show
     * or hide the pages and the favorite button.
     */
    private boolean isPages, ishowFavor;

    private LinearLayout mDescLayout;

    private TextView mDesc;

    private TextView mDirector;

    private TextView mActor;

    /**
     * Line count of mDesc from the last pre-draw measurement. upDatePage resets it to 0 so the
     * next draw measures the new text, and a value above 3 enables folding.
     */
    private int descLines;

    protected GestureDetector mGestureDetector;

    protected ScreenGestureDetectorListener mGestureListener;

    /**
     * Window attributes captured once in initGestureLayout and reused by setBrightness, which
     * writes them back with setAttributes.
     */
    WindowManager.LayoutParams lp;


    /**
     * init runs at once, so the activity's content view must already contain every id that
     * findViews looks up.
     */
    public PlayerPanel(final FragmentActivity activity, UIHandler h) {
        this.mActivity = activity;
        this.mHandler = h;
        init();
    }

    /**
     * Returning true consumes each touch on the top and bottom bars, so those touches are not
     * passed on to the views beneath them.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * initLoading runs here before mPagelayout is assigned. On this first call it only finds the
     * loading overlay and skips the page placeholder, which init adds later in portrait.
     */
    private void findViews() {
        mRootView = (LinearLayout) mActivity.findViewById(R.id.rootview);
        mTopLayout = mActivity.findViewById(R.id.topLayout);
        mBottomLayout = mActivity.findViewById(R.id.bottomlayout);
        mTopLayout.setOnTouchListener(touchListener);
        mBottomLayout.setOnTouchListener(touchListener);
        mBtnBack = (TextView) mActivity.findViewById(R.id.btn_back);
        mBtnLocalEpisode = (TextView) mActivity.findViewById(R.id.btn_local_episode);
        mBtnPause = (TextView) mActivity.findViewById(R.id.btn_pause);
        mBtnNext = (TextView) mActivity.findViewById(R.id.btn_next);
        mProgressBar = (SeekBar) mActivity.findViewById(R.id.play_progress);
        mTitle = (TextView) mActivity.findViewById(R.id.title);
        mSubTitle = (TextView) mActivity.findViewById(R.id.subtitle);
        mCurrentTime = (TextView) mActivity.findViewById(R.id.currentTime);
        mDurationTime = (TextView) mActivity.findViewById(R.id.durationTime);
        mBtnToLand = (Button) mActivity.findViewById(R.id.btn_toland);
        mBtnPorPause = (Button) mActivity.findViewById(R.id.btn_por_pause);
        mBtnFavor = (TextView) mActivity.findViewById(R.id.btn_favor);
        mDescLayout = (LinearLayout) mActivity.findViewById(R.id.desclayout);
        // detail_info is inflated into desclayout before initDesc, which then looks up desc,
        // director and actor through the activity.
        mDescLayout.addView(View.inflate(mActivity, R.layout.detail_info, null));
        initLoading();
        initDesc();
        initGestureLayout();
        mPagelayout = (LinearLayout) mActivity.findViewById(R.id.pagelayout);
        mBtnBack.setOnClickListener(clickListener);
        mBtnPause.setOnClickListener(clickListener);
        mBtnNext.setOnClickListener(clickListener);
        mBtnFavor.setOnClickListener(clickListener);
        mBtnPorPause.setOnClickListener(clickListener);
        mBtnToLand.setOnClickListener(clickListener);
        mBtnLocalEpisode.setOnClickListener(clickListener);
    }

    private void initDesc() {
        mDesc = (TextView) mActivity.findViewById(R.id.desc);
        mDirector = (TextView) mActivity.findViewById(R.id.director);
        mActor = (TextView) mActivity.findViewById(R.id.actor);
        // The listener stays registered, so it runs before every draw of the description, but it
        // only does work while descLines is 0 or 1.
        mDesc.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // A reset value of 0, or a one-line text, triggers a new measurement. For example,
                // six lines in paged mode give descLines 6, make the text clickable, and fold it
                // to three lines. In non-paged mode it is always expanded.
                if (descLines <= 1) {
                    descLines = mDesc.getLineCount();
                    mDesc.setClickable(isPages && descLines > 3);
                    setDescExpanded(!isPages ? true : false);
                }
                return true;
            }
        });
        mDesc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state acts as the expanded flag: each tap flips it, and the text is
                // folded or unfolded to match.
                mDesc.setSelected(!v.isSelected());
                setDescExpanded(mDesc.isSelected());
            }
        });
    }

    private void initGestureLayout() {
        mGestureProgressLayout = mActivity.findViewById(R.id.gesture_progresslayout);
        mGestureProgress = (TextView) mActivity.findViewById(R.id.gesture_progress_time);
        mGestureDuration = (TextView) mActivity.findViewById(R.id.gesture_progress_duration);
        mGestureVolumeLayout = mActivity.findViewById(R.id.gesture_volumelayout);
        mGestureVolumeProgress = (ProgressBar) mActivity.findViewById(R.id.gesture_volume_progress);
        mGestureBrightLayout = mActivity.findViewById(R.id.gesture_bright_layout);
        mGestureBrightProgress = (ProgressBar) mActivity.findViewById(R.id.gesture_bright_progress);
        // Integer percentage of the current volume. For example, volume 6 with a maximum of 15
        // gives 600 / 15 = 40.
        mGestureVolumeProgress.setProgress((WelvaViaApplication.mCurrentVolume * 100) / WelvaViaApplication.MAX_VOLUME);
        lp = mActivity.getWindow().getAttributes();
        // The 0.75 value is only written into lp here. It reaches the window the first time
        // setBrightness calls setAttributes, while the bar starts at 75.
        lp.screenBrightness = 0.75f;
        mGestureBrightProgress.setProgress((int) (lp.screenBrightness * 100));
    }

    @SuppressWarnings("deprecation")
    private void initDetailPager(VideoInfo vi, int pageNumber) {
        if (mViewPager == null) {
            mPagelayout.removeAllViews();
            mPagelayout.addView(View.inflate(mActivity, R.layout.detail_page, null));
            mViewPager = (ViewPager) mActivity.findViewById(R.id.relectionpager);
            mTabPageIndicator = (TabPageIndicator) mActivity.findViewById(R.id.relectionindicator);
        }
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = new EpisodeViewPagerAdapter(mActivity.getSupportFragmentManager());
            mViewPagerAdapter.setEpisodeChangeListener(new EpisodeChangeListener() {

                @Override
                public void onItemSelected(int index, Parcelable videoInfo) {
                    if (mHandler != null) {
                        // MSG_VIDEO_EPISODE carries the chosen episode index in arg1 and its info in
                        // obj.
                        mHandler.obtainMessage(MSG_VIDEO_EPISODE, index, 0, videoInfo).sendToTarget();
                    }
                    // When the current video has wType 1, the pages are refreshed right after an
                    // episode is chosen.
                    if (DataController.getInstance().getCurrentVideoInfo().wType == 1) {
                        mViewPagerAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // A new page-change listener replaces the old one on each call. Selecting a page tells the
        // adapter which position is now showing.
        mTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mViewPagerAdapter.onAttachedToWindow(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        mViewPagerAdapter.setData(vi);
        mViewPager.setAdapter(mViewPagerAdapter);
        // pageNumber is 1-based: 3 selects tab index 2, and 0 or less selects 0.
        mTabPageIndicator.setViewPager(mViewPager, ((pageNumber - 1) < 0 ? 0 : (pageNumber - 1)));
        // Keeps up to five pages on each side of the current one alive in the pager.
        mViewPager.setOffscreenPageLimit(5);
        // In landscape the pages are hidden and isPages keeps its previous value.
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {// 全屏
            mPagelayout.setVisibility(View.GONE);
        } else {
            if (vi.wType != 0) {
                isPages = true;
                mPagelayout.setVisibility(View.VISIBLE);
            } else {
                isPages = false;
                mPagelayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Folds to three lines with an ellipsis only when collapsing text longer than three lines. A
     * two-line text stays fully shown either way.
     */
    private void setDescExpanded(boolean expanded) {
        if (!expanded && descLines > 3) {
            mDesc.setLines(3);
            mDesc.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            mDesc.setEllipsize(null);
            mDesc.setSingleLine(false);
        }
    }

    /**
     * changeScreen must follow findViews because it reads the bound views. In portrait,
     * initLoading then runs again, now that mPagelayout exists, to put the loading placeholder
     * into the page area.
     */
    private void init() {
        findViews();
        changeScreen();
        if (!isLand) {
            initLoading();
        }
    }

    private void initLoading() {
        mLoading = mActivity.findViewById(R.id.video_loadinglayout);
        mBufferText = (TextView) mActivity.findViewById(R.id.video_loading_text);
        if (mPagelayout != null) {
            mPagelayout.removeAllViews();
            mPagelayout.addView(View.inflate(mActivity, R.layout.loading, null));
            TextView mLoadText = (TextView) mActivity.findViewById(R.id.loading_text);
            mLoadText.setText(R.string.text_loading);
        }
    }

    /**
     * Opening from search hides the button. Otherwise the label and clickability show whether
     * DataController already has a favorite for vi.id, so a saved video cannot be favored twice.
     */
    private void initFavor(VideoInfo vi, boolean isSearch) {
        if (isSearch) {
            ishowFavor = false;
            mBtnFavor.setVisibility(View.GONE);
        } else {
            ishowFavor = true;
            mBtnFavor.setVisibility(View.VISIBLE);
            if (DataController.getInstance().getFavorByAlbumId(vi.id) == null) {
                mBtnFavor.setText(R.string.text_favor);
                mBtnFavor.setClickable(true);
            } else {
                mBtnFavor.setText(R.string.text_has_favor);
                mBtnFavor.setClickable(false);
            }
        }
    }

    /**
     * The seek bar's range is set to 0..duration, so its progress values are positions in the same
     * units passed to stringForTime. The gesture detector is created on the first call, and the
     * seek listener is attached only here, so drags before preparation send no seek.
     */
    public void onPrepare(int currentPosition, int duration) {
        setText(mCurrentTime, StringUtils.stringForTime(currentPosition));
        setText(mDurationTime, StringUtils.stringForTime(duration));
        setText(mGestureDuration, StringUtils.stringForTime(duration));
        mProgressBar.setMax(duration);
        mProgressBar.setProgress(currentPosition);
        setProgressEnable(true);
        initGestureListener();
        mLoading.setVisibility(View.GONE);
        mProgressBar.setOnSeekBarChangeListener(mProgressChangeListenter);
    }

    public void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting progress from code reports fromUser as false, so the gesture time overlay stays
     * hidden during normal playback.
     */
    public void onProgressChanged(int currentPosition) {
        setText(mCurrentTime, StringUtils.stringForTime(currentPosition));
        mProgressBar.setProgress(currentPosition);
    }

    private void setProgressEnable(boolean isEnabled) {
        if (mProgressBar != null) {
            mProgressBar.setEnabled(isEnabled);
        }
    }

    private void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * A null source hides the landscape button and clears DataController's current video info.
     * Later checks for a missing current video, such as in changeScreen and
     * showOrHiddenLocalEpisode, then take their no-video branches.
     */
    public void updateTitle(String title, Source source) {
        setText(mTitle, title);
        if (source == null) {
            mBtnToLand.setVisibility(View.GONE);
            DataController.getInstance().destoryVideoInfo();
        }
        // The subtitle shows source.sUrl only when it is non-empty and source.src does not contain
        // "qiyi". Otherwise the subtitle is hidden.
        if (source != null && !StringUtils.isEmpty(source.sUrl) && source.src.indexOf("qiyi") <= -1 || mSubTitle == null) {
            setText(mSubTitle, source.sUrl);
            if (mSubTitle != null) {
                mSubTitle.setVisibility(View.VISIBLE);
            }
        } else {
            mSubTitle.setVisibility(View.GONE);
        }
        // The episode pages are refreshed only in paged mode with a current video of wType 1.
        if (mViewPagerAdapter != null) {
            if (mViewPager != null && isPages && DataController.getInstance().getCurrentVideoInfo() != null && DataController.getInstance().getCurrentVideoInfo().wType == 1) {
                mViewPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates the favorite button first, then the pager, and then the text fields, so isPages is
     * already current when the description's pre-draw listener runs.
     */
    public void upDatePage(VideoInfo vi, int pn, boolean isSearch) {
        initFavor(vi, isSearch);
        initDetailPager(vi, pn);
        // Two full-width spaces indent the description's first line. An empty description gets a
        // placeholder string appended after the indent.
        StringBuilder desc = new StringBuilder().append("　　").append(vi.desc);
        if (!StringUtils.isEmpty(vi.actors)) {
            setText(mActor, mActivity.getString(R.string.text_actor, vi.actors));
            mActor.setVisibility(View.VISIBLE);
        } else {
            mActor.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(vi.director)) {
            setText(mDirector, mActivity.getString(R.string.text_director, vi.director));
            mDirector.setVisibility(View.VISIBLE);
        } else {
            mDirector.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(vi.desc)) {
            desc.append(mActivity.getString(R.string.text_desc_none));
        }
        // The pre-draw listener reads the new text's line count.
        descLines = 0;
        setText(mDesc, desc.toString());
    }

    /**
     * A percent below 100 shows the overlay with a label such as "42%". Any value of 100 or more
     * hides it.
     */
    public void onBuffer(int percent) {
        if (mLoading != null) {
            if (percent < 100) {
                showLoading();
                setText(mBufferText, new StringBuilder().append(percent).append("%").toString());
            } else {
                mLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attached in onPrepare. It turns user drags into a time overlay, and a release into a seek or
     * completion message.
     */
    private SeekBar.OnSeekBarChangeListener mProgressChangeListenter = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mHandler != null) {
                // Releasing the thumb at the very end sends MSG_VIDEO_ONCOMPLETE instead of
                // MSG_VIDEO_SEEKTO. Either way arg1 carries the position. The delayed
                // MSG_HIDDEN_GESTURE_LAYOUT matches the case in
                // showOrHiddenGesturelayout that hides the gesture overlays.
                mHandler.obtainMessage(seekBar.getProgress() == seekBar.getMax() ? MSG_VIDEO_ONCOMPLETE : MSG_VIDEO_SEEKTO,
                        seekBar.getProgress(), 0).sendToTarget();
                mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_GESTURE_LAYOUT, 1000L);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Drops any queued MSG_VIDEO_PROGRESS before the user starts dragging.
            if (mHandler != null && mHandler.hasMessages(MSG_VIDEO_PROGRESS)) {
                mHandler.removeMessages(MSG_VIDEO_PROGRESS);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                upDateGestureProgerss(progress);
            }
        }
    };


    /**
     * Both lifecycle calls disable the seek bar. Only onPrepare enables it again.
     */
    public void onResume() {
        setProgressEnable(false);
    }

    public void onPause() {
        setProgressEnable(false);
    }

    /**
     * Nulls the adapter after releasing it, so a later initDetailPager call builds a new one.
     */
    public void onDestory() {
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.onDestory();
            mViewPagerAdapter = null;
        }
    }

    /**
     * Tracked buttons report a statistics event with their view tag and a fixed label before
     * acting. Pause and the landscape switch report nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_pause:
                case R.id.btn_por_pause:
                    onClickPauseOrPlay(v);
                    break;
                case R.id.btn_back:
                    BaiduStatisController.onEvent(mActivity, (String) v.getTag(), "播放界面-返回");
                    doBack();
                    break;
                case R.id.btn_next:
                    BaiduStatisController.onEvent(mActivity, (String) v.getTag(), "播放界面-下一个");
                    doNext();
                    break;
                case R.id.btn_favor:
                    BaiduStatisController.onEvent(mActivity, (String) v.getTag(), "播放界面-收藏");
                    doFavor();
                    break;
                case R.id.btn_toland:
                    setOrientation();
                    break;
                case R.id.btn_local_episode:
                    BaiduStatisController.onEvent(mActivity, (String) v.getTag(), "播放界面-选集");
                    showOrHiddenLocalEpisode(v);
                    break;
                case R.id.btn_rate:
                    BaiduStatisController.onEvent(mActivity, (String) v.getTag(), "播放界面-码率");
                    showOrHiddenRate();
                    break;
            }
            // Every click, even on an unknown id, drops pending MSG_HIDDEN_CONTROL_PANEL.
            if (mHandler != null) {
                mHandler.removeMessages(MSG_HIDDEN_CONTROL_PANEL);
            }
        }
    };

    private void doFavor() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_VIDEO_FAVOR);
            // The button is marked as favored right away, after MSG_VIDEO_FAVOR is sent, without
            // waiting for any reply.
            mBtnFavor.setText(R.string.text_has_favor);
            mBtnFavor.setClickable(false);
        }
    }

    /**
     * The direction follows isLand, so each call toggles. The fullscreen flag is added before
     * requesting landscape and cleared after requesting portrait.
     */
    private void setOrientation() {
        if (mHandler != null) {
            // isLand is not changed here. changeScreen recomputes it from the requested
            // orientation. MSG_VIDEO_CHANGESIZE follows 20 ms later.
            if (isLand) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CHANGESIZE, 20L);
        }
    }

    /**
     * In landscape with a current video, back returns to portrait instead of closing. Without a
     * current video it closes the activity even in landscape.
     */
    private void doBack() {
        if (isLand && DataController.getInstance().getCurrentVideoInfo() != null) {
            setOrientation();
        } else {
            mActivity.finish();
        }
    }

    private void doNext() {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_VIDEO_NEXT).sendToTarget();
        }
    }

    private void showOrHiddenRate() {

    }

    /**
     * The popup type depends on whether a current video exists, and each popup is created once and
     * reused. The button stays selected until the popup's onDismiss clears it, and
     * showOrHiddenPanel uses that state to toggle an open popup along with the panels.
     */
    private void showOrHiddenLocalEpisode(View v) {
        if (DataController.getInstance().getCurrentVideoInfo() == null) {
            if (mLocalEpisodePopupWindow == null) {
                mLocalEpisodePopupWindow = new LocalEpisodePopupWindow(mActivity, new LocalPopupListener() {

                    @Override
                    public void onDismiss() {
                        mBtnLocalEpisode.setSelected(false);
                    }

                    @Override
                    public void onItemSelected(int index, Parcelable videoInfo) {
                        mHandler.obtainMessage(MSG_VIDEO_EPISODE, index, 0, videoInfo).sendToTarget();
                    }
                });
            }
            mLocalEpisodePopupWindow.showOrHidden(v);
        } else {
            if (mEpisodePopupWindow == null) {
                mEpisodePopupWindow = new EpisodePopupWindow(mActivity, new LocalPopupListener() {

                    @Override
                    public void onDismiss() {
                        mBtnLocalEpisode.setSelected(false);
                    }

                    @Override
                    public void onItemSelected(int index, Parcelable videoInfo) {
                        mHandler.obtainMessage(MSG_VIDEO_EPISODE, index, 0, videoInfo).sendToTarget();
                    }
                });
            }
            mEpisodePopupWindow.showOrHidden(v);
        }
        mBtnLocalEpisode.setSelected(true);
    }

    /**
     * Play and pause share one message sent after 10 ms. The button icons change only when
     * changeBtnPauseStatus is called back.
     */
    private void onClickPauseOrPlay(View v) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_VIDEO_PAUSE, 10L);
        }
    }


    /**
     * true shows the play icons on both buttons, and false shows the pause icons.
     */
    public void changeBtnPauseStatus(boolean isPause) {
        if (mBtnPause != null) {
            mBtnPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_player : R.drawable.play_ctrl_pause);
            mBtnPorPause.setBackgroundResource(isPause ? R.drawable.play_ctrl_por_player : R.drawable.play_ctrl_por_pause);
        }
    }

    /**
     * Shared by seek-bar drags and forward or backward gestures: it shows the time overlay and
     * hides the center pause button.
     */
    public void upDateGestureProgerss(int currentProgressTime) {
        setText(mGestureProgress, StringUtils.stringForTime(currentProgressTime));
        mGestureProgressLayout.setVisibility(View.VISIBLE);
        mBtnPause.setVisibility(View.GONE);
    }

    /**
     * The episode area shows in portrait and the episode button in landscape, each only when paged
     * or when there is no current video. The landscape button shows in portrait, or in landscape
     * with a current video.
     */
    public void changeScreen() {
        isLand = mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        mRootView.setOrientation(isLand ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mPagelayout.setVisibility((!isLand && (isPages || DataController.getInstance().getCurrentVideoInfo() == null)) ? View.VISIBLE : View.GONE);
        mBtnPorPause.setVisibility(isLand ? View.GONE : View.VISIBLE);
        // Set from the top bar before showOrHiddenPanel flips it. In landscape with the top bar
        // hidden, this gives GONE, the flip shows the bar, and the pause button then becomes
        // VISIBLE.
        mBtnPause.setVisibility(mTopLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        mBtnFavor.setVisibility(!isLand && ishowFavor ? View.VISIBLE : View.GONE);
        mBtnNext.setVisibility(isLand ? View.VISIBLE : View.GONE);
        mBtnLocalEpisode.setVisibility((isLand && (isPages || DataController.getInstance().getCurrentVideoInfo() == null)) ? View.VISIBLE : View.GONE);
        mBtnToLand.setVisibility((!isLand || DataController.getInstance().getCurrentVideoInfo() != null) ? View.VISIBLE : View.GONE);
        // This toggle runs on every call, so each orientation change also flips the panels.
        showOrHiddenPanel();
        isRegisterGestureListener(isLand);
    }

    /**
     * Flips both bars. The center pause button becomes visible only in landscape and only if it
     * was hidden, so it ends up shown together with the bars.
     */
    public void showOrHiddenPanel() {
        mTopLayout.setVisibility(mTopLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mBottomLayout.setVisibility(mBottomLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mBtnPause.setVisibility(((mBtnPause.getVisibility() == View.VISIBLE) || !isLand) ? View.GONE : View.VISIBLE);
        // A popup left open by a selected episode button is toggled with the panels. The local
        // popup is checked before the online one.
        if (mBtnLocalEpisode != null && mBtnLocalEpisode.isSelected()) {
            if (mLocalEpisodePopupWindow != null) {
                mLocalEpisodePopupWindow.showOrHidden(mBtnLocalEpisode);
            } else if (mEpisodePopupWindow != null) {
                mEpisodePopupWindow.showOrHidden(mBtnLocalEpisode);
            }
        }
    }

    /**
     * 初始化手势监听器
     */
    private void initGestureListener() {
        if (mGestureListener == null) {
            mGestureListener = new ScreenGestureDetectorListener(mHandler);
            mGestureDetector = new GestureDetector(mGestureListener);
            isRegisterGestureListener(isLand);

        }
    }

    /**
     * 是否注册手势监听
     */
    private void isRegisterGestureListener(boolean isRegister) {
        if (mGestureListener != null) {
            mGestureListener.setEnable(isRegister);
        }
    }

    /**
     * 手势显示或隐藏视图
     */
    public void showOrHiddenGesturelayout(boolean ishow, int what, int pos) {
        // Forward/backward move the seek time, volume and brightness go up or down by pos percent,
        // and MSG_HIDDEN_GESTURE_LAYOUT hides every gesture overlay.
        switch (what) {
            case MSG_GESTURE_FORWARD:
            case MSG_GESTURE_BACKWARD:
                upDateGestureProgerss(pos);
                break;
            case MSG_GESTURE_VOLUME_UP:
            case MSG_GESTURE_VOLUME_DOWN:
                // Worked example: progress 40 plus pos 10 gives 50, and with a maximum volume of
                // 15 the new volume is 50 * 15 / 100 = 7. ProgressBar keeps the progress within 0
                // to 100.
                mGestureVolumeProgress.setProgress(mGestureVolumeProgress
                        .getProgress()
                        + ((what == MSG_GESTURE_VOLUME_UP) ? pos : -pos));
                PlayTools.changeCurrentVolume((mGestureVolumeProgress
                        .getProgress() * WelvaViaApplication.MAX_VOLUME) / 100);
                mGestureVolumeLayout.setVisibility(ishow ? View.VISIBLE
                        : View.GONE);
                mBtnPause.setVisibility(View.GONE);
                break;
            case MSG_GESTURE_BRIGHTNESS_UP:
            case MSG_GESTURE_BRIGHTNESS_DOWN:
                mGestureBrightProgress.setProgress(mGestureBrightProgress
                        .getProgress()
                        + ((what == MSG_GESTURE_BRIGHTNESS_UP) ? pos : -pos));
                // The brightness bar's percentage goes straight to setBrightness, where 0 is
                // raised to 10.
                setBrightness(mGestureBrightProgress.getProgress());
                mBtnPause.setVisibility(View.GONE);
                mGestureBrightLayout.setVisibility(ishow ? View.VISIBLE
                        : View.GONE);
                break;
            case MSG_HIDDEN_GESTURE_LAYOUT:
                mGestureProgressLayout.setVisibility(View.GONE);
                mGestureBrightLayout.setVisibility(View.GONE);
                mGestureVolumeLayout.setVisibility(View.GONE);
                // The pause button returns only in landscape while the top bar is showing.
                mBtnPause.setVisibility((isLand && (mTopLayout.getVisibility() == View.VISIBLE)) ? View.VISIBLE
                        : View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * A percentage of 0 becomes 10, so the screen is never set fully dark. For example, 0 gives
     * 0.10 and 60 gives 0.60.
     */
    private void setBrightness(int brightness) {
        brightness = (brightness == 0) ? 10 : brightness;
        lp.screenBrightness = StringUtils.toFloat(brightness, 0f) / 100;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 手势滑动监听
     */
    public boolean onTouch(MotionEvent event) {
        // Stays false until onPrepare creates the detector. After that the detector gets every
        // event, but the listener's own onTouch result is what is returned.
        boolean result = false;
        if (mGestureDetector != null) {
            result = mGestureDetector.onTouchEvent(event);
            if (mGestureListener != null) {
                result = mGestureListener.onTouch(event);
            }
        }
        return result;
    }
}
