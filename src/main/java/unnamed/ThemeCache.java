/*
 * Holds scaled preview bitmaps in a static map keyed by screen index, shared by all instances in
 * the process. Each access synchronizes on the class, and clear drops every entry.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

// The preview bitmaps, already scaled, by screen
public class ThemeCache {

    private static final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    public static synchronized Bitmap get(int screen) {
        return bitmaps.get(screen);
    }

    public static synchronized void put(int screen, Bitmap bitmap) {
        bitmaps.put(screen, bitmap);
    }

    public static synchronized void clear() {
        bitmaps.clear();
    }
}
