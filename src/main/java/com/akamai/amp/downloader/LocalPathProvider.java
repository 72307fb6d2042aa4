/*
 * Lazily builds one database provider and one download cache per instance, the cache in a
 * downloads folder under the external files directory; releaseCache lets the next call build a new
 * cache.
 */
package com.akamai.amp.downloader;

import android.content.Context;

import com.akamai.amp.exoplayer2.database.StandaloneDatabaseProvider;
import com.akamai.amp.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Gives the download directory, database and cache.
 */
public class LocalPathProvider {
	private final Context context;
	private StandaloneDatabaseProvider databaseProvider;
	private SimpleCache downloadCache;

	public LocalPathProvider(Context context) {
		this.context = context;
	}

	public File getDownloadDirectory() {
		// Null when shared storage is unavailable, hence the internal files fallback.
		File directory = context.getExternalFilesDir(null);
		return directory != null ? directory : context.getFilesDir();
	}

	public StandaloneDatabaseProvider getDatabaseProvider() {
		if (databaseProvider == null) databaseProvider = new StandaloneDatabaseProvider(context);
		return databaseProvider;
	}

	public SimpleCache getDownloadCache() {
		if (downloadCache == null) downloadCache = new SimpleCache(new File(getDownloadDirectory(), "downloads"));
		return downloadCache;
	}

	public void releaseCache() {
		if (downloadCache != null) downloadCache.release();
		downloadCache = null;
	}
}
