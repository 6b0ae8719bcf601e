/*
 * Shows the albums of one category in a three-column grid and pages more in from the server as the
 * user scrolls. All album data lives in the shared DataController: doGetList requests a page,
 * ParseJson.parseTopList stores it there, and refreshFragment reads it back and binds it to the
 * adapter. refreshFragment runs on every resume and after every successful request. It fetches
 * when the category has no cached entry, or when the entry has no page yet. The loading status
 * from BaseFragment stops the scroll listener from starting a second request while one is pending.
 * Tapping a cell opens PlayerActivity with that album.
 */
package org.welvavia.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import org.welvavia.com.PlayerActivity;
import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.adapter.AlbumAdapter;
import org.welvavia.com.dbase.AlbumDBOperator;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.http.IHttpRequest;
import org.welvavia.com.http.ParseJson;
import org.welvavia.com.http.URLContainer;
import org.welvavia.com.image.ImageFetcher;
import org.welvavia.com.image.Utils;
import org.welvavia.com.model.Album;
import org.welvavia.com.player.DataController;
import org.welvavia.com.utils.NetWorkTypeUtils;

public class AlbumFragment extends BaseFragment {
	private GridView mGridView;
	private AlbumAdapter mAlbumAdapter;
	/**
	 * Category id. 0 is replaced in refreshFragment by the first category's id, and -1 only shows
	 * the request-failed message.
	 */
	private int mCid;
	private ImageFetcher mImageFetcher;

	public AlbumFragment() {
		// Used when the system recreates the fragment, so mImageFetcher stays null until onCreate
		// supplies one.
		setResouceLayoutId(R.layout.video_fragment);
	}

