/*
 * Holds bitmaps in memory keyed by integer id, with no eviction; instances come only from
 * createCache, because the constructor is private.
 */
package pl.jaldevo.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

    private BitmapCache() {
    }

    public static BitmapCache createCache() {
        return new BitmapCache();
    }

    private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    /**
     * A repeated id replaces the earlier bitmap.
     */
    public void addBitmap(Integer id, Bitmap bitmap) {
        bitmaps.put(id, bitmap);
    }

    public Bitmap getBitmap(Integer id) {
        return bitmaps.get(id);
    }
}
