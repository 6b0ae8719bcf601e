/*
 * Shows every loaded episode of a variety show in one grid and loads further pages as the user
 * scrolls. The episode array has a slot for every episode, and slots not yet loaded are null. When
 * the cell just past the visible range is null, the server has more (hasNext == 1) and no request
 * is pending, pn is advanced and doGetPageData fetches that page. setVideoInfo then replaces the
 * array and rebinds all of it, or moves pn back if the page added nothing. isLoading is the flag
 * that keeps these requests one at a time.
 */
package org.welvavia.com.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import org.welvavia.com.R;
import org.welvavia.com.adapter.EpisodeAdapter;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.http.IHttpRequest;
import org.welvavia.com.http.ParseJson;
import org.welvavia.com.http.URLContainer;
import org.welvavia.com.listener.EpisodeChangeListener;
import org.welvavia.com.model.Tv;
import org.welvavia.com.player.DataController;

/**
 * 综艺
 */
public class EpisodeVarietyFragment extends BaseFragment {
	public GridView mGridView;
	private EpisodeAdapter mEpisodeAdapter;
	private Tv[] mTvList;
	private int pn;
	private int cid;
	private long aid;
	private int pz;
	private int endIndex;
	/**
	 * True from doGetPageData until the response has been handled, on success or on failure.
	 */
	private boolean isLoading;
	EpisodeChangeListener mEpisodeChangeListener;

	public EpisodeVarietyFragment() {
		setResouceLayoutId(R.layout.video_fragment);
	}

	public EpisodeVarietyFragment(EpisodeChangeListener mEpisodeChangeListener) {
		this.mEpisodeChangeListener = mEpisodeChangeListener;
		setResouceLayoutId(R.layout.video_fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Bundle arguments = getArguments();
			if (getArguments().containsKey("tvlist")) {
				mTvList = (Tv[]) arguments.getParcelableArray("tvlist");
			}
			if (arguments.containsKey("pn"))
				pn = arguments.getInt("pn");

			if (arguments.containsKey("cid"))
				cid = arguments.getInt("cid");

			if (arguments.containsKey("aid"))
				aid = arguments.getLong("aid");

			if (arguments.containsKey("pz"))
				pz = arguments.getInt("pz");
		}
	}

	@Override
	public void initLayout(View mView) {
		super.initLayout(mView);
		mGridView = (GridView) mView.findViewById(R.id.gridview);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike EpisodeFragment, the grid position is the episode index itself. The
				// shared current position is set before the listener is told. A fragment that the
				// system recreated without its listener ignores taps.
				if (mEpisodeChangeListener != null && DataController.getInstance().getCurrentTVPosition() != position) {
					DataController.getInstance().setCurrentTVPosition(position);
					mEpisodeChangeListener.onItemSelected(position,
							mEpisodeAdapter.getItem(position));
					mEpisodeAdapter.notifyDataSetChanged();
				}
			}
		});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Checks the slot just after the visible range. With 10 as the first visible and
				// 15 visible, slot 25 is checked, and the length check keeps that index inside the
				// array.
				if ((firstVisibleItem + visibleItemCount) < mTvList.length) {
					if (mTvList[firstVisibleItem + visibleItemCount] == null) {
						if (DataController.getInstance().getCurrentVideoInfo().hasNext == 1) {
							if (!isLoading) {
								// pn is advanced before the request so that the URL and
								// parseDetail use the new page. A failure or an empty result moves
								// it back.
								pn = pn + 1;
								doGetPageData();
							}
						}
					}
				}

			}
		});
	}

	@Override
	public void refreshFragment() {
		if (mEpisodeAdapter == null) {
			mEpisodeAdapter = new EpisodeAdapter();
			// The adapter is created and attached once. Later calls rebind the full range 0 to
			// array length.
			mGridView.setAdapter(mEpisodeAdapter);
		}
		showOrHiddenLoading(false);
		// The whole array is bound, from slot 0 to its length, not one page.
		endIndex = mTvList.length;
		mEpisodeAdapter.setData(0, endIndex);
		mEpisodeAdapter.notifyDataSetChanged();
		if (mGridView.getAdapter() == null) {
			mGridView.setAdapter(mEpisodeAdapter);
		}
	}

	private void setVideoInfo() {
		// mGridView is null once the fragment is destroyed.
		if (DataController.getInstance().getCurrentVideoInfo() == null || mGridView == null)
			return;
		// An unchanged length means the page brought no new episodes. With pn 2 and pz 20, that is
		// a length of 20.
		if (DataController.getInstance().getCurrentVideoInfo().mTVList.length == (pn - 1)
				* pz) {
			// pn goes back, so the next scroll asks for this page again.
			Toast.makeText(getActivity(), R.string.text_request_fail, Toast.LENGTH_SHORT).show();
			pn = pn - 1;
		} else {
			mTvList = DataController.getInstance().getCurrentVideoInfo().mTVList;
			refreshFragment();
		}
		// Cleared here and on a failed request, so the next page can be requested once this
		// response has been handled.
		isLoading = false;
	}

	private void doGetPageData() {
		isLoading = true;
		new HttpRequestManager().request(URLContainer.getDetail(aid, cid, pn),
				HttpRequestManager.METHOD_GET, null, new IHttpRequest.IHttpRequestCallBack() {

					@Override
					public void onSuccess(Object response) {
						ParseJson.parseDetail((String) response, pn);
						setVideoInfo();
					}

					@Override
					public void onFailed(String message) {
						// The page number is undone and the flag cleared, so the next scroll can
						// retry the same page.
						pn = pn - 1;
						isLoading = false;
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// References are dropped so that a late response sees mGridView as null in setVideoInfo
		// and stops.
		if (mEpisodeAdapter != null) {
			mEpisodeAdapter = null;
		}
		if (mGridView != null) {
			mGridView = null;
		}
	}
}
