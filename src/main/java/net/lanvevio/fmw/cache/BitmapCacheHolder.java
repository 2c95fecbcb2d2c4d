/*
 * Holds one shared BitmapLruCache, sized by its default constructor.
 */
package net.lanvevio.fmw.cache;

/**
 * 
 * Bitmap をキャッシュするholder
 * 
 */
public class BitmapCacheHolder {
	public static BitmapLruCache instance = new BitmapLruCache();
}
