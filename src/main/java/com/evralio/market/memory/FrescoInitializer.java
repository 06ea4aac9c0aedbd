/*
 * Sets up Fresco's image pipeline for the app: bitmaps decode as RGB_565, the bitmap memory cache
 * takes its limits from BitmapCacheParamsSupplier, and devices before API 15 downsample. Fresco
 * registers its trimmable caches through a registry that records them in a static list. When DEBUG
 * is set, init also creates a main-thread handler and a self-rescheduling task that logs heap
 * usage. scheduleHeapLog starts that loop and must be called after init.
 */
package com.evralio.market.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FrescoInitializer {
    private static String TAG = "Pipeline";
    /**
     * Recreated by each init call, so trimmables recorded before a second init are no longer held
     * here.
     */
    private static List<MemoryTrimmable> memoryTrimmables;
    /**
     * Off, so init creates no heap logging handler or task and scheduleHeapLog does nothing.
     */
    private static boolean DEBUG = false;
    private static Handler handler;
    private static Runnable heapLogTask;

    public static void init(Context context){
        memoryTrimmables = new ArrayList<>();
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setBitmapMemoryCacheParamsSupplier(createBitmapCacheParamsSupplier(context))
                // Encoded bytes stay in Java buffers: the native memory chunks need Fresco's native
                // library, which the host can't load, and no image would arrive.
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        // Before API 15, images are downsampled while decoding to use less memory.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            builder.setDownsampleEnabled(true);
        }
        builder.setMemoryTrimmableRegistry(createMemoryTrimmableRegistry());
        Fresco.initialize(context, builder.build());

        if(DEBUG){
            handler = new Handler(Looper.getMainLooper());
            // Each run logs once and posts itself again, so a single scheduleHeapLog call starts a
            // log every second.
            heapLogTask = new Runnable() {
                @Override
                public void run() {
                    logHeapUsage();
                    scheduleHeapLog();
                }
            };
        }
    }

    public static Supplier<MemoryCacheParams> createBitmapCacheParamsSupplier(Context context){
        return new BitmapCacheParamsSupplier(
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
    }

    private static MemoryTrimmableRegistry createMemoryTrimmableRegistry(){
        return new MemoryTrimmableRegistry() {
            @Override
            public void registerMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
                Log.i(TAG, "fresco registerMemoryTrimmable:" + memoryTrimmable);
                memoryTrimmables.add(memoryTrimmable);
            }

            @Override
            public void unregisterMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
                memoryTrimmables.remove(memoryTrimmable);
            }
        };
    }

    private static void logHeapUsage() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is what the runtime has allocated minus the free part of it.
        long heapUsed = runtime.totalMemory() - runtime.freeMemory();
        StringBuilder sb = new StringBuilder(1024);
        sb.append("Heap:");
        sb.append("JVM使用的大小: ");
        appendMegabytes(sb, heapUsed);
        sb.append(" ,native: ");
        appendMegabytes(sb, Debug.getNativeHeapSize());
        Log.i(TAG, sb.toString());
    }

    private static void appendMegabytes(StringBuilder sb, long bytes) {
        // Dividing bytes by 1048576 gives megabytes to one decimal. For example, 5242880 prints
        // 5.0 MB, using the default locale's decimal separator.
        sb.append(String.format(Locale.getDefault(), "%.1f MB", bytes / 1048576.0f));
    }

    public static void scheduleHeapLog() {
        if (DEBUG) {
            // Requires init to have run with DEBUG on, since handler and heapLogTask are only set
            // there.
            handler.postDelayed(heapLogTask, 1000);
        }
    }
}
