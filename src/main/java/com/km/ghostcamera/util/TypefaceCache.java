package com.km.ghostcamera.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Caches asset typefaces by path using soft references, so the memory can be reclaimed.
 */
public class TypefaceCache {
	static private Typeface lastTypeface;
	static private SoftReference<Typeface> cachedTypeface;
	private static HashMap<String, SoftReference<Typeface>> typefaceCache = new HashMap<String, SoftReference<Typeface>>();

	/** Apply a typeface from the asset folder to a {@link TextView}. */
	public static void applyTypeface(Context mContext, TextView v, String assetPath) {
		// Locks on the map so the check and the put happen as one step across threads.
		synchronized (typefaceCache) {
			if (!typefaceCache.containsKey(assetPath) || typefaceCache.get(assetPath).get() == null) {
				lastTypeface = Typeface.createFromAsset(mContext.getAssets(), assetPath);
				if (lastTypeface != null) {
					typefaceCache.put(assetPath, new SoftReference<Typeface>(lastTypeface));
					v.setTypeface(lastTypeface);
				}
			} else {
				cachedTypeface = typefaceCache.get(assetPath);
				// A reclaimed soft reference takes the load branch above, so this gives the font.
				v.setTypeface(cachedTypeface.get());
			}
		}
	}
}
