/*
 * Splits the episodes of one VideoInfo into pages for a ViewPager, one fragment per page. setData
 * works out the page size, the page count and a title per page, then builds all fragments at once,
 * each with a bundle holding the album id, category id, page number, page size and the whole
 * episode array. Titles sit in pageNoList and fragments in mFragmentList; getCount follows the
 * titles and getItem the fragments. The listener must be set before setData, because it is handed
 * to each fragment's constructor while the fragments are built.
 */
package org.welvavia.com.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.fragment.EpisodeFragment;
import org.welvavia.com.fragment.EpisodeVarietyFragment;
import org.welvavia.com.listener.EpisodeChangeListener;
import org.welvavia.com.model.VideoInfo;

public class EpisodeViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mFragmentList;
    private VideoInfo vi;
    private int totalPg;
    private int pz;
    /**
     * Page size used when the video reports a pz of zero or less.
     */
    private static final int SIZE = 20;
    private List<String> pageNoList;
    private EpisodeChangeListener mEpisodeChangeListener;

    public EpisodeViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(VideoInfo vi) {
        this.vi = vi;

        initTotalPage();

    }

    public void setEpisodeChangeListener(EpisodeChangeListener l) {
        mEpisodeChangeListener = l;
    }

    private void initTotalPage() {
        if (vi.pz <= 0) {
            pz = SIZE;
        } else {
            pz = vi.pz;
        }
        pageNoList = new ArrayList<String>();
        mFragmentList = new ArrayList<Fragment>();
        // wType 2 is shown as a single variety page
        if (vi.wType == 2) {
            totalPg = 1;
            // The single page title is a fixed prefix followed by the upSets count.
            pageNoList.add("更新到" + vi.upSets);
            initVarietyFragment();
            return;
        }

        // Ceiling division: upSets 45 with pz 20 gives 3 pages. If either count is zero or less,
        // there are no pages.
        totalPg = 0;
        // The page count is taken from the smaller of tvSets and upSets.
        if (vi.tvSets > 0 && vi.upSets > 0) {
            if (vi.tvSets >= vi.upSets) {
                if (vi.upSets > vi.pz) {
                    totalPg = (vi.upSets % pz) > 0 ? (vi.upSets / pz + 1) : vi.upSets / pz;
                } else {
                    totalPg = 1;
                }
            } else {
                if (vi.tvSets > pz) {
                    totalPg = (vi.tvSets % pz) > 0 ? (vi.tvSets / pz + 1) : vi.tvSets / pz;
                } else {
                    totalPg = 1;
                }
            }
        }

        for (int i = 0; i < totalPg; i++) {
            // Each page covers pz episodes, and the last page stops at upSets: with pz 20 and
            // upSets 45 the titles run 1-20, 21-40 and 41-45, each followed by the same suffix.
            if (vi.upSets > (i + 1) * pz - 1) {
                pageNoList.add(new StringBuilder().append(pz * i + 1).append("-").append((i + 1) * pz).append("集").toString());
            } else {
                pageNoList.add(new StringBuilder().append(pz * i + 1).append("-").append(vi.upSets).append("集").toString());
            }
        }

        // One fragment is built per title, so the two lists keep the same length.
        initFragment();
    }


    private void initVarietyFragment() {
        EpisodeVarietyFragment episodeFragment = new EpisodeVarietyFragment(mEpisodeChangeListener);
        Bundle mBundle = new Bundle();
        mBundle.putLong("aid", vi.id);
        mBundle.putInt("cid", vi.cid);
        mBundle.putInt("pn", 1);
        mBundle.putInt("pz", pz);
        mBundle.putParcelableArray("tvlist", vi.mTVList);
        episodeFragment.setArguments(mBundle);
        mFragmentList.add(episodeFragment);
    }

    private void initFragment() {
        if (pageNoList == null || pageNoList.size() <= 0) {
            return;
        }
        for (int i = 0; i < pageNoList.size(); i++) {
            EpisodeFragment episodeFragment = new EpisodeFragment(mEpisodeChangeListener);
            Bundle mBundle = new Bundle();
            mBundle.putLong("aid", vi.id);
            mBundle.putInt("cid", vi.cid);
            // Page numbers given to the fragments start at 1.
            mBundle.putInt("pn", i + 1);
            mBundle.putInt("pz", pz);
            mBundle.putParcelableArray("tvlist", vi.mTVList);
            episodeFragment.setArguments(mBundle);
            mFragmentList.add(episodeFragment);
        }
    }

    public void onAttachedToWindow(int position) {
        // Positions beyond the built fragments are ignored.
        if (position < mFragmentList.size()) {
            ((EpisodeFragment) mFragmentList.get(position)).refreshFragment();
        }
    }

    public void onDestory() {
        mFragmentList.clear();
    }

    @Override
    public Parcelable saveState() {
        // No state is saved and restoreState does nothing, so this adapter keeps no fragment state
        // when the pager is recreated.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList == null ? null : mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return pageNoList == null ? 0 : pageNoList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Negative positions are clamped to 0 and larger ones wrap around: with 3 titles, position
        // 4 gives the second title.
        int j = position;
        if (j < 0) {
            j = 0;
        }
        return pageNoList.get(j % pageNoList.size());
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // pages are rebuilt after a new setData.
        return POSITION_NONE;
    }

}
