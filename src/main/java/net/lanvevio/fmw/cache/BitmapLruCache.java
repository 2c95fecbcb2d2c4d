package net.lanvevio.fmw.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 
 * Bitmap をLruCache に保存
 * 
 * @see ImageLoader
 * 
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements
		ImageLoader.ImageCache {

	/**
	 * Capacity is in kilobytes, the same unit as the entry size returned by sizeOf below.
	 */
	public BitmapLruCache() {
		this(defaultCacheSize());
	}

	public BitmapLruCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
	}

	// Returns a cache size equal to maxMemory / 8.
	public static int defaultCacheSize() {
		// Divide before the int cast so large heaps still fit; e.g. 256 MiB gives 262144 KB and a
		// 32768 KB budget.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		return maxMemory / 8;
	}

	@Override
	public Bitmap getBitmap(String key) {
		return get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		put(key, bitmap);
	}

	// Entry size in kilobytes
	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Integer division truncates, so a bitmap under 1024 bytes counts as 0 KB.
		return value.getRowBytes() * value.getHeight() / 1024;
	}
}
