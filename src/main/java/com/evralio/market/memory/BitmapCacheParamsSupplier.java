/*
 * Fresco reads its bitmap memory cache limits from get, and only the total byte size depends on
 * the device.
 */
package com.evralio.market.memory;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Supplies cache parameters sized from this device's memory class. Each call to get builds a new
 * instance.
 */
public class BitmapCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private final ActivityManager activityManager;

    @Override
    public MemoryCacheParams get() {
        return getBitmapCacheParams();
    }

    public BitmapCacheParamsSupplier(ActivityManager activityManager) {

        this.activityManager = activityManager;
    }

    public MemoryCacheParams getBitmapCacheParams() {

        // In Fresco's argument order: total bytes, at most 256 cached entries, and no limit on
        // eviction queue bytes, eviction queue entries or single entry size.
        return new MemoryCacheParams(
                computeMemoryCacheSize(),
                256,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE);
    }

    private int computeMemoryCacheSize() {
        // Memory class is in megabytes; multiplying by 1048576 gives bytes.
        int maxMemory = Math.min(activityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);

        // 8 MB below a 32 MB class; 10 MB from 32 up to 64; at 64 or more, a quarter on Honeycomb
        // or later, else 8 MB. Example: class 128 gives 134217728 / 4 = 32 MB.
        int finalMaxMemory = 8388608;
        if (maxMemory >= 33554432) {
            if (maxMemory < 67108864) {
                finalMaxMemory = 10485760;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                finalMaxMemory = maxMemory / 4;
            }
        }
        return finalMaxMemory;
    }
}
