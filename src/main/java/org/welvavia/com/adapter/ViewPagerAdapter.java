/*
 * Pages a caller-supplied list of fragments in a ViewPager, showing no pages until a list is set.
 * Because getItemPosition returns POSITION_NONE, calling setList and then notifyDataSetChanged
 * rebuilds every page.
 */
package org.welvavia.com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragmentlist;
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    /**
     * The caller's list object itself is kept, so later changes to it appear once the adapter is
     * notified.
     */
    public void setList(List<Fragment> fragmentlist){
        this.fragmentlist=fragmentlist;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentlist==null ? null:fragmentlist.get(position);
    }

    @Override
    public int getCount() {
        return fragmentlist==null ? 0:fragmentlist.size();
    }
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
