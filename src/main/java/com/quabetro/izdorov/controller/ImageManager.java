/*
 * A lazily created singleton holds an LRU cache of bitmaps whose size is bounded in kilobytes.
 * loadBitmap serves a view from the cache when it can and otherwise starts a BitmapWorkerTask for
 * the file. deleteFile drops the cache entry before it removes the file.
 */
package com.quabetro.izdorov.controller;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.quabetro.izdorov.sync.BitmapWorkerTask;

import java.io.File;

/**
 * Loads image files into views through BitmapWorkerTask and keeps decoded bitmaps in a memory
 * cache keyed by file path. The cache is used from worker threads; LruCache is thread-safe.
 */
public class ImageManager {

    private static ImageManager instance;

    private LruCache<String, Bitmap> memoryCache;

    private ImageManager() {
        // An eighth of the memory the VM may use, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as the limit. A 100 by 100 ARGB_8888 bitmap has 400-byte
                // rows and counts as 40000 / 1024 = 39 KB; anything under 1 KB counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * Synchronized so two threads cannot both build an instance and end up with two caches.
     */
    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * A cached bitmap is set at once; otherwise the file is decoded in the background and put in
     * the cache when saveInCache is true.
     */
    public void loadBitmap(String path, ImageView view, int reqWidth, int reqHeight, boolean saveInCache) {
        Bitmap bitmap = memoryCache.get(path);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            new BitmapWorkerTask(view, path, reqWidth, reqHeight, saveInCache).execute();
        }
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    public boolean isContainsInMemCache(String path) {
        // The lookup also marks the entry as recently used, as loadBitmap's lookup does.
        return memoryCache.get(path) != null;
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    /**
     * Deletes the file and drops its cached bitmap.
     */
    public boolean deleteFile(String absolutePath) {
        // The entry leaves the cache first, so it is gone even when delete fails and returns
        // false.
        memoryCache.remove(absolutePath);
        return new File(absolutePath).delete();
    }

}
