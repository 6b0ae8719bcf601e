/*
 * Shows the current video's episode list in a drop-down popup, built lazily on the first
 * showOrHidden and toggled by later calls. The grid reads and writes the shared DataController
 * video info. A click records the chosen episode index there and tells the LocalPopupListener.
 * Scrolling to an unloaded slot fetches the next page over HTTP and refreshes the grid when the
 * response arrives. The isLoading flag stops a new page request from starting while one is still
 * pending.
 */
package org.welvavia.com.player.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.adapter.EpisodeAdapter;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.http.IHttpRequest;
import org.welvavia.com.http.ParseJson;
import org.welvavia.com.http.URLContainer;
import org.welvavia.com.listener.LocalPopupListener;
import org.welvavia.com.player.DataController;

public class EpisodePopupWindow {
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private GridView mGridView;
	private EpisodeAdapter mEpisodeAdapter;
	private View mRootView;
	private boolean isLoading;
	private int pn;
	private LocalPopupListener mPopupListener;

	public EpisodePopupWindow(Activity act, LocalPopupListener listener) {
		mActivity = act;
		mPopupListener = listener;
	}

	private void init() {
		mRootView = View.inflate(mActivity, R.layout.episode_popup, null);
		mGridView = (GridView) mRootView.findViewById(R.id.gridview);
		// A wType of 2 gives a single-column list; any other value gives four columns.
		mGridView.setNumColumns(DataController.getInstance()
				.getCurrentVideoInfo().wType == 2 ? 1 : 4);
		mEpisodeAdapter = new EpisodeAdapter();
		mGridView.setAdapter(mEpisodeAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mPopupListener != null) {
					// For wType 2 the grid position itself is the index; otherwise the item's od
					// minus one is used, so od 5 selects index 4.
					if (DataController.getInstance().getCurrentVideoInfo().wType == 2) {
						mPopupListener.onItemSelected(position, DataController
								.getInstance().getCurrentVideoInfo());
						DataController.getInstance().setCurrentTVPosition(position);
					} else {
						DataController.getInstance().setCurrentTVPosition(
								mEpisodeAdapter.getItem(position).od - 1);
						mPopupListener.onItemSelected(
								mEpisodeAdapter.getItem(position).od - 1,
								DataController.getInstance()
										.getCurrentVideoInfo());
					}
					if (mEpisodeAdapter != null) {
						mEpisodeAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 判断是否滚到一页底部
				if ((firstVisibleItem + visibleItemCount < DataController.getInstance()
						.getCurrentVideoInfo().mTVList.length)
						&& (DataController.getInstance()
								.getCurrentVideoInfo().mTVList[firstVisibleItem + visibleItemCount] == null)
						&& (DataController.getInstance()
								.getCurrentVideoInfo().hasNext == 1)
						&& (!isLoading)) {
					// Example: with pz 20, firstVisibleItem 10 and 10 items visible, slot 20 is
					// null, so pn = 20 / 20 + 1 = 2.
					pn = (firstVisibleItem + visibleItemCount)
							/ DataController.getInstance().getCurrentVideoInfo().pz
							+ 1;
					doGetPageData();
				}
			}

		});
		// The width is half the screen height minus 50, for example 1920 / 2 - 50 = 910; the true
		// flag makes the popup focusable.
		mPopupWindow = new PopupWindow(mRootView,
				WelvaViaApplication.mProfile.screen_height / 2 - 50,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setOutsideTouchable(true);
		// With a background set, touches outside the popup dismiss it, and the dismissal is
		// reported to mPopupListener.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOnDismissListener(mPopupListener);
	}

	private void doGetPageData() {
		IHttpRequest.IHttpRequestCallBack callBack = new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onFailed(String paramString) {
				isLoading = false;
			}

			@Override
			public void onSuccess(Object obj) {
				String result = (String) obj;
				// pn is read when the response arrives, so the page passed here is the one most
				// recently requested.
				ParseJson.parseDetail(result, pn);
				isLoading = false;
				mEpisodeAdapter.notifyDataSetChanged();
			}
		};
		// Set before sending, so scroll events during the request start no second one; both
		// callbacks clear it again.
		isLoading = true;
		new HttpRequestManager().request(URLContainer.getDetail(DataController
				.getInstance().getCurrentVideoInfo().id, DataController
				.getInstance().getCurrentVideoInfo().cid, pn),
				HttpRequestManager.METHOD_GET, null, callBack);
	}

	public void showOrHidden(View view) {
		if (mPopupWindow == null) {
			init();
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			if (mEpisodeAdapter != null) {
				// Each showing resets the adapter to cover indices 0 up to mTVList.length.
				mEpisodeAdapter.setData(0, DataController.getInstance()
						.getCurrentVideoInfo().mTVList.length);
				mEpisodeAdapter.notifyDataSetChanged();
			}
			mPopupWindow.showAsDropDown(view, 0, -20);
		}
	}
}
