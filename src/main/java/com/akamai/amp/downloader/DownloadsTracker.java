/*
 * Mirrors a download manager's downloads in a map keyed by content URI. The map is seeded from the
 * manager's index and kept current by its change and removal callbacks, which are also forwarded
 * to the registered listeners. toggleDownload either removes an existing download or prepares a
 * new one, leaving behind a helper, the prepared URL and the chosen tracks.
 * extractSelectedRenderers and buildDownloadRequest read that state, and release clears it.
 * License fetches run on a worker thread and report back on the main looper.
 */
package com.akamai.amp.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.*;

import com.akamai.amp.downloader.listener.*;
import com.akamai.amp.exoplayer2.*;
import com.akamai.amp.exoplayer2.drm.OfflineLicenseHelper;
import com.akamai.amp.exoplayer2.offline.*;
import com.akamai.amp.exoplayer2.upstream.HttpDataSource;
import com.akamai.amp.exoplayer2.util.Util;
import com.akamai.amp.media.elements.MediaResource;

import java.util.*;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tracks the downloads by URI, prepares new ones and tells the listeners of every change.
 */
public class DownloadsTracker implements DownloadManager.Listener {
	public final HttpDataSource.Factory httpDataSourceFactory;
	private final Context context;
	private final DownloadManager downloadManager;
	private final HashMap<Uri, Download> downloads = new HashMap<>();
	/**
	 * Copy-on-write, so listeners may be added or removed during a notification, and adding the
	 * same listener twice is ignored.
	 */
	private final Set<AmpDownloaderListener> listeners = new CopyOnWriteArraySet<>();
	private DownloadHelper downloadHelper;
	private String preparedUrl;
	private List<Integer> selectedTracks;

	public DownloadsTracker(Context context, HttpDataSource.Factory httpDataSourceFactory,
			DownloadManager downloadManager) {
		this.context = context.getApplicationContext();
		this.httpDataSourceFactory = httpDataSourceFactory;
		this.downloadManager = downloadManager;
		downloadManager.getDownloadIndex().getDownloads().forEach(download -> downloads.put(download.request.uri, download));
		downloadManager.addListener(this);
	}

