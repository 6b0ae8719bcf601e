/*
 * Pages through search results for one key in a three-column grid. refreshFragment starts the
 * first request when there are no results and the status is NONE. Scrolling to the last item asks
 * for the next page, and each answer is appended as pn advances. setData resets the page, the
 * status and the results for a new key. A tapped item opens either the in-app player or the
 * browser.
 */
package org.welvavia.com.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.R;
import org.welvavia.com.adapter.SearchResultAdapter;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.http.IHttpRequest;
import org.welvavia.com.http.ParseJson;
import org.welvavia.com.http.URLContainer;
import org.welvavia.com.image.ImageFetcher;
import org.welvavia.com.image.Utils;
import org.welvavia.com.model.VideoInfo;
import org.welvavia.com.utils.StringUtils;

public class SearchResultFragment extends BaseFragment {

	private SearchResultAdapter mSearchResultAdapter;
	private GridView mGridView;
	List<VideoInfo> mSearchResults;
    String key;
    /**
     * The next page to request. It starts at 1, advances only on a successful answer and is reset
     * by setData.
     */
    private int pn = 1;

    private ImageFetcher mImageFetcher;

	public SearchResultFragment() {
		setResouceLayoutId(R.layout.video_fragment);
	}

    public SearchResultFragment(ImageFetcher fetcher) {
        setResouceLayoutId(R.layout.video_fragment);
        mImageFetcher = fetcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        if (mBundle != null && mBundle.containsKey("key")){
            // The key comes from the "key" argument and is converted by StringUtils.toStr, with ""
            // as the fallback.
            key = StringUtils.toStr(mBundle.get("key"), "");
        }
        // Covers the no-argument constructor, which leaves the fetcher unset.
        if (mImageFetcher == null) {
            mImageFetcher = Utils.getImageFetcher(getActivity());
        }
    }

    /**
     * Resets the page to 1 and the status to NONE so that refreshFragment's empty branch starts a
     * new search. If there is no adapter yet, the later first refreshFragment does this instead.
     */
    public void setData(String key) {
        this.key = key;
        pn=1;
        setStatus(LOADING_STATUS.STATUS_NONE);
        if (mSearchResults != null) {
            mSearchResults.clear();
        }
        if (mSearchResultAdapter != null) {
            mSearchResultAdapter.notifyDataSetChanged();
            refreshFragment();
        }
    }

	@Override
	public void initLayout(View mView) {
		super.initLayout(mView);
		mGridView = (GridView) mView.findViewById(R.id.gridview);
		mGridView.setNumColumns(3);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items with reqType 0 and this exact src go to the player activity by action. All
				// others open the h5link of the first mTVList entry in a viewer for ACTION_VIEW.
				if(mSearchResults.get(position).reqType==0&&"爱奇艺".equals(mSearchResults.get(position).src)){
					Intent mIntent=new Intent("android.intent.action.video.player");
					mIntent.putExtra("videoinfo", (mSearchResults.get(position)));
					mIntent.setExtrasClassLoader(VideoInfo.class.getClassLoader());
					startActivity(mIntent);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSearchResults.get(position).mTVList[0].h5link));
					startActivity(intent);
				}
			}
		});
		
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
               // Image loading pauses while the grid is flung or dragged and resumes when it is
               // idle.
               if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                   mImageFetcher.setPauseWork(true);
               }else {
                   mImageFetcher.setPauseWork(false);
               }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last result is visible. Example: with 30 results, 24 as the first
				// visible item plus 6 visible items equals 30, so page pn is requested. Checking
				// the status prevents a second request while one is loading, and after a failure,
				// scrolling tries again.
				if (mSearchResults != null && mSearchResults.size() > 0 && 
						(firstVisibleItem + visibleItemCount == mSearchResults.size())) {
					if(getStatus()!=LOADING_STATUS.STATUS_LOADING){
						doSearch();
					}
				} 
			}
		});
	}

    private void doSearch() {
        setStatus(LOADING_STATUS.STATUS_LOADING);
        // An answer for an older key or page, left pending by setData, is dropped.
        final String searchKey = key;
        final int searchPn = pn;
        new HttpRequestManager().request(URLContainer.getSearch(StringUtils.encoding(key), pn), HttpRequestManager.METHOD_GET, null, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onFailed(String error) {
                if (searchPn != pn || !searchKey.equals(key)) {
                    return;
                }
                setStatus(LOADING_STATUS.STATUS_LOADING_FAIL);
                // Only a failure on the first page shows the no-result view. Later pages keep the
                // results already shown.
                if (pn == 1) {
                    showNoResult(R.string.text_no_search_result);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                if (searchPn != pn || !searchKey.equals(key)) {
                    return;
                }
                setStatus(LOADING_STATUS.STATUS_LOADING_FINISH);
                // A list that is null or empty, for example after setData cleared it, is replaced
                // with a new one.
                if (mSearchResults == null || mSearchResults.size() == 0) {
                    mSearchResults = new ArrayList<VideoInfo>();
                }
                // Example: after the answer for page 1, pn becomes 2, so the next scroll to the
                // end asks for page 2.
                pn++;
                mSearchResults.addAll(ParseJson.parseSearch((String) obj));
                refreshFragment();
            }
        });

    }

	@Override
	public void refreshFragment() {
		if (mSearchResultAdapter == null) {
			mSearchResultAdapter = new SearchResultAdapter(mImageFetcher);
			mGridView.setAdapter(mSearchResultAdapter);
		}
		if (mSearchResults == null || mSearchResults.size() == 0) {
            if(!StringUtils.isEmpty(key)){
                showOrHiddenLoading(true);
                changeLoadingText(R.string.text_loading);
                // NONE starts a request. FAIL or FINISH with no results shows the no-result view.
                // LOADING keeps the loading view.
                if(getStatus() == LOADING_STATUS.STATUS_NONE){
                    doSearch();
                }else if(getStatus() == LOADING_STATUS.STATUS_LOADING_FAIL || getStatus() == LOADING_STATUS.STATUS_LOADING_FINISH){
                    showNoResult(R.string.text_no_search_result);
                }
            }
		} else {
			showOrHiddenLoading(false);
			mGridView.setVisibility(View.VISIBLE);
			mSearchResultAdapter.setData(mSearchResults);
			mSearchResultAdapter.notifyDataSetChanged();
			if(mGridView.getAdapter() == null){
				mGridView.setAdapter(mSearchResultAdapter);
			}
		}
	}

}
