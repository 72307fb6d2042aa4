package com.akamai.amp.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.akamai.amp.downloader.idea.AmpDownloadManager;
import com.akamai.amp.downloader.listener.AmpDownloaderListener;
import com.akamai.amp.downloader.listener.OfflineLicenseDownloadListener;
import com.akamai.amp.downloader.listener.PrepareDownloadListener;
import com.akamai.amp.downloader.listener.RendererSelectionListener;
import com.akamai.amp.exoplayer2.MediaItem;
import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.exoplayer2.offline.Download;
import com.akamai.amp.exoplayer2.offline.DownloadManager;
import com.akamai.amp.exoplayer2.offline.DownloadRequest;
import com.akamai.amp.exoplayer2.upstream.DataSource;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.exowrapper2.DataSourceBuilder;
import com.akamai.amp.utils.IntentUtil;
import com.akamai.amp.utils.LogManager;

import java.util.HashMap;

/**
 * Handler class
 */
public class AmpDownloadHandler implements AmpDownloadManager {

    private static String TAG = AmpDownloadHandler.class.getSimpleName();
    private DownloadSession downloadSession;

    /**
     * Handler class constructor with intitialization of Download handler
     *
     * @param context        Application context
     * @param maxConnections max number of Parallel Downloads at any given point
     */
    public AmpDownloadHandler(Context context, int maxConnections) {

        // Same lock as DownloadSession.initDownloadManager and
        // AmpDownloadService.getDownloadManager, so the shared static manager is not read by the
        // service while a handler is building it.
        synchronized (DownloadManager.class) {
            downloadSession = new DownloadSession();
            // Must be set before initDownloadManager, which reads it only when it creates the
            // manager. If a manager already exists in the process, maxConnections has no effect.
            downloadSession.setMaxParallelDownloads(maxConnections);
            // Each session gets its own downloadsTracker on the shared manager.
            downloadSession.initDownloadManager(context, new LocalPathProvider(context));
            Log.d(TAG, "AmpDownloadHandler: DownloadSession.downloadManager " + DownloadSession.downloadManager);
        }
    }

    /**
     * Handler class constructor with intitialization of Download handler
     *
     * @param context Application context
     */
    public AmpDownloadHandler(Context context) {

        synchronized (DownloadManager.class) {
            // Without maxConnections the session default of 3 parallel downloads applies.
            downloadSession = new DownloadSession();
            downloadSession.initDownloadManager(context, new LocalPathProvider(context));
            Log.d(TAG, "AmpDownloadHandler: DownloadSession.downloadManager " + DownloadSession.downloadManager);
        }
    }

    /**
     * Add custom callback listener for download onDownloadChanged events
     *
     * @param listener an instance on onDownloadChanged listener
     */
    @Override
    public void addListener(AmpDownloaderListener listener) {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        // A null tracker makes this a silent no-op, and the listener is never registered.
        if (mAmpDownloadTracker == null) return;

        mAmpDownloadTracker.addListener(listener);
    }

    /**
     * Remove already registered callback listener for download onDownloadChanged events
     *
     * @param listener an instance on onDownloadChanged listener to be removed
     */
    @Override
    public void removeListener(AmpDownloaderListener listener) {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        if (mAmpDownloadTracker == null) return;

        mAmpDownloadTracker.removeListener(listener);
    }

    /**
     * Call this function to trigger Download of a media file. On completion of asset preparation
     * in background this call will be notified on registered Download listener
     *
     * @param context                   Application context
     * @param mediaResource             MediaResource data
     * @param prepareDownloadListener   Listener to onDownloadChanged notify of internal preparation of download action
     */
    @Override
    public void toggleDownload(Context context, MediaResource mediaResource,
                               PrepareDownloadListener prepareDownloadListener) {
        /**
         * Release any pending download preparation first
         */
        cancelToggle();
        // The earlier cancelToggle already releases the tracker's pending preparation, so only one
        // preparation is ever active per tracker.
        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        if (mAmpDownloadTracker == null) return;

        MediaItem mediaItem = IntentUtil.createMediaItemFromIntent(
                mediaResource, IntentUtil.getIntentFromMediaSource(mediaResource));
        mAmpDownloadTracker.toggleDownload(mediaResource, mediaItem,
                DataSourceBuilder.buildRendererFactory(context, false),
                prepareDownloadListener);
    }

    /**
     * Call this function to trigger Download of a media file with custom request
     * headers. On completion of asset preparation in background this call will be notified
     * on registered Download listener
     *
     * @param context                  Application context
     * @param mediaResource            MediaResource data
     * @param prepareDownloadListener  Listener to onDownloadChanged notify of internal preparation of download action
     * @param header                   Map with custom Header associated with the URI
     */
    @Override
    public void toggleDownload(Context context, MediaResource mediaResource,
                               PrepareDownloadListener prepareDownloadListener, HashMap<String, String> header) {
        // Headers are applied before preparation so its requests carry them. They are dropped
        // silently when there is no tracker or HTTP factory.
        updateHTTPHeaders(header);
        toggleDownload(context, mediaResource, prepareDownloadListener);
    }

    /**
     * Start actual download without preparation.
     *
     * @param mediaResource  MediaResource data
     */
    @Override
    public void startDownload(MediaResource mediaResource) {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        // A null title ends the call here, so no request is built for that resource.
        if (mAmpDownloadTracker == null || mediaResource == null || mediaResource.getTitle() == null) {
            return;
        }
        DownloadRequest downloadRequest = mAmpDownloadTracker.buildDownloadRequest(mediaResource);
        // Empty stream keys with a single track still start a download. An empty key list asks for
        // the whole stream.
        if (downloadRequest.streamKeys.isEmpty() && mediaResource.isMultipleTracksAvailable()) {
            // Nothing to download when multiple tracks exist but none was selected.
            LogManager.log(TAG, " No tracks were selected to download");
        } else {
            mAmpDownloadTracker.startDownload(downloadRequest);
        }
    }

