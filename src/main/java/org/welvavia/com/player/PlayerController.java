/*
 * Runs one video playback screen: it works out what to play from an album, a search result or a
 * local file, fetches episode detail and playable sources over HTTP, and hands the chosen address
 * to VideoViewController. Online playback flows checkRC or getRes into getVideoDetail,
 * setVideoInfo and setVideoDetail, which either fetches sources through doGetRes or plays one
 * directly, through P2P or through doGetRealMp4URL, always ending in setVideoPath. Player events
 * relayed by UIHandler come back through onPrepare, onInfo, onBuffer, onError and onComplete.
 * mCurrentIndex, mURLIndex, mURLCount, mRequestCount and mHistoryPosition are shared by all these
 * paths, and mediaDestory saves the resume record and resets them before doNext or doEpisode loads
 * another video. onCreate must run first because every other path uses the handler, panel and
 * video view it builds.
 */
package org.welvavia.com.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.qiyi.android.coreplayer.utils.LocalPlayerLib;
import org.welvavia.com.R;
import org.welvavia.com.dbase.FavorDBOperator;
import org.welvavia.com.dbase.RecoderDBOperator;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.http.IHttpRequest;
import org.welvavia.com.http.ParseJson;
import org.welvavia.com.http.URLContainer;
import org.welvavia.com.localdata.LocalVideoImage;
import org.welvavia.com.model.Album;
import org.welvavia.com.model.Favor;
import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.model.RC;
import org.welvavia.com.model.Source;
import org.welvavia.com.model.Tv;
import org.welvavia.com.model.VideoInfo;
import org.welvavia.com.msg.MessageID;
import org.welvavia.com.msg.UIHandler;
import org.welvavia.com.player.ui.PlayerPanel;
import org.welvavia.com.utils.P2PTools;
import org.welvavia.com.utils.StringUtils;
import org.welvavia.com.vvstat.Stat;

/**
 * Constants such as MSG_VIDEO_PROGRESS and PROGRESS_UPDATE_TIME are used unqualified because they
 * come from the MessageID interface.
 */
public class PlayerController implements MessageID {
	private PlayerPanel mPlayerPanel;
	/**
	 * Index into the current VideoInfo's mTVList; for local files it is taken from
	 * DataController.getIndexOfAll instead.
	 */
	private int mCurrentIndex;
	/**
	 * Set by checkRC; saveRC and doFavor use it to decide whether mVideoInfo is cast to
	 * LocalVideoInfo or VideoInfo.
	 */
	private boolean isLocal;
	/**
	 * Set by getRes; it is sent as 1 or 0 in the resource request, and it stops saveRC from
	 * writing a history record.
	 */
	private boolean isSearch;
	protected final Pattern pattern = Pattern
			.compile("http://[0-9a-zA-Z|.|/|?|=|&|_|%|:|-]+");
	private UIHandler mUIHandler;
	private VideoViewController mVideoViewController;
	/**
	 * Resume position handed to setVideoPath; saveRC refreshes it from the player and mediaDestory
	 * clears it.
	 */
	private int mHistoryPosition;
	/**
	 * Holds either a LocalVideoInfo or a VideoInfo, and the code casts it according to isLocal or
	 * instanceof.
	 */
	private Parcelable mVideoInfo;
	/**
	 * Position in the current episode's mSrc list; onError steps it forward while it stays below
	 * mURLCount.
	 */
	private int mURLIndex;
	private int mURLCount;
	/**
	 * Stops onComplete from calling doNext twice for one video; setVideoPath clears it for the
	 * next one.
	 */
	private boolean isOnCompleted;
	/**
	 * Counts resource responses and local retries; once onError sees it at 2, it stops retrying.
	 */
	private int mRequestCount;
	private FragmentActivity mActivity;

	private P2PImpl mP2pImpl;

	/**
	 * Page number sent with the detail request and passed to parseDetail and the panel's
	 * upDatePage.
	 */
	private int pn;

	private Stat mStat;

	/**
	 * Start of the current uninterrupted play stretch; 0 means no stretch is open.
	 */
	private long mStartPlayTime;

	/**
	 * True while buffering was caused by loading or seeking, so the buffering end that follows is
	 * not counted as a stall.
	 */
	private boolean seekFromUser;

