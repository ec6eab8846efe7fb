package com.belritra.dancemusic.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Holds the one stream cache of the process. ExoPlayer allows a single SimpleCache per folder, so
 * it is created on the first call and kept. A live stream never ends, so the oldest bytes are
 * evicted past MAX_BYTES.
 */
public class DownloadUtil {

    /**
     * 64 * 1024 * 1024 = 67,108,864 bytes. The product is 2^26, so it fits in int before it widens
     * to long.
     */
    private static final long MAX_BYTES = 64 * 1024 * 1024;

    private static Cache cache;

    /**
     * synchronized so that two first calls cannot open two SimpleCaches on one folder. The context
     * is used only on the first call.
     */
    public static synchronized Cache getCache(Context context) {
        if (cache == null) {
            File cacheDirectory = new File(context.getFilesDir(), "downloads");
            cache = new SimpleCache(cacheDirectory, new LeastRecentlyUsedCacheEvictor(MAX_BYTES), new StandaloneDatabaseProvider(context));
        }
        return cache;
    }
}
