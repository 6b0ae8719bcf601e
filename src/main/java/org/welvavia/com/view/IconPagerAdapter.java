package org.welvavia.com.view;

/**
 * Each page index maps to one icon resource id.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    /**
     * @return Number of pages the adapter will produce.
     */
    int getCount();
}