	@Override
	public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
		downloads.put(download.request.uri, download);
		listeners.forEach(listener -> listener.onDownloadChanged(download));
	}

	@Override
	public void onDownloadRemoved(DownloadManager manager, Download download) {
		// Removal reaches listeners through onDownloadChanged as well; the URI is already gone
		// from the map by then, so isDownloaded gives false for it.
		downloads.remove(download.request.uri);
		listeners.forEach(listener -> listener.onDownloadChanged(download));
	}

	public void addListener(AmpDownloaderListener listener) {
		listeners.add(listener);
	}

	public void removeListener(AmpDownloaderListener listener) {
		listeners.remove(listener);
	}

	public boolean isDownloaded(Uri uri) {
		Download download = downloads.get(uri);
		return download != null && download.state == Download.STATE_COMPLETED;
	}

	/**
	 * A failed download counts as absent, so toggling its URI prepares it again instead of
	 * removing it.
	 */
	public DownloadRequest getDownloadRequest(Uri uri) {
		Download download = downloads.get(uri);
		return download != null && download.state != Download.STATE_FAILED ? download.request : null;
	}

	/**
	 * With at most one track the download starts at once; with several, the caller narrows the
	 * selection through extractSelectedRenderers and then calls startDownload.
	 */
	public void toggleDownload(MediaResource mediaResource, MediaItem mediaItem, RenderersFactory renderersFactory,
			PrepareDownloadListener prepareDownloadListener) {
		if (getDownloadRequest(mediaItem.uri) != null) {
			removeDownload(mediaItem.uri);
			return;
		}
		preparedUrl = mediaResource.getResourceUrl();
		downloadHelper = DownloadHelper.forMediaItem(context, mediaItem, renderersFactory, httpDataSourceFactory);
		downloadHelper.prepare((helper, error) -> {
			if (error != null) {
				release();
				prepareDownloadListener.onPrepareError(mediaResource, error);
				return;
			}
			mediaResource.setMultipleTracksAvailable(helper.getTrackCount() > 1);
			selectedTracks = new ArrayList<>();
			// Example: 3 tracks give the mutable list [0, 1, 2].
			for (int track = 0; track < helper.getTrackCount(); track++) selectedTracks.add(track);
			prepareDownloadListener.onPrepared(mediaResource);
			if (!mediaResource.isMultipleTracksAvailable()) startDownload(buildDownloadRequest(mediaResource));
		});
	}

	public void extractSelectedRenderers(RendererSelectionListener listener) {
		// The live list is passed, not a copy, so the listener's removals decide the stream keys
		// of the next request.
		if (selectedTracks != null) listener.onRenderersSelected(selectedTracks, downloadHelper.getTrackCount());
	}

	/**
	 * The selection applies only when this URL was the one last prepared, otherwise the stream
	 * keys are empty; an existing keySetId is carried over so a fetched license is kept.
	 */
	public DownloadRequest buildDownloadRequest(MediaResource mediaResource) {
		String url = mediaResource.getResourceUrl();
		Download download = downloads.get(Uri.parse(url));
		return new DownloadRequest(url, Uri.parse(url),
				new ArrayList<>(selectedTracks != null && url.equals(preparedUrl) ? selectedTracks : List.of()),
				download != null ? download.request.keySetId : null, Util.getUtf8Bytes(mediaResource.getTitle()));
	}

	public void startDownload(DownloadRequest downloadRequest) {
		downloadManager.addDownload(downloadRequest);
		DownloadService.start(context, AmpDownloadService.class);
	}

	/**
	 * The blocking license fetch runs on a new thread and its result is posted to the main looper;
	 * a preparation error is rethrown inside that thread so it also reaches
	 * onLicenseDownloadFailed.
	 */
	public void updateDownloadLicense(MediaResource mediaResource, MediaItem mediaItem,
			RenderersFactory renderersFactory, OfflineLicenseDownloadListener listener) {
		Handler handler = new Handler(Looper.getMainLooper());
		DownloadHelper.forMediaItem(context, mediaItem, renderersFactory, httpDataSourceFactory)
				.prepare((helper, error) -> new Thread(() -> {
					try {
						if (error != null) throw error;
						byte[] keySetId = OfflineLicenseHelper.downloadLicense(mediaItem, httpDataSourceFactory);
						handler.post(() -> {
							Download download = downloads.get(mediaItem.uri);
							// Without a stored download the key is only reported, not saved.
							if (download != null) {
								DownloadRequest request = download.request;
								downloadManager.addDownload(
										new DownloadRequest(request.id, request.uri, request.streamKeys, keySetId, request.data));
							}
							listener.onLicenseDownloaded(keySetId);
						});
					} catch (Exception e) {
						handler.post(() -> listener.onLicenseDownloadFailed(e));
					}
				}).start());
	}

	/**
	 * Requests are keyed by the URL text, so uri.toString() must match it exactly for the removal
	 * to find one.
	 */
	public void removeDownload(Uri uri) {
		downloadManager.removeDownload(uri.toString());
	}

	public void removeAllDownloads() {
		downloadManager.removeAllDownloads();
	}

	public void pauseDownloads() {
		downloadManager.pauseDownloads();
	}

	public void resumeDownloads() {
		downloadManager.resumeDownloads();
		DownloadService.start(context, AmpDownloadService.class);
	}

	public void release() {
		if (downloadHelper != null) downloadHelper.release();
		downloadHelper = null;
		preparedUrl = null;
		selectedTracks = null;
	}

	/**
	 * Returns a copy; when reasons are given, only downloads whose stopReason is one of them
	 * remain, e.g. {1} keeps a download stopped with reason 1 and drops one with 0.
	 */
	public HashMap<Uri, Download> getDownloadList(int... reasons) {
		HashMap<Uri, Download> downloadList = new HashMap<>(downloads);
		if (reasons.length > 0) {
			downloadList.values().removeIf(download -> Arrays.stream(reasons).noneMatch(reason -> reason == download.stopReason));
		}
		return downloadList;
	}

	public void setDownloadsStopReason(int stopReason, boolean deleteOnCancel) {
		// Loops over a copy of the keys, since removal callbacks may edit the map mid-loop.
		for (Uri uri : new ArrayList<>(downloads.keySet())) setDownloadStopReason(uri, stopReason, deleteOnCancel);
	}

	public void setDownloadStopReason(Uri uri, int stopReason, boolean deleteOnCancel) {
		if (deleteOnCancel) removeDownload(uri);
		else downloadManager.setStopReason(uri.toString(), stopReason);
	}
}
