/*
 * Sets up downloading for one session: each instance gets a cache-first data source factory and a
 * DownloadsTracker. These sit on a single DownloadManager that is stored statically and shared by
 * every instance in the process. The first initDownloadManager call creates that manager, after
 * migrating legacy action files from the download directory into its index. All setup runs under
 * the DownloadManager class lock, which AmpDownloadService also takes before using the static
 * manager.
 */
package com.akamai.amp.downloader;

import android.content.Context;

import com.akamai.amp.exoplayer2.offline.ActionFileUpgradeUtil;
import com.akamai.amp.exoplayer2.offline.DefaultDownloadIndex;
import com.akamai.amp.exoplayer2.offline.DownloadManager;
import com.akamai.amp.exoplayer2.upstream.DataSource;
import com.akamai.amp.exoplayer2.upstream.cache.CacheDataSource;
import com.akamai.amp.exoplayer2.util.Log;
import com.akamai.amp.media.exowrapper2.DataSourceBuilder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

public class DownloadSession {

    private static final String DOWNLOAD_ACTION_FILE = "actions";
    private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";

    public DownloadsTracker downloadsTracker;
    /**
     * Null until the first initDownloadManager call; later sessions reuse it.
     */
    public static DownloadManager downloadManager;
    public DataSource.Factory dataSource;
    public LocalPathProvider localPathProvider;
    /**
     * Default of 3, applied only when this instance is the one that creates the manager.
     */
    private int maxParallelDownloads = 3;

    public void initDownloadManager(Context context, LocalPathProvider localPathProvider) {

        synchronized (DownloadManager.class) {
            this.localPathProvider = localPathProvider;
            // Reads the cache first, so downloaded media play offline.
            dataSource = new CacheDataSource.Factory(localPathProvider.getDownloadCache(),
                    DataSourceBuilder.buildHttpDataSourceFactory());
            // The manager is built only once per process.
            if (downloadManager == null) {
                // Legacy files are migrated into this index before the manager is constructed,
                // since the manager is built on the same database provider.
                DefaultDownloadIndex downloadIndex =
                        new DefaultDownloadIndex(localPathProvider.getDatabaseProvider());
                upgradeActionFile(DOWNLOAD_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ false);
                // Entries from the tracker file are added as completed; entries from the action
                // file are not.
                upgradeActionFile(DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ true);

                // Downloads run on a fixed pool of six threads, separate from the
                // parallel-download limit set just after.
                downloadManager =
                        new DownloadManager(
                                context,
                                localPathProvider.getDatabaseProvider(),
                                localPathProvider.getDownloadCache(),
                                DataSourceBuilder.buildHttpDataSourceFactory(),
                                Executors.newFixedThreadPool(6));
                downloadManager.setMaxParallelDownloads(maxParallelDownloads);
            }
            // Each call replaces this instance's tracker, but every tracker wraps the same shared
            // manager.
            downloadsTracker = new DownloadsTracker(context, DataSourceBuilder.buildHttpDataSourceFactory(), downloadManager);
        }
    }

    /**
     * Takes effect only if called before initDownloadManager on the instance that first creates
     * the manager; after that, the shared manager keeps its earlier limit.
     */
    public void setMaxParallelDownloads(int maxParallelDownloads) {
        this.maxParallelDownloads = maxParallelDownloads;
    }

    private void upgradeActionFile(String fileName, DefaultDownloadIndex downloadIndex,
                                   boolean addNewDownloadsAsCompleted) {
        try {
            // With deleteOnFailure set to true, the file is deleted if the upgrade fails.
            ActionFileUpgradeUtil.upgradeAndDelete(new File(localPathProvider.getDownloadDirectory(), fileName),
                    /* downloadIdProvider= */ null, downloadIndex,  /* deleteOnFailure= */
                    true, addNewDownloadsAsCompleted);
        } catch (IOException e) {
            // An upgrade IOException is logged and swallowed, so creating the manager still
            // proceeds.
            Log.e(DownloadSession.class.getSimpleName(), "Failed to upgrade action file: " + fileName, e);
        }
    }
}
