/*
 * Shows one page of episodes in a five-column grid. The arguments carry the shared episode array,
 * the 1-based page number pn, the page size pz and the ids used to request the page. The page
 * covers array slots startIndex to endIndex. When its first slot is empty, the first
 * refreshFragment only shows loading and a later one requests the page. setVideoInfo then takes
 * the updated array from DataController and calls refreshFragment again to bind it. Taps go to the
 * EpisodeChangeListener.
 */
package org.welvavia.com.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import org.welvavia.com.R;
import org.welvavia.com.adapter.EpisodeAdapter;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.http.IHttpRequest;
import org.welvavia.com.http.ParseJson;
import org.welvavia.com.http.URLContainer;
import org.welvavia.com.listener.EpisodeChangeListener;
import org.welvavia.com.model.Tv;
import org.welvavia.com.player.DataController;

public class EpisodeFragment extends BaseFragment {
	public GridView mGridView;
	private EpisodeAdapter mEpisodeAdapter;
	private Tv[] mTvList;
	private int pn;
	private int cid;
	private long aid;
	private int pz;
	private int startIndex;
	private int endIndex;
	/**
	 * Set by the first refreshFragment that finds the page missing, so that later calls request it
	 * instead of only showing loading.
	 */
	private boolean isShow;
	EpisodeChangeListener mEpisodeChangeListener;

	public EpisodeFragment() {
		setResouceLayoutId(R.layout.video_fragment);
	}

	public EpisodeFragment(EpisodeChangeListener mEpisodeChangeListener) {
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
			
			// First array slot of this page. With pn 3 and pz 20, startIndex is 40 and the page
			// covers slots 40 to 59.
			startIndex=(pn-1)*pz;
		}
	}

	@Override
	public void initLayout(View mView) {
		super.initLayout(mView);
		mGridView = (GridView) mView.findViewById(R.id.gridview);
		mGridView.setNumColumns(5);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// od is a 1-based episode number, so od - 1 is the index in the full list. Tapping
				// the episode already playing does nothing, and so does a tap on a fragment that the
				// system recreated without its listener.
				if (mEpisodeChangeListener != null && DataController.getInstance().getCurrentTVPosition() != (mEpisodeAdapter
						.getItem(position).od - 1)) {
					mEpisodeChangeListener.onItemSelected(
							mEpisodeAdapter.getItem(position).od - 1,
							mEpisodeAdapter.getItem(position));
					mEpisodeAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void refreshFragment() {
		if (mEpisodeAdapter == null) {
			mEpisodeAdapter = new EpisodeAdapter();
		}

		// An array shorter than startIndex, or an empty slot there, means this page has not been
		// loaded yet.
		if ((startIndex >= mTvList.length || mTvList[startIndex] == null) && !isShow) {
			showOrHiddenLoading(true);
			changeLoadingText(R.string.text_loading);
			isShow = true;
		} else if (isShow
				&& (startIndex >= mTvList.length || mTvList[startIndex] == null)) {
			doGetPageData();
		} else {
			showOrHiddenLoading(false);
			// The end is clipped to the array length. With pn 3, pz 20 and 52 episodes, endIndex
			// is 52 rather than 60.
			endIndex=mTvList.length >= (pn * pz) ? pn * pz : mTvList.length;
			mEpisodeAdapter.setData(startIndex,endIndex);
			if (mGridView.getAdapter() == null) {
				mGridView.setAdapter(mEpisodeAdapter);
			}
		}
	}

	private void setVideoInfo() {
		// mGridView is null once the fragment is destroyed.
		if (DataController.getInstance().getCurrentVideoInfo() == null || mGridView == null)
			return;
		// If the array length still equals (pn - 1) * pz, the parse added nothing for this page,
		// so the failure text is shown instead of rebinding. With pn 3 and pz 20, that is a length
		// of 40.
		if (DataController.getInstance().getCurrentVideoInfo().mTVList == null
				|| DataController.getInstance().getCurrentVideoInfo().mTVList.length == (pn - 1)
						* pz) {
			changeLoadingText(R.string.text_request_fail);
			return;
		}
		mTvList = DataController.getInstance().getCurrentVideoInfo().mTVList;
		refreshFragment();
	}

	private void doGetPageData() {
		// parseDetail stores the parsed page into DataController's current video info, which
		// setVideoInfo reads.
		new HttpRequestManager().request(URLContainer.getDetail(aid, cid, pn),
				HttpRequestManager.METHOD_GET, null, new IHttpRequest.IHttpRequestCallBack() {

					@Override
					public void onSuccess(Object response) {
						ParseJson.parseDetail((String) response, pn);
						setVideoInfo();
					}

					@Override
					public void onFailed(String message) {
						// The failure text replaces the loading text, and nothing here retries the
						// request.
						changeLoadingText(R.string.text_request_fail);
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
