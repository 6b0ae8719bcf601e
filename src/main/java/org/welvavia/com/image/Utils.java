/*
 * Creates an ImageFetcher for the given activity; each call returns a new fetcher with its own
 * memory cache.
 */
package org.welvavia.com.image;

import android.support.v4.app.FragmentActivity;

public class Utils {

    /**
     * 每个界面一个图片加载器，界面销毁时调用 closeCache。
     */
    public static ImageFetcher getImageFetcher(FragmentActivity activity) {
        return new ImageFetcher(activity);
    }
}