	public PlayerController(FragmentActivity activity) {
		this.mActivity = activity;
	}

	/**
	 * The handler is built first because the panel, P2P helper and video view are all constructed
	 * with it.
	 */
	public void onCreate() {
		initUIHandler();
		initPanel();
		initP2PImpl();
		initVideoView();
	}

	/**
	 * A null value ends the screen. Online info also resolves the episode source and refreshes the
	 * panel page; local info is only stored because checkRC has already started the path.
	 */
	private void setVideoInfo(Parcelable videoInfo) {
		if (videoInfo == null) {
			mActivity.finish();
			return;
		}
		mVideoInfo = videoInfo;
		if (!isLocal) {
			setVideoDetail();
			mPlayerPanel.upDatePage((VideoInfo) mVideoInfo, pn, isSearch);
		}
	}

	/**
	 * Missing episode data ends the screen. An episode with no sources triggers a fetch; otherwise
	 * the source at mURLIndex is played by P2P when it is "bdhd", resolved through doGetRealMp4URL
	 * when it is an iqiyi mp4 without "key=", and opened directly in all other cases.
	 */
	private void setVideoDetail() {
		if (((VideoInfo) mVideoInfo).mTVList == null
				|| ((VideoInfo) mVideoInfo).mTVList.length <= mCurrentIndex
				|| ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex] == null) {
			mActivity.finish();
			return;
		}

		if (((VideoInfo) mVideoInfo).mTVList[mCurrentIndex] != null
				&& (((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].mSrc == null || ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].mSrc
						.size() == 0)) {
			// A fresh fetch starts the retry count over, so onError's limit of 2 applies per
			// episode.
			mRequestCount = 0;
			doGetRes(((VideoInfo) mVideoInfo).id,
					((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].tvid,
					((VideoInfo) mVideoInfo).cid,
					((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].od, 0);
		} else {
			// Relies on mURLIndex being inside mSrc; doGetRes and mediaDestory reset it to 0.
			Source mSource = ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].mSrc
					.get(mURLIndex);
			if (mSource != null && mSource.src.equals("bdhd")) {
				mP2pImpl.initP2PUrl(mSource);
			} else if (mSource.src.contains("iqiyi")
					&& mSource.sUrl.toLowerCase().contains(".mp4")
					&& !mSource.sUrl.toLowerCase().contains("key=")) {
				// This address returns a body that contains the real mp4 address, which
				// doGetRealMp4URL extracts before playing.
				doGetRealMp4URL(mSource);
			} else {
				if (mStat != null) {
					mStat.setTvId(((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].tvid);
					mStat.setCategoryId(((VideoInfo) mVideoInfo).cid);
				}

				if (mSource.src.contains("iqiyi")) {
					mStat.setSourceType(Stat.SOURCE_TYPE.TYPE_ONLINE);
					if (mSource.sUrl.toLowerCase().contains(".m3u")) {
						if (P2PTools.ifMemoryEnoughForP2P(mActivity)) {
							mSource.sUrl = P2PTools.getLocalPlayAddr(
									mSource.sUrl, 0, -1, -1, mHistoryPosition,
									false, "", "", 0, 0, "");

							if (mSource.sUrl.indexOf("127.0.0.1") > -1) {
								mStat.setIsP2P(true);
							} else {
								mStat.setIsP2P(false);
							}
						}
					}
				} else {
					mStat.setSourceType(Stat.SOURCE_TYPE.TYPE_OUTSIDE);
				}
				System.out.println("devlog==="+mSource.sUrl+"====="+mHistoryPosition);
				setVideoPath(mSource.sUrl, mHistoryPosition);
			}
			// When wType is 0 only the name is shown; otherwise od is appended, so name "Show"
			// with od 3 shows "Show3".
			if (((VideoInfo) mVideoInfo).wType == 0) {
				mPlayerPanel.updateTitle(((VideoInfo) mVideoInfo).name, mSource);
			} else {
				mPlayerPanel.updateTitle(((VideoInfo) mVideoInfo).name
						+ ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].od,
						mSource);
			}
		}
	}

