package com.soltatro;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;

/**
 * The application: opens the local database and holds the shared Volley queue, the image loader
 * with its bitmap cache, and the analytics tracker.
 */
public class MySingleton extends Application {

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private LruCache<String, Bitmap> mCache;
    private Tracker mTracker;
    private boolean isPopup;

    @Override
    public void onCreate() {
        super.onCreate();
        DbManager.initializeInstance(new DBHelper(this));
    }

    public static MySingleton getInstance(Context context) {
        return (MySingleton) context.getApplicationContext();
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mCache = new LruCache<String, Bitmap>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /** Drops every cached size of the image at url, so the next load fetches it again. */
    public synchronized void clearBitmap(String url) {
        if (mCache != null) {
            for (String key : mCache.snapshot().keySet()) {
                if (key.endsWith(url)) {
                    mCache.remove(key);
                }
            }
        }
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }

    public void setPopup(boolean popup) {
        isPopup = popup;
    }
}
