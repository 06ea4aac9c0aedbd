/*
 * Keeps the hot-search result as JSON in a file under the app cache directory and stores its write
 * time as a long preference. loadCache reads and decodes the file when subscribed, then emits the
 * result or a CacheNotFoundException. saveCache encodes and writes in the background only when no
 * file exists yet, and records the time at once. isExpired compares that time with one hour and
 * starts a background delete once it has passed. Writes and deletes run on the shared cached
 * thread pool, so exists may not reflect them right away.
 */
package com.evralio.market.search.cache;

import android.content.Context;

import com.evralio.market.config.AppConstants;
import com.evralio.market.search.exception.CacheNotFoundException;
import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.storage.ApiConfig;
import com.evralio.market.threading.ThreadExecutors;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class HotWordsCache implements SearchCache {

    /**
     * Name of the preference file that holds the update timestamp, built from the app's package
     * name.
     */
    private static final String PREFS_NAME = AppConstants.packageName + ".CACHES";

    private Context context;

    private File cacheDir;

    private SearchCacheJsonCodec jsonCodec;

    private ApiConfig storage;

    public HotWordsCache(Context context, SearchCacheJsonCodec jsonCodec, ApiConfig storage) {
        this.context = context;
        this.cacheDir = context.getCacheDir();
        this.jsonCodec = jsonCodec;
        this.storage = storage;
    }

    @Override public Observable<HotSearchResult> loadCache() {

        // Nothing is read until subscription; the read runs on the subscribing thread and emits at
        // most one value.
        return Observable.create(new Observable.OnSubscribe<HotSearchResult>() {
            @Override public void call(Subscriber<? super HotSearchResult> subscriber) {
                File file = getCacheFile();
                String json = storage.readString(file);
                HotSearchResult hotSearchesCache = jsonCodec.fromJson(json);
                // Gson returns null for null or empty input, so a missing or empty file reaches
                // callers as CacheNotFoundException.
                if (hotSearchesCache != null) {
                    subscriber.onNext(hotSearchesCache);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new CacheNotFoundException());
                }
            }
        });
    }

    @Override public void saveCache(HotSearchResult hotSearchResult) {
        if (hotSearchResult != null) {
            File file = getCacheFile();
            // An existing file is not overwritten; a new value is stored only after the old file
            // has been removed, for example by isExpired.
            if (!exists()) {
                String json = jsonCodec.toJson(hotSearchResult);
                runAsync(new WriteCacheTask(storage, file, json));
                // The timestamp is written at once, before the background write has finished.
                updateLastUpdateTime();
            }
        }
    }

    @Override public boolean exists() {
        File cacheFile = getCacheFile();
        return storage.exists(cacheFile);
    }

    /** Returns whether the cache is older than one hour; an expired cache is cleared. */
    @Override public boolean isExpired() {
        // Example: last update at 1,000,000 ms and now 4,700,000 ms gives 3,700,000, which exceeds
        // 3,600,000 (one hour), so the cache counts as expired.
        boolean expired = System.currentTimeMillis() - getLastUpdateTime() > 60 * 60 * 1000;
        if (expired) {
            deleteCache();
        }
        return expired;
    }

    private File getCacheFile() {
        return new File(cacheDir.getPath() + File.separator + "hot_recommend_search");
    }

    private void updateLastUpdateTime() {
        long currentTimeMillis = System.currentTimeMillis();
        storage.putLong(context, PREFS_NAME, "last_cache_update", currentTimeMillis);
    }

    private long getLastUpdateTime() {
        return storage.getLong(context, PREFS_NAME, "last_cache_update");
    }

    private void runAsync(Runnable runnable) {
        ThreadExecutors.cachedThreadPool.execute(runnable);
    }

    /** Write the cache in background */
     private static class WriteCacheTask implements Runnable {
        private final ApiConfig storage;
        private final File cacheFile;
        private final String content;

        WriteCacheTask(ApiConfig storage, File cacheFile, String content) {
            this.storage = storage;
            this.cacheFile = cacheFile;
            this.content = content;
        }

        @Override public void run() {
            storage.writeString(cacheFile, content);
        }
    }

    /** Deletes the cache file in background */
    public void deleteCache() {
        // Returns before the file is gone, and leaves the stored timestamp unchanged.
        runAsync(new DeleteCacheTask(storage, getCacheFile()));
    }

    private static class DeleteCacheTask implements Runnable {
        private final ApiConfig storage;
        private final File cacheFile;

        DeleteCacheTask(ApiConfig storage, File cacheFile) {
            this.storage = storage;
            this.cacheFile = cacheFile;
        }

        @Override public void run() {
            storage.deleteFile(cacheFile);
        }
    }
}