	/**
	 * Marks loading in the stat and sets seekFromUser so the first buffering is not counted as a
	 * stall. The player type is reported as its ordinal plus one, so the first type is 1. Clearing
	 * isOnCompleted re-arms onComplete.
	 */
	private void setVideoPath(String path, int historyPosition) {
		if (mVideoViewController != null) {
			mStat.isStartLoad(true);
			seekFromUser = true;
			mVideoViewController.setVideoPath(path, historyPosition);
			mStat.setVideoPlayerType(mVideoViewController
					.getVideoPlayerType().ordinal() + 1);
			isOnCompleted = false;
		}
	}

	/**
	 * Looks up the saved record by title for local files or by album id and cid for online ones. A
	 * position within 1000 of the duration restarts from 0: position 59500 with duration 60000
	 * gives 60500 >= 60000, so playback starts at 0.
	 */
	public void checkRC(Parcelable mInfo) {
		RC mRc;
		if (mInfo instanceof LocalVideoInfo) {
			mRc = DataController.getInstance().getRCByName(
					((LocalVideoInfo) mInfo).title);
			isLocal = true;
		} else {
			isLocal = false;
			mRc = DataController.getInstance().getRCByAlbumId(
					((Album) mInfo).albumid, ((Album) mInfo).cid);
		}

		if (mRc == null) {
			mHistoryPosition = 0;
		} else {
			if ((mRc.position + 1000 >= mRc.duration)) {
				mHistoryPosition = 0;
			} else {
				mHistoryPosition = StringUtils.toInt(mRc.position, 0);
			}
		}

		// A new Stat is made per video before any setVideoPath call, because setVideoPath writes
		// to mStat.
		initStat(isLocal ? Stat.SOURCE_TYPE.TYPE_OFFLINE : Stat.SOURCE_TYPE.TYPE_ONLINE);

		// Local files play immediately. Online albums request detail with the record's tvid, od
		// and page (a stored page of 0 becomes 1), or with tvid 0, od 1 and page 1 when there is
		// no record.
		if (isLocal) {
			mPlayerPanel.updateTitle(((LocalVideoInfo) mInfo).title, null);
			setVideoPath(((LocalVideoInfo) mInfo).path, mHistoryPosition);
			setVideoInfo(mInfo);
		} else {
			if (mRc != null) {
				getVideoDetail((Album) mInfo, mRc.tvid, mRc.od,
						mRc.pn == 0 ? 1 : mRc.pn);
			} else {
				getVideoDetail((Album) mInfo, 0, 1, 1);
			}
		}
	}

	private void initStat(Stat.SOURCE_TYPE type) {
		mStat = new Stat(type);
	}

	/**
	 * Plays whatever address mP2pImpl holds; an empty one ends the screen.
	 */
	public void setP2PUrl() {
		if (StringUtils.isEmpty(mP2pImpl.getP2pUrl())) {
			mActivity.finish();
			return;
		}
		mStat.setIsP2P(true);
		setVideoPath(mP2pImpl.getP2pUrl(), mHistoryPosition);
	}

	/**
	 * Search results already arrive as a VideoInfo, so the detail request is skipped. The info is
	 * stored in DataController so that doNext and getVideoDetail can read it.
	 */
	public void getRes(Parcelable mInfo) {
		if (mInfo instanceof VideoInfo) {
			isSearch = true;
			initStat(Stat.SOURCE_TYPE.TYPE_ONLINE);
			setVideoInfo(mInfo);
			DataController.getInstance().setCurrentVideoInfo((VideoInfo) mVideoInfo);
		}
	}

