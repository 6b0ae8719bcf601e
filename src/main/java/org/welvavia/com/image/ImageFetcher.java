/*
 * Loads a picture into an ImageView. loadImage records which address the view should show and
 * serves a memory-cache hit at once. On a miss it shows a placeholder and starts a
 * BitmapWorkerTask on the thread pool. The task waits while work is paused, downloads an http
 * address into its disk cache file if missing (other addresses are read as local paths), and
 * decodes the file. Back on the main thread, the bitmap enters the memory cache and is shown only
 * if the view still wants that address.
 */
package org.welvavia.com.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import org.welvavia.com.utils.StringUtils;

/**
 * 加载图片：先查内存缓存，没有就在后台线程读磁盘缓存（http 地址，缺了先下载）或本地文件，
 * 解码后回到主线程显示。
 */
public class ImageFetcher {
    private static final String TAG = "ImageFetcher";
    private static final String HTTP_CACHE_DIR = "http";

    private ImageCache mImageCache;
    private final Object mPauseWorkLock = new Object();
    /**
     * Guarded by mPauseWorkLock; worker tasks block in a wait loop while this is true.
     */
    private boolean mPauseWork;
    /**
     * The address each view should show now; a late result for an older address is dropped.
     * Read and written on the main thread only.
     */
    private final Map<ImageView, String> mImageViews = new WeakHashMap<ImageView, String>();

    public ImageFetcher(Context context) {
        mImageCache = new ImageCache(context, HTTP_CACHE_DIR);
    }

    public void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, 0);
    }

    /**
     * Shows defaultResId (nothing when 0) until the picture is loaded.
     */
    public void loadImage(String url, ImageView imageView, int defaultResId) {
        // The address is recorded before the cache check, so a task still running for an earlier
        // address of this view sees the change and does not draw over it.
        mImageViews.put(imageView, url);
        // A null or empty address skips the cache and the task, leaving only the placeholder or a
        // blank view.
        Bitmap bitmap = StringUtils.isEmpty(url) ? null : mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        } else {
            imageView.setImageDrawable(null);
        }
        if (!StringUtils.isEmpty(url)) {
            // A new task starts for each miss; no check is made for a task already loading the
            // same address.
            new BitmapWorkerTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * While true, loading waits (a grid is scrolling).
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            // Only unpausing wakes waiters. Pausing needs no notify, because tasks check the flag
            // before they start their work.
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void closeCache() {
        // Unpausing first releases any task blocked in the wait, so it can run to its end instead
        // of holding a pool thread.
        setPauseWork(false);
        mImageCache.clearCache();
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mUrl;
        private final ImageView mImageView;

        BitmapWorkerTask(String url, ImageView imageView) {
            mUrl = url;
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                // The loop rechecks the flag after each wake-up, so an interrupt or a spurious
                // wake while still paused goes back to waiting.
                while (mPauseWork) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            File file;
            // Any address starting with "http", https included, goes through the disk cache;
            // everything else is read as a file path.
            if (mUrl.startsWith("http")) {
                file = mImageCache.getDiskCacheFile(mUrl);
                if (!file.exists()) {
                    download(mUrl, file);
                }
            } else {
                // 本地文件（扫描得到的缩略图）
                file = new File(mUrl);
            }
            // A failed download or a missing or undecodable file gives null, which onPostExecute
            // ignores, leaving the placeholder.
            return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            // The bitmap is cached even when the view has moved on, so a later request for this
            // address hits memory.
            mImageCache.addBitmapToCache(mUrl, bitmap);
            if (mUrl.equals(mImageViews.get(mImageView))) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Saves the body of a GET into file, through a temporary file so that a broken download
     * leaves nothing behind.
     */
    private static void download(String url, File file) {
        // The temp file sits next to its target in the cache directory, named like "<md5>.tmp".
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            // The cache file appears only after the whole body has been copied, so the exists
            // check in doInBackground sees either a complete picture or none.
            tmp.renameTo(file);
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + url, e);
            // On an I/O error, including an HTTP error status that makes getInputStream throw, the
            // temp file is removed and no cache file exists. The next load therefore downloads
            // again.
            tmp.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
