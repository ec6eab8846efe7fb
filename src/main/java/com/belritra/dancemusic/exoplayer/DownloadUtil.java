package com.belritra.dancemusic.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Holds the one stream cache of the process. ExoPlayer allows a single SimpleCache per folder, so
 * it is created on the first call and kept.
 */
public class DownloadUtil {

    private static Cache cache;

    public static synchronized Cache getCache(Context context) {
        if (cache == null) {
            File cacheDirectory = new File(context.getFilesDir(), "downloads");
            cache = new SimpleCache(cacheDirectory, new NoOpCacheEvictor(), new StandaloneDatabaseProvider(context));
        }
        return cache;
    }
}
