/*
 * Application subclass that keeps itself in a static instance, installs MultiDex and initializes
 * Mobile Ads at startup. It lazily creates one Volley request queue and one image loader backed by
 * MemoryBitmapCache, and both use that same queue.
 */
package com.valremex.photo.frames;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;

import helper.MemoryBitmapCache;

public class MyCustomApplication extends Application {
    private static MyCustomApplication instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public void onCreate() {
        super.onCreate();

        // Assigned in onCreate, so getInstance returns null before the application has been
        // created.
        instance = this;

        MobileAds.initialize(this, getString(R.string.admob_app_key));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files are available before onCreate
        // runs.
        MultiDex.install(this);
    }

    public static synchronized MyCustomApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use and reused afterwards; the check is not synchronized.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new MemoryBitmapCache());
        }

        return this.imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag becomes "MyApplication", so every request carries a tag that can be
        // used to cancel it.
        req.setTag(TextUtils.isEmpty(tag) ? "MyApplication" : tag);
        getRequestQueue().add(req);
    }
}
