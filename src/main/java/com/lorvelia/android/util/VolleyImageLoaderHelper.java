/*
 * Builds the app's single Volley ImageLoader over an LruCache keyed by request URL, so a bitmap
 * fetched once is served from memory until it is evicted. get returns null before init, and a
 * second init replaces the loader together with its cache.
 */
package com.lorvelia.android.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * One image loader for the whole app, with an in-memory cache of an eighth of the heap.
 */
public class VolleyImageLoaderHelper {
    private static ImageLoader sImageLoader;

    public static void init(RequestQueue queue) {
        // The budget is in bytes, because sizeOf below returns each bitmap's byte count. For
        // example, a 256 MB heap gives a 32 MB cache.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        sImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static ImageLoader get() {
        return sImageLoader;
    }
}