    /**
     * Headers are applied first, so the license requests made below use them.
     */
    @Override
    public void updateDownloadDRMConfiguration(Context context, MediaResource mediaResource,
                                               OfflineLicenseDownloadListener offlineLicenseDownloadListener, HashMap<String, String> header) {
        updateHTTPHeaders(header);
        updateDownloadDRMConfiguration(context,mediaResource,offlineLicenseDownloadListener);
    }

    @Override
    public void updateDownloadDRMConfiguration(Context context, MediaResource mediaResource,
                                               OfflineLicenseDownloadListener offlineLicenseDownloadListener) {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        // Same guards as startDownload: no tracker, no resource or no title means no license
        // update and no listener callback.
        if (mAmpDownloadTracker == null || mediaResource == null || mediaResource.getTitle() == null) {
            return;
        }
        MediaItem mediaItem = IntentUtil.createMediaItemFromIntent(
                mediaResource, IntentUtil.getIntentFromMediaSource(mediaResource));
        mAmpDownloadTracker.updateDownloadLicense(mediaResource, mediaItem,
                DataSourceBuilder.buildRendererFactory(context, false),
                offlineLicenseDownloadListener);
    }

    /**
     * Returns the data source factory of the download session
     */
    public DataSource.Factory getDataSource() {
        return downloadSession.dataSource;
    }

    @Override
    public boolean isVideoDownloaded(Uri contentUri) {
        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        // Reports false when no tracker exists.
        if (mAmpDownloadTracker == null) return false;
        return mAmpDownloadTracker.isDownloaded(contentUri);
    }

    public DownloadRequest getDownloadRequest(Uri contentUri) {
        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        // Null when no tracker exists or when the tracker has no request for the URI.
        if (mAmpDownloadTracker == null) return null;
        return mAmpDownloadTracker.getDownloadRequest(contentUri);
    }

    @Override
    public void deleteDownload(Uri contentUri) {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        if (mAmpDownloadTracker == null) return;
        mAmpDownloadTracker.removeDownload(contentUri);
    }

    @Override
    public void cancelToggle() {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        if (mAmpDownloadTracker == null) return;
        // Releases only pending preparation state in the tracker, not running downloads.
        mAmpDownloadTracker.release();
    }

    /**
     * Method is bridge to know user selected tracks/renderers if multiple tracks
     * are available, so that UI screen can be populated to select/de-select the download should be allowed
     */
    @Override
    public void extractSelectedRenderers(RendererSelectionListener rendererSelectionListener) {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        if (mAmpDownloadTracker == null) return;

        mAmpDownloadTracker.extractSelectedRenderers(rendererSelectionListener);
    }

    @Override
    public HashMap<Uri, Download> getDownloadList(int... reasons) {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        // Returns an empty map rather than null, so callers can iterate without checking.
        if (mAmpDownloadTracker == null) return new HashMap<>();

        return mAmpDownloadTracker.getDownloadList(reasons);
    }

    @Override
    public void pauseAllDownloads() {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        if (mAmpDownloadTracker == null) return;

        mAmpDownloadTracker.pauseDownloads();
    }

    @Override
    public void resumeAllDownloads() {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        if (mAmpDownloadTracker == null) return;

        mAmpDownloadTracker.resumeDownloads();
    }

    @Override
    public void cancelAllDownloads(boolean deleteOnCancel) {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        if (mAmpDownloadTracker == null) return;

        // Stop reason 1: stopped on user request
        mAmpDownloadTracker.setDownloadsStopReason(1, deleteOnCancel);
    }

    @Override
    public void cancelDownload(Uri contentAssetUri, boolean deleteOnCancel) {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        if (mAmpDownloadTracker == null) return;

        // Stop reason 1: stopped on user request
        mAmpDownloadTracker.setDownloadStopReason(contentAssetUri, 1, deleteOnCancel);
    }

    @Override
    public void removeAllDownloads() {

        DownloadsTracker mAmpDownloadTracker = getAmpDownloadTracker();
        if (mAmpDownloadTracker == null) return;

        mAmpDownloadTracker.removeAllDownloads();
    }

    /**
     * Releases the download cache of the local path provider.
     */
    public void releaseCache() {
        // Unlike the tracker calls, this runs on every instance, because every constructor sets
        // localPathProvider.
        downloadSession.localPathProvider.releaseCache();
    }

    private DownloadsTracker getAmpDownloadTracker() {
        // May be null; every caller checks for null before use.
        return downloadSession.downloadsTracker;
    }

    /**
     * Update HTTP Headers using the tracker's HTTP data source factory
     *
     * @param headers the supplied key-value headers
     */
    private void updateHTTPHeaders(HashMap<String, String> headers) {

        if (downloadSession.downloadsTracker != null
                && downloadSession.downloadsTracker.httpDataSourceFactory != null) {
            // The headers are stored in the global pre-settings as well as on the tracker's
            // factory, so they stay in effect for later requests.
            AMPPreSettings.getPreSettingsInstance().setHttpHeaders(headers);
            DataSourceBuilder.setProperties(headers, downloadSession.downloadsTracker.httpDataSourceFactory);
        }
    }
}