	/**
	 * The scroll listener and the adapter both use mImageFetcher. A fragment that the system
	 * recreates without it makes its own in onCreate.
	 */
	public AlbumFragment(ImageFetcher mImageFetcher) {
		setResouceLayoutId(R.layout.video_fragment);
		this.mImageFetcher = mImageFetcher;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mImageFetcher == null) {
			mImageFetcher = Utils.getImageFetcher(getActivity());
		}
	}

	@Override
	public void initLayout(View mView) {
		super.initLayout(mView);
		mGridView = (GridView) mView.findViewById(R.id.gridview);
		mGridView.setNumColumns(3);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), PlayerActivity.class);
				// The album is looked up by the same position in the list DataController holds for
				// mCid. The class loader is set so that the Album extra can be unparcelled.
				intent.putExtra("videoinfo", DataController.getInstance()
						.getAlbumInfoByIndex(mCid, position));
				intent.setExtrasClassLoader(Album.class.getClassLoader());
				startActivity(intent);
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses during touch scrolls and flings and resumes when the grid
				// is idle, so decoding does not compete with scrolling.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible cell is the last loaded album. With 30 albums, the
				// first visible at 21 and 9 visible, 21 + 9 = 30, so the next page is due.
				if (DataController.getInstance().getListAlbumByCid(mCid) != null
						&& DataController.getInstance().getListAlbumByCid(mCid).aList != null
						&& firstVisibleItem + visibleItemCount == DataController
								.getInstance().getListAlbumByCid(mCid).aList
								.size()) {
					// onScroll fires repeatedly, so the STATUS_LOADING check stops it from
					// starting a second request while one is pending. hasNext == 1 means the
					// server has more pages.
					if (getStatus() != LOADING_STATUS.STATUS_LOADING
							&& DataController.getInstance()
									.getListAlbumByCid(mCid).hasNext == 1) {
						doGetList();
					}
				}
			}
		});
	}

	public void setCurrentCategory(int cid) {
		mCid = cid;
		refreshFragment();
	}

	/**
	 * When the category is cached, its entry is removed so that refreshFragment finds no entry and
	 * fetches page 1 again. Otherwise it shows loading and fetches directly. It does nothing while
	 * the category map is null.
	 */
	public void reLoad() {
		if (DataController.getInstance().getCategoryAlbumMap() != null) {
			if (DataController.getInstance().getCategoryAlbumMap()
					.containsKey(mCid)
					&& DataController.getInstance().getListAlbumByCid(mCid) != null) {
				DataController.getInstance().getCategoryAlbumMap()
						.remove(Integer.valueOf(mCid));
				refreshFragment();
			} else {
				showOrHiddenLoading(true);
				changeLoadingText(R.string.text_loading);
				mGridView.setVisibility(View.GONE);
				doGetList();
			}
		}
	}

	private void doGetList() {
		// checkNetWork returns null once the fragment is detached, and that is handled like having
		// no network.
		if (checkNetWork() != null && checkNetWork() != NetWorkTypeUtils.NetworkStatus.OFF) {
			setStatus(LOADING_STATUS.STATUS_LOADING);
			// Page number: 1 when nothing is cached for the category, otherwise the stored pn + 1.
			// A stored pn of 2 requests page 3.
			new HttpRequestManager().request(
					URLContainer.getTopList(
							mCid,
							DataController.getInstance().getListAlbumByCid(mCid) == null ? 1
									: DataController.getInstance()
											.getListAlbumByCid(mCid).pn + 1),
					HttpRequestManager.METHOD_GET, null,
					new IHttpRequest.IHttpRequestCallBack() {

						@Override
						public void onSuccess(Object response) {
							// The status is cleared before refreshFragment runs, so the scroll
							// listener may request the next page again.
							setStatus(LOADING_STATUS.STATUS_LOADING_FINISH);
							ParseJson.parseTopList((String) response);
							refreshFragment();

							if (DataController.getInstance()
									.getCategoryAlbumMap().containsKey(mCid)) {
								// Only a first page is written to the database through
								// AlbumDBOperator. Later pages stay in memory only.
								if (DataController.getInstance()
										.getCategoryAlbumMap().get(Integer.valueOf(mCid)).pn == 1)
									new AlbumDBOperator(WelvaViaApplication.getContext())
											.saveOrUpadate(DataController
													.getInstance()
													.getCategoryAlbumMap()
													.get(mCid).aList);
							}

						}

						@Override
						public void onFailed(String message) {
							// The failure message appears only when nothing has been loaded for
							// the category (no list, or pn 0). A failed later page leaves the grid
							// as it is, and the FAIL status lets the next scroll to the end try
							// again.
							if (DataController.getInstance()
									.getListAlbumByCid(mCid) == null
									|| DataController.getInstance()
											.getListAlbumByCid(mCid).pn + 1 == 1) {
								showNoResult(R.string.text_request_failed_refresh);
							}
							setStatus(LOADING_STATUS.STATUS_LOADING_FAIL);

						}
					});
		} else {
			// With no network the status is set to FINISH rather than left at LOADING, so a later
			// scroll can still trigger a request.
			setStatus(LOADING_STATUS.STATUS_LOADING_FINISH);
			showNoResult(R.string.text_network_none);
		}
	}

	@Override
	public void refreshFragment() {
		// The adapter is created and attached once. Later calls only replace its data.
		if (mAlbumAdapter == null) {
			mAlbumAdapter = new AlbumAdapter(mImageFetcher);
			mGridView.setAdapter(mAlbumAdapter);
		}
		if (mCid == -1) {
			showNoResult(R.string.text_request_failed_refresh);
		} else {
			// While the category list is empty, the category cannot be resolved yet, so only the
			// loading view is shown.
			if (DataController.getInstance().getCategoryList() == null
					|| DataController.getInstance().getCategoryList().size() == 0) {
				showOrHiddenLoading(true);
				changeLoadingText(R.string.text_loading);
				mGridView.setVisibility(View.GONE);
			} else {
				if (mCid == 0) {
					mCid = DataController.getInstance().getCategoryList()
							.get(0).cid;
				}
				if (DataController.getInstance().getCategoryAlbumMap() != null
						&& DataController.getInstance().getCategoryAlbumMap()
								.containsKey(mCid)) {

					// An entry whose pn is 0 has not loaded a page yet. A request starts while the
					// list it already holds is shown.
					if (DataController.getInstance().getCategoryAlbumMap()
							.get(Integer.valueOf(mCid)).pn == 0) {
						doGetList();
					}

					showOrHiddenLoading(false);
					mGridView.setVisibility(View.VISIBLE);
					mAlbumAdapter.setData(DataController.getInstance()
							.getCategoryAlbumMap().get(mCid).aList);
					mAlbumAdapter.notifyDataSetChanged();

				} else {
					// With no cached entry, the grid is hidden behind the loading view until
					// doGetList's success calls back here.
					showOrHiddenLoading(true);
					changeLoadingText(R.string.text_loading);
					mGridView.setVisibility(View.GONE);
					doGetList();
				}

			}
		}
	}
}
