/*
 * Hosts a two-page pager with a local-video page at index 0 and an album page at index 1; both
 * pages share one image fetcher, which onCreate makes and onDestroy closes. refreshFragment builds
 * the adapter and page list once. It then attaches that kept adapter to whatever pager view
 * initLayout has built, and restores the remembered page index. setCurrentFileDir and
 * setCurrentCategory pass data into the pages and need that list to exist already. startFresh
 * reloads the current page unless that page is already loading, and each page change is stored in
 * mCurrentViewPaperItem and passed on to an optional listener.
 */
package org.welvavia.com.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.R;
import org.welvavia.com.adapter.ViewPagerAdapter;
import org.welvavia.com.image.ImageFetcher;
import org.welvavia.com.image.Utils;
import org.welvavia.com.model.LocalDir;

public class ViewPagerFragment extends BaseFragment {

	private ViewPager mViewPage;
	private ViewPagerAdapter mViewpagerAdapter;
	private List<Fragment> mFragmentList;
	private LocalDir mCurrentFileDir;

	private AlbumFragment mAlbumFragment;
	private LocalVideoFragment mLocalVideoFragment;

	/**
	 * Index of the selected page. Swipes update it, and so does setCurrentFragment when no pager
	 * exists yet; refreshFragment applies it to the pager.
	 */
	public int mCurrentViewPaperItem;
	private MyPageChangeListener myPageChangeListener;

	ImageFetcher mImageFetcher;

	public ViewPagerFragment() {
		setResouceLayoutId(R.layout.viewpage);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageFetcher = Utils.getImageFetcher(getActivity());
	}

	public void setCurrentFileDir(LocalDir mCLocalDir) {
		mCurrentFileDir = mCLocalDir;
		updateLocalData();

	}

	public void startFresh() {
		// Index 0 is the local-video page and any other index is the album page, matching the
		// order in which refreshFragment adds them.
		if (mCurrentViewPaperItem == 0) {
			localFragmentRefresh();
		} else {
			albumFragmentRefresh();
		}
	}

	private void localFragmentRefresh() {
		if (mLocalVideoFragment != null) {
			// A page that already reports loading is left alone, so a repeated refresh does not
			// restart it; otherwise this host is marked loading before the page rescans.
			if (mLocalVideoFragment.getStatus() != LOADING_STATUS.STATUS_LOADING) {
				setStatus(LOADING_STATUS.STATUS_LOADING);
				mLocalVideoFragment.scan();
			}
		}
	}

	private void albumFragmentRefresh() {
		if (mAlbumFragment != null) {
			if (mAlbumFragment.getStatus() != LOADING_STATUS.STATUS_LOADING) {
				setStatus(LOADING_STATUS.STATUS_LOADING);
				mAlbumFragment.reLoad();
			}
		}
	}

	public void setCurrentCategory(int cid) {
		updateCategoryData(cid);
	}

	@Override
	public void initLayout(View mView) {
		mViewPage = (ViewPager) mView.findViewById(R.id.viewpage);
		// A limit of three on each side covers both pages, so swiping never destroys either page's
		// view.
		mViewPage.setOffscreenPageLimit(3);
		mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentViewPaperItem = position;
				if (myPageChangeListener != null) {
					myPageChangeListener.onPageSelected(position);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void refreshFragment() {
		// The adapter and both pages are created only once; later calls only reattach the adapter
		// and reposition the pager.
		if (mViewpagerAdapter == null) {
			mViewpagerAdapter = new ViewPagerAdapter(
					getChildFragmentManager());
			mFragmentList = new ArrayList<Fragment>();
			if (mLocalVideoFragment == null) {
				mLocalVideoFragment = new LocalVideoFragment(mImageFetcher);
			}
			mFragmentList.add(mLocalVideoFragment);
			if (mAlbumFragment == null) {
				mAlbumFragment = new AlbumFragment(mImageFetcher);
			}
			mFragmentList.add(mAlbumFragment);
			
			mViewpagerAdapter.setList(mFragmentList);
		}
		// A pager rebuilt with the view takes the kept adapter.
		if (mViewPage.getAdapter() == null) {
			mViewPage.setAdapter(mViewpagerAdapter);
		}
		mViewPage.setCurrentItem(mCurrentViewPaperItem);
		
	}

	/**
	 * Precondition: refreshFragment must already have built mFragmentList, since this reads it
	 * without a null check.
	 */
	private void updateLocalData() {
		((LocalVideoFragment) mFragmentList.get(0))
				.setCurrentData(mCurrentFileDir);
	}

	private void updateCategoryData(int cid) {
		((AlbumFragment)mFragmentList.get(1)).setCurrentCategory(cid);
	}

	public void setCurrentFragment(int position) {
		// Before initLayout has run there is no pager, so the index is only stored, and
		// refreshFragment applies it later.
		if (mViewPage == null) {
			mCurrentViewPaperItem = position;
		} else {
			if (position != mViewPage.getCurrentItem()) {
				mViewPage.setCurrentItem(position);
			}
		}

	}

	public boolean isFirst() {
		return mViewPage.getCurrentItem() == 0;
	}

	/**
	 * With two pages the last index is 1.
	 */
	public boolean isEnd() {
		return mViewPage.getCurrentItem() == mFragmentList.size() - 1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	public interface MyPageChangeListener {
		void onPageSelected(int position);
	}

	public void setMyPageChangeListener(MyPageChangeListener mMyPagerChange) {
		myPageChangeListener = mMyPagerChange;
	}

}
