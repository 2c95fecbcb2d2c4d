package net.lanvevio.fmw.cache;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyInitializer {
	
    private static RequestQueue requestQueue = null;
    private static ImageLoader imageLoader = null;

    /**
     * The queue initialize made at the app's start; the screens' image loaders share it.
     */
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static void initialize(Context context)
    {
        // Each call replaces both static fields with a new queue and a new cache.
        requestQueue = Volley.newRequestQueue(context);
        // getMemoryClass is in megabytes, so 1024 * memClass / 8 gives kilobytes; e.g. 64 MB gives
        // 8192 KB.
        final int memClass = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/8 of the available memory (in kilobytes) for this memory cache.
        final int cacheSize = 1024 * memClass / 8;

        //image loader object.
        BitmapLruCache bitmapCache = new BitmapLruCache(cacheSize);
        imageLoader = new ImageLoader(requestQueue, bitmapCache);


    }

}
