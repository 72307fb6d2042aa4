/*
 * Declares what an app can ask of the downloader: prepare or remove a download, start it after
 * choosing tracks, fetch an offline DRM license, and list, pause, resume, cancel or delete
 * downloads; the header overloads add extra HTTP headers.
 */
package com.akamai.amp.downloader.idea;

import android.content.Context;
import android.net.Uri;

import com.akamai.amp.downloader.listener.*;
import com.akamai.amp.exoplayer2.offline.Download;
import com.akamai.amp.media.elements.MediaResource;

import java.util.HashMap;

/**
 * The download jobs that an app asks of the library.
 */
public interface AmpDownloadManager {

	void addListener(AmpDownloaderListener listener);

	void removeListener(AmpDownloaderListener listener);

	/**
	 * A second call for a resource that already has a download removes it.
	 */
	void toggleDownload(Context context, MediaResource mediaResource, PrepareDownloadListener prepareDownloadListener);

	void toggleDownload(Context context, MediaResource mediaResource, PrepareDownloadListener prepareDownloadListener,
			HashMap<String, String> header);

	void startDownload(MediaResource mediaResource);

	void updateDownloadDRMConfiguration(Context context, MediaResource mediaResource,
			OfflineLicenseDownloadListener offlineLicenseDownloadListener, HashMap<String, String> header);

	void updateDownloadDRMConfiguration(Context context, MediaResource mediaResource,
			OfflineLicenseDownloadListener offlineLicenseDownloadListener);

	boolean isVideoDownloaded(Uri contentUri);

	void deleteDownload(Uri contentUri);

	void cancelToggle();

	void extractSelectedRenderers(RendererSelectionListener rendererSelectionListener);

	HashMap<Uri, Download> getDownloadList(int... reasons);

	void pauseAllDownloads();

	void resumeAllDownloads();

	/**
	 * deleteOnCancel true removes downloads with their data; false only stops them.
	 */
	void cancelAllDownloads(boolean deleteOnCancel);

	void cancelDownload(Uri contentAssetUri, boolean deleteOnCancel);

	void removeAllDownloads();
}
