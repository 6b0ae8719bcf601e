/*
 * Two-level picture cache. The memory level is an LruCache of decoded bitmaps keyed by address,
 * filled through addBitmapToCache. The disk level is a directory in which each address's file is
 * named by the MD5 of that address. getDiskCacheFile only returns the path, and callers write the
 * file themselves.
 */
package org.welvavia.com.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;

import org.welvavia.com.utils.StringUtils;

/**
 * 图片缓存：内存里一个 LruCache，磁盘上一个目录，文件名是地址的 MD5。
 */
public class ImageCache {
    private LruCache<String, Bitmap> mMemoryCache;
    private File mDiskCacheDir;

    public ImageCache(Context context, String uniqueName) {
        mDiskCacheDir = getDiskCacheDir(context, uniqueName);
        if (!mDiskCacheDir.exists()) {
            mDiskCacheDir.mkdirs();
        }
        // 最多占用八分之一的可用内存，以 KB 计
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in KB to match the KB limit, so a bitmap under 1 KB counts as
                // 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    /**
     * The file that holds (or will hold) the picture of this address.
     */
    public File getDiskCacheFile(String key) {
        return new File(mDiskCacheDir, hashKeyForDisk(key));
    }

    public void clearCache() {
        // Empties the memory level only; the files on disk stay.
        mMemoryCache.evictAll();
    }

    /**
     * 外部存储已挂载时放在外部缓存目录下，否则放在内部缓存目录下。
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        // getExternalCacheDir can still return null while storage is mounted, so the fallback
        // below checks the result itself, not the mount state.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    public static String hashKeyForDisk(String key) {
        return StringUtils.md5(key);
    }
}
