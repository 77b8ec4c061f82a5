/*
 * Keeps process-wide state in static fields: an LruCache of bitmaps keyed by string, a reference
 * set in onCreate, and public flags that any class can read or write. onCreate must run before
 * getBitmap, putBitmap or clearBitmapCache, because onCreate creates the cache. On API 24 and up,
 * onCreate also switches off StrictMode's file URI exposure check through reflection.
 * getColorPalette returns a fixed list of colour ints.
 */
package com.fenrolia.cakeanniversary;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.util.LruCache;

import java.util.ArrayList;

public class AnniCakeApplication extends Application {
    private static LruCache<String, Bitmap> bitmapCache;
    private static AnniCakeApplication instance;
    public static boolean initialized = false;
    public static boolean permissionGranted = false;
    public static boolean adDismissed = false;
    public static boolean useImageLibrary = false;
    public static boolean frameSaved = false;

    /**
     * Returns null until onCreate has run, since onCreate is where the field is set.
     */
    public static AnniCakeApplication getInstance() {
        return instance;
    }

    public void onLayoutSize(int width, int height) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = new AnniCakeApplication();
        if (Build.VERSION.SDK_INT >= 24) {
            // Allows file:// URIs to be handed to other apps
            try {
                // Called through reflection because the method is not in the public SDK; if the
                // lookup or the call fails, the exception is only logged and startup continues.
                StrictMode.class.getMethod("disableDeathOnFileUriExposure", new Class[0]).invoke(null, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One eighth of the heap limit in KB: a 268435456-byte limit gives 262144 / 8 = 32768.
        // With LruCache's default sizeOf, each bitmap counts as 1 toward this limit.
        int size = ((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8;
        try {
            // LruCache rejects a size of 0 or less with IllegalArgumentException; the exception is
            // caught and logged here, and bitmapCache is left unset.
            bitmapCache = new LruCache<>(size);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns null on a miss; a hit marks the entry as most recently used.
     */
    public Bitmap getBitmap(String key) {
        return bitmapCache.get(key);
    }

    /**
     * LruCache throws NullPointerException for a null key or bitmap; adding past the limit evicts
     * the least recently used entries.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        bitmapCache.put(key, bitmap);
    }

    public void clearBitmapCache() {
        bitmapCache.evictAll();
    }

    /**
     * Builds a new list of 23 colours on each call, parsed from #RRGGBB strings in a fixed order,
     * so callers may change their copy.
     */
    public ArrayList<Integer> getColorPalette() {
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Integer.valueOf(Color.parseColor("#FFFFFF")));
        colors.add(Integer.valueOf(Color.parseColor("#5D5D5D")));
        colors.add(Integer.valueOf(Color.parseColor("#000000")));
        colors.add(Integer.valueOf(Color.parseColor("#007CF9")));
        colors.add(Integer.valueOf(Color.parseColor("#00C04E")));
        colors.add(Integer.valueOf(Color.parseColor("#ffC939")));
        colors.add(Integer.valueOf(Color.parseColor("#ff7527")));
        colors.add(Integer.valueOf(Color.parseColor("#EC1A25")));
        colors.add(Integer.valueOf(Color.parseColor("#FF127A")));
        colors.add(Integer.valueOf(Color.parseColor("#C800F6")));
        colors.add(Integer.valueOf(Color.parseColor("#DDACFA")));
        colors.add(Integer.valueOf(Color.parseColor("#FF8BC1")));
        colors.add(Integer.valueOf(Color.parseColor("#FF9499")));
        colors.add(Integer.valueOf(Color.parseColor("#FFC08F")));
        colors.add(Integer.valueOf(Color.parseColor("#FFDE6F")));
        colors.add(Integer.valueOf(Color.parseColor("#5AFFC1")));
        colors.add(Integer.valueOf(Color.parseColor("#8EC9FC")));
        colors.add(Integer.valueOf(Color.parseColor("#00458A")));
        colors.add(Integer.valueOf(Color.parseColor("#006333")));
        colors.add(Integer.valueOf(Color.parseColor("#614D12")));
        colors.add(Integer.valueOf(Color.parseColor("#823A0F")));
        colors.add(Integer.valueOf(Color.parseColor("#690509")));
        colors.add(Integer.valueOf(Color.parseColor("#6D0230")));
        return colors;
    }
}