	/**
	 * ts is 0 on the first call. If the response has no sources but carries a ts, the request is
	 * repeated once with that ts; a nonzero ts is never retried.
	 */
	private void doGetRes(final long aid, final int tvid, final int cid, int set,
			final long ts) {
		if (mStat != null) {
			mStat.setTvId(tvid);
			mStat.setCategoryId(cid);
			mStat.setResTimeOnStartRequest();
		}

		new HttpRequestManager().request(URLContainer.getRes(aid, cid, tvid,
				set, ts, isSearch ? 1 : 0), HttpRequestManager.METHOD_GET, null,
				new IHttpRequest.IHttpRequestCallBack() {

					@Override
					public void onSuccess(Object result) {
						// Responses that arrive after the screen closes are dropped.
						if (mActivity == null || mActivity.isFinishing()) {
							return;
						}

						mRequestCount++;
						
						if (mStat != null) {
							mStat.setResTimeOnFinishRequest();
						}
						Tv mTv = ParseJson.parseRes((String) result);
						if (mTv.mSrc != null && mTv.mSrc.size() != 0) {
							mURLIndex = 0;
							mURLCount = mTv.mSrc.size();
							// The title of the entry being replaced is copied onto the parsed Tv,
							// and playback restarts from its first source.
							mTv.title = ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].title;
							((VideoInfo) mVideoInfo).mTVList[mCurrentIndex] = mTv;
							setVideoDetail();
						} else {
							if (!StringUtils.isEmpty(mTv.h5link)) {
								((VideoInfo) mVideoInfo).mTVList[mCurrentIndex] = mTv;
								// 有跳转链接
								goWeb();
							} else if (ts == 0 && mTv.ts != 0) {
								// 没有ts参数时重新请求
								doGetRes(aid, tvid, cid, mTv.od, mTv.ts);
							} else {
								// With no sources, no web link and no ts left to try, the episode
								// is skipped.
								doNext();
							}
						}
					}

					@Override
					public void onFailed(String result) {
						// Any request failure ends the screen.
						Toast.makeText(mActivity,
								R.string.text_request_fail, 2000).show();
						mActivity.finish();
					}
				});

	}

	/**
	 * Fetches the page at sUrl, replaces sUrl with the first address pattern finds in it, and
	 * plays that address. If nothing matches, nothing is played.
	 */
	public void doGetRealMp4URL(final Source mSource) {
		if (mStat != null) {
			mStat.setSourceType(Stat.SOURCE_TYPE.TYPE_ONLINE);
		}
		new HttpRequestManager().request(mSource.sUrl,
				HttpRequestManager.METHOD_GET, null,
				new IHttpRequest.IHttpRequestCallBack() {

					@Override
					public void onSuccess(Object result) {
						if (mActivity == null || mActivity.isFinishing()) {
							return;
						}
						Matcher mMatcher = pattern.matcher((String) result);
						if (mMatcher.find()) {

							mSource.sUrl = mMatcher.group();

							setVideoPath(mSource.sUrl, mHistoryPosition);
						}
					}

					@Override
					public void onFailed(String result) {
						Toast.makeText(mActivity,
								R.string.text_request_fail, 2000).show();
						mActivity.finish();
					}
				});

	}

	/**
	 * pn is stored before the request so that setVideoInfo can later pass it to the panel. After
	 * parseDetail, the album is read back from DataController's current video info.
	 */
	public void getVideoDetail(final Album mAlbum, final int tvid, final int od,
			final int pn) {
		if (mStat != null) {
			mStat.setAlbumId(mAlbum.albumid);
			mStat.setDetailTimeOnStartRequest();
		}

		this.pn = pn;

		new HttpRequestManager().request(URLContainer.getDetail(
				mAlbum.albumid, mAlbum.cid, pn, tvid),
				HttpRequestManager.METHOD_GET, null,
				new IHttpRequest.IHttpRequestCallBack() {

					@Override
					public void onSuccess(Object result) {
						if (mActivity == null || mActivity.isFinishing()) {
							return;
						}
						int code = ParseJson.parseDetail((String) result, pn);

						mStat.setDetailTimeOnFinishRequest(code);

						// A parse code other than SUCCESS goes through the same toast-and-finish
						// path as a network failure.
						if (code != HttpRequestManager.SUCCESS) {
							onFailed(code + "");
							return;
						}

						if (DataController.getInstance().getCurrentVideoInfo() != null) {
							if (DataController.getInstance().getCurrentVideoInfo().wType == 1) {
								// For wType 1, od is a 1-based episode number, so od 5 selects
								// index 4.
								mCurrentIndex = od - 1;
								DataController.getInstance()
										.setCurrentTVPosition(mCurrentIndex);
							}
							DataController.getInstance().getCurrentVideoInfo().cid = mAlbum.cid;
							mVideoInfo = DataController.getInstance()
									.getCurrentVideoInfo();
						}
						// If DataController holds no info, mVideoInfo keeps its earlier value; on
						// first load that is null, and setVideoInfo then ends the screen.
						setVideoInfo(mVideoInfo);
					}

					@Override
					public void onFailed(String result) {
						Toast.makeText(mActivity,
								R.string.text_request_fail, 2000).show();
						mActivity.finish();
					}
				});
	}

	/**
	 * Each init method builds its object only once, so repeated onCreate calls reuse the existing
	 * objects.
	 */
	private void initUIHandler() {
		if (mUIHandler == null) {
			mUIHandler = new UIHandler(this);
		}
	}

	private void initPanel() {
		if (mPlayerPanel == null) {
			mPlayerPanel = new PlayerPanel(mActivity, mUIHandler);
		}
	}

	private void initVideoView() {
		if (mVideoViewController == null) {
			mVideoViewController = new VideoViewController(mUIHandler, mActivity);
		}
	}

	private void initP2PImpl() {
		if (mP2pImpl == null) {
			mP2pImpl = new P2PImpl(mActivity, mUIHandler);
		}
	}

	public Parcelable getVideoInfo() {
		return mVideoInfo;
	}

	/**
	 * Seeks to the position saveRC captured in onPause before resuming.
	 */
	public void onResume() {
		if (mVideoViewController != null) {
			mVideoViewController.seekTo(mHistoryPosition);
			mVideoViewController.start();
		}
	}

	/**
	 * For MP4 playback the play timer starts here; for TS playback it starts when onBuffer reaches
	 * 100. This also schedules the first progress tick.
	 */
	public void onPrepare() {
		if (mVideoViewController != null && mPlayerPanel != null) {
			mStat.isStartPlay(true);

			if(mVideoViewController.getVideoPlayerType() ==
			LocalPlayerLib.VIDEO_DECODE_TYPE.TYPE_MP4){
			initStartPlayTime("onPrepare");
			}

			mPlayerPanel.onPrepare(0, mVideoViewController.getDuration());
			mUIHandler.sendEmptyMessageDelayed(MSG_VIDEO_PROGRESS, PROGRESS_UPDATE_TIME);
		}
	}

	/**
	 * Each tick schedules the next one; the chain stops only when saveRC or mediaDestory removes
	 * MSG_VIDEO_PROGRESS.
	 */
	public void onProgress() {
		if (mPlayerPanel != null) {
			mPlayerPanel.onProgressChanged(mVideoViewController
					.getCurrentPosition());
			mUIHandler.sendEmptyMessageDelayed(MSG_VIDEO_PROGRESS, PROGRESS_UPDATE_TIME);
		}
	}

	public void pauseOrStartVideo() {
		if (mVideoViewController != null) {
			if (mVideoViewController.isPlaying()) {
				// Pausing closes the current play stretch and resuming opens a new one, so paused
				// time is not counted.
				addRealPlayerTime("pauseOrStartVideo");
				mVideoViewController.pause();
				mPlayerPanel.changeBtnPauseStatus(true);
			} else {
				initStartPlayTime("pauseOrStartVideo");
				mVideoViewController.start();
				mPlayerPanel.changeBtnPauseStatus(false);
			}
		}
	}

	public void showOrHiddenPanel() {
		if (mPlayerPanel != null) {
			mPlayerPanel.showOrHiddenPanel();
		}
	}

	/**
	 * A progress refresh is posted after 100 so the panel shows the new position quickly.
	 * seekFromUser keeps the buffering this seek causes from being counted as a stall.
	 */
	public void onSeekTo(int msec) {
		if (mVideoViewController != null) {
			mVideoViewController.seekTo(msec);
			mUIHandler.sendEmptyMessageDelayed(MSG_VIDEO_PROGRESS, 100);
			seekFromUser = true;
		}
	}

	/**
	 * Buffering start closes the play stretch. Buffering end counts a stall only when no load or
	 * seek caused it, then reopens the stretch.
	 */
	public void onInfo(int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mPlayerPanel != null) {
				addRealPlayerTime("MEDIA_INFO_BUFFERING_START");
				mPlayerPanel.onBuffer(extra);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (mPlayerPanel != null) {
				if(!seekFromUser){
				mStat.updateAddBufferTimes();
				}
				initStartPlayTime("MEDIA_INFO_BUFFERING_END");
				seekFromUser = false;
				mPlayerPanel.onBuffer(100);
			}
			break;
		}
	}

	/**
	 * Only the TS player's buffer percentages are handled here; 100 means buffering finished, and
	 * any lower value closes the play stretch.
	 */
	public void onBuffer(int bufferProgress) {
		if (mPlayerPanel != null && mVideoViewController.getVideoPlayerType() ==
		LocalPlayerLib.VIDEO_DECODE_TYPE.TYPE_TS) {
			mPlayerPanel.onBuffer(bufferProgress);
			if (bufferProgress == 100) {
				initStartPlayTime("onBuffer");
				if(!seekFromUser){
				mStat.updateAddBufferTimes();
				}
				seekFromUser = false;
			} else {
				addRealPlayerTime("onBuffer");
			}
		}
	}
	
	/**
	 * The tag argument is not used.
	 */
	private void initStartPlayTime(String tag) {
		mStartPlayTime = System.currentTimeMillis();
	}

	/**
	 * Reports the elapsed time only for an open stretch that began before now, then sets it to 0,
	 * so a second call adds nothing until the stretch is reopened.
	 */
	private void addRealPlayerTime(String tag) {
		if (mStartPlayTime > 0 && mStartPlayTime < System.currentTimeMillis()) {
			if (mStat != null) {
				mStat.setRealPlayTime(System.currentTimeMillis() - mStartPlayTime);
				mStartPlayTime = 0;
			}
		}
	}

	/**
	 * The video is resized for landscape only when the activity's requested orientation is
	 * landscape.
	 */
	public void onSizeChange() {
		if (mVideoViewController != null) {
			mVideoViewController.onInitVideoSize(mActivity
					.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (mPlayerPanel != null) {
			mPlayerPanel.changeScreen();
		}
	}

	/**
	 * Local files are retried at the current position twice, then skipped. Online playback tries
	 * the next source, then refetches. Example: after the first fetch mRequestCount is 1; once all
	 * sources fail, a refetch makes it 2, and the next error opens the web link.
	 */
	public void onError() {
		if (mVideoInfo instanceof LocalVideoInfo) {
			if (mRequestCount < 2) {
				mRequestCount++;
				setVideoPath(((LocalVideoInfo) mVideoInfo).path,
						mVideoViewController.getCurrentPosition());
			} else {
				doNext();
			}
		} else {
			if (mRequestCount >= 2) {
				mStat.setSourceType(Stat.SOURCE_TYPE.TYPE_OUTSIDE);
				goWeb();
				return;
			}
			if (mURLIndex + 1 < mURLCount) {
				mURLIndex++;
				setVideoPath(
						((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].mSrc
								.get(mURLIndex).sUrl,
						mVideoViewController.getCurrentPosition());
			} else {
				doGetRes(
						((VideoInfo) mVideoInfo).id,
						((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].tvid,
						((VideoInfo) mVideoInfo).cid,
						((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].od, 0);
			}
		}
		// The retry toast appears on every path except goWeb, which returns early.
		Toast.makeText(mActivity, R.string.text_request_fail_retry, 2000)
				.show();
	}

	/**
	 * Opens the episode's h5link in an external viewer when there is one; the screen is closed
	 * either way.
	 */
	private void goWeb() {
		if (!StringUtils
				.isEmpty(((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].h5link)) {
			Intent mIntent = new Intent("android.intent.action.VIEW", Uri
					.parse(((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].h5link));
			mActivity.startActivity(mIntent);
		}
		mActivity.finish();
	}

	public void onComplete() {
		if (!isOnCompleted) {
			isOnCompleted = true;
			doNext();
		}
	}

	/**
	 * saveRC pauses the player and captures its position before the frame is saved, stats are
	 * closed and playback stops; end is passed through to stopPlayback.
	 */
	public void mediaDestory(boolean end) {
		if (mPlayerPanel != null) {
			mPlayerPanel.showLoading();
			mPlayerPanel.showOrHiddenPanel();
		}
		if (mUIHandler != null && mUIHandler.hasMessages(MSG_VIDEO_PROGRESS)) {
			mUIHandler.removeMessages(MSG_VIDEO_PROGRESS);
		}
		if (mVideoViewController != null) {
			saveRC();
			if (mVideoInfo instanceof LocalVideoInfo) {
				mVideoViewController.saveFrame(
						((LocalVideoInfo) mVideoInfo).path, mHistoryPosition,
						((LocalVideoInfo) mVideoInfo).pic);
			} else {
				// No sources are held yet while the detail or resource request is pending.
				if (P2PTools.isOpen() && mVideoInfo != null
						&& ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].mSrc != null) {
					P2PTools.stopPlayP2P(((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].mSrc
							.get(mURLIndex).sUrl);
				}
			}
            addRealPlayerTime("mediaDestory::" + end);
            // mHistoryPosition here holds the position saveRC just captured.
            mStat.setPlayDurationOnFinishPlay(mHistoryPosition);
			mStat.statOnDestroy();
			mVideoViewController.stopPlayback(end);
			mStat.uploadLocalCacheVV();
			LocalVideoImage.getInstance().destory();
		}
		// Cleared so the next video does not inherit this position, source or retry count.
		mHistoryPosition = 0;
		mURLIndex = 0;
		mURLCount = 0;
		mRequestCount = 0;
	}

	/**
	 * Tears down the current video first. Local playback asks DataController for the next file and
	 * ends the screen when none is left. Online playback ends the screen on the last episode;
	 * otherwise it advances from DataController's current position.
	 */
	public void doNext() {
		mediaDestory(false);
		if (mVideoInfo instanceof LocalVideoInfo) {
			LocalVideoInfo info = DataController.getInstance()
					.getNextLocalVideoInfo();
			if (info == null) {
				mActivity.finish();
				return;
			}
			mCurrentIndex = DataController.getInstance().getIndexOfAll();

			checkRC(info);
		} else {
			if (DataController.getInstance().getCurrentVideoInfo() == null
					|| DataController.getInstance().getCurrentVideoInfo().mTVList == null
					|| mCurrentIndex + 1 >= DataController.getInstance()
							.getCurrentVideoInfo().mTVList.length) {
				mActivity.finish();
				return;
			}
			mCurrentIndex = DataController.getInstance().getCurrentTVPosition() + 1;
			DataController.getInstance().setCurrentTVPosition(mCurrentIndex);
			setVideoDetail();
		}
	}

	/**
	 * Tears down the current video and plays the chosen index, going through checkRC for local
	 * files so that the saved position applies.
	 */
	public void doEpisode(int postion, Parcelable mInfo) {
		mediaDestory(false);
		mCurrentIndex = postion;
		if (mInfo instanceof LocalVideoInfo) {
			checkRC(mInfo);
		} else {
			DataController.getInstance().setCurrentTVPosition(postion);
			setVideoDetail();
		}
	}

	/**
	 * Forward and backward move by update times 1000, clamped between 0 and the duration: from
	 * 10000, forward 5 gives 15000. When to is 1 the move is applied, and reaching the duration
	 * completes the video.
	 */
	public void gestureDetectorUpdate(int action, int update, int to) {
		if (mVideoViewController == null) {
			return;
		}
		int targetPosition = mVideoViewController.getCurrentPosition();

		switch (action) {
		case MSG_GESTURE_FORWARD:
			targetPosition = targetPosition + update * 1000;
			if (targetPosition >= mVideoViewController.getDuration()) {
				targetPosition = mVideoViewController.getDuration();
			}
			mPlayerPanel.showOrHiddenGesturelayout(true, action, targetPosition);
			break;

		case MSG_GESTURE_BACKWARD:
			targetPosition = targetPosition - update * 1000;
			if (targetPosition < 0) {
				targetPosition = 0;
			}
			mPlayerPanel.showOrHiddenGesturelayout(true, action, targetPosition);
			break;

		case MSG_GESTURE_VOLUME_UP:
		case MSG_GESTURE_VOLUME_DOWN:
		case MSG_GESTURE_BRIGHTNESS_UP:
		case MSG_GESTURE_BRIGHTNESS_DOWN:
			mPlayerPanel.showOrHiddenGesturelayout(true, action, update);
			break;

		case MSG_HIDDEN_GESTURE_LAYOUT:
			mPlayerPanel.showOrHiddenGesturelayout(false, action, -1);
			return;
		}

		if (to == 1) {// 1代表就要跳转到那的位置
			onSeekTo(targetPosition);
			if (targetPosition == mVideoViewController.getDuration()) {
				onComplete();
			}
		}
	}

	/**
	 * Saves only online videos; the episode's name and tvid are filled in only when mCurrentIndex
	 * is inside mTVList.
	 */
	public void doFavor() {
		if (!isLocal && mVideoInfo != null) {
			Favor fObj = new Favor();
			fObj.albumid = ((VideoInfo) mVideoInfo).id;
			fObj.pic = ((VideoInfo) mVideoInfo).pic;
			fObj.desc = ((VideoInfo) mVideoInfo).desc;
			fObj.score = ((VideoInfo) mVideoInfo).score;
			fObj.cid = ((VideoInfo) mVideoInfo).cid;
			if (((VideoInfo) mVideoInfo).mTVList != null
					&& ((VideoInfo) mVideoInfo).mTVList.length > mCurrentIndex) {
				fObj.name = ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].title;
				fObj.tvid = ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].tvid;
			}
			new FavorDBOperator(mActivity).saveOrUpdate(fObj);
			DataController.getInstance().addFavor(fObj);
		}
	}

	/**
	 * Requires onCreate to have built mPlayerPanel.
	 */
	public boolean onTouch(MotionEvent event) {
		return mPlayerPanel.onTouch(event);
	}

	public void onPause() {
		if (mVideoViewController != null) {
			saveRC();
		}
	}

	/**
	 * Pauses the player and stops progress ticks before capturing duration and position. Online
	 * records are skipped for search results and for episodes that cannot be found.
	 */
	private void saveRC() {
		RC mRc = new RC();
		if (mVideoViewController != null) {
			mVideoViewController.pause();
			mUIHandler.removeMessages(MSG_VIDEO_PROGRESS);
			mRc.duration = mVideoViewController.getDuration();
			mRc.position = mVideoViewController.getCurrentPosition();
			mHistoryPosition = mVideoViewController.getCurrentPosition();
		}
		if (isLocal) {
			mRc.path = ((LocalVideoInfo) mVideoInfo).path;
			mRc.name = ((LocalVideoInfo) mVideoInfo).title;
			new RecoderDBOperator(mActivity).saveOrUpdate(mRc);
			DataController.getInstance().addLocalRC(mRc);
		} else {
			if (mVideoInfo != null && !isSearch) {
				mRc.albumid = ((VideoInfo) mVideoInfo).id;
				mRc.cid = ((VideoInfo) mVideoInfo).cid;
				if (((VideoInfo) mVideoInfo).mTVList != null
						&& ((VideoInfo) mVideoInfo).mTVList.length > mCurrentIndex
						&& ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex] != null) {
					mRc.name = ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].title;
					mRc.tvid = ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].tvid;
					mRc.od = ((VideoInfo) mVideoInfo).mTVList[mCurrentIndex].od;
					if (((VideoInfo) mVideoInfo).wType == 1) {
						// For wType 1 the page is od divided by pz, rounded up: od 25 with pz 20
						// gives page 2, and od 40 gives 2 as well.
						mRc.pn = mRc.od % ((VideoInfo) mVideoInfo).pz == 0 ? mRc.od
								/ ((VideoInfo) mVideoInfo).pz
								: mRc.od / ((VideoInfo) mVideoInfo).pz + 1;
					} else {
						mRc.pn = mCurrentIndex / ((VideoInfo) mVideoInfo).pz == 0 ? mCurrentIndex
								/ ((VideoInfo) mVideoInfo).pz
								: mCurrentIndex / ((VideoInfo) mVideoInfo).pz + 1;
					}
					new RecoderDBOperator(mActivity).saveOrUpdate(mRc);
					// The row read back carries the id SQLite gave it, which the records screen deletes by.
					DataController.getInstance().addRC(new RecoderDBOperator(mActivity).getRCByTvid(mRc.tvid, mRc.albumid));
				}
			}
		}
	}

	/**
	 * mediaDestory runs before mVideoViewController is nulled because it needs the controller to
	 * save and stop playback.
	 */
	public void onDestory() {
		if (mP2pImpl != null) {
			mP2pImpl.onDestory();
			DataController.getInstance().destoryVideoInfo();
		}
		if (mVideoViewController != null) {
			mediaDestory(true);
			mVideoViewController = null;
		}
		if (mPlayerPanel != null) {
			mPlayerPanel.onDestory();
			mPlayerPanel = null;
		}
		if (mUIHandler != null) {
			mUIHandler = null;
		}
	}

}
