// Stand-in for the player engine's DownloadManager.
package com.akamai.amp.exoplayer2.offline;

import android.content.Context;
import android.os.*;

import androidx.annotation.Nullable;

import com.akamai.amp.exoplayer2.database.StandaloneDatabaseProvider;
import com.akamai.amp.exoplayer2.upstream.DataSource;
import com.akamai.amp.exoplayer2.upstream.cache.SimpleCache;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

public class DownloadManager {
	public interface Listener {
		default void onDownloadChanged(DownloadManager manager, Download download, @Nullable Exception finalException) {}

		default void onDownloadRemoved(DownloadManager manager, Download download) {}
	}

	private final DefaultDownloadIndex downloadIndex;
	private final SimpleCache cache;
	private final DataSource.Factory dataSourceFactory;
	private final Executor executor;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, Object> running = new ConcurrentHashMap<>();
	private int maxParallelDownloads = 3;
	private boolean paused;

	public DownloadManager(Context context, StandaloneDatabaseProvider databaseProvider, SimpleCache cache,
			DataSource.Factory dataSourceFactory, Executor executor) {
		downloadIndex = new DefaultDownloadIndex(databaseProvider);
		this.cache = cache;
		this.dataSourceFactory = dataSourceFactory;
		this.executor = executor;
		handler.post(this::startQueued);
	}

	public void setMaxParallelDownloads(int maxParallelDownloads) { this.maxParallelDownloads = maxParallelDownloads; }
	public void addListener(Listener listener) { listeners.add(listener); }
	public void removeListener(Listener listener) { listeners.remove(listener); }
	public DefaultDownloadIndex getDownloadIndex() { return downloadIndex; }

	public List<Download> getCurrentDownloads() {
		return downloadIndex.getDownloads().stream().filter(download -> download.state == Download.STATE_QUEUED
				|| download.state == Download.STATE_DOWNLOADING).collect(Collectors.toList());
	}

	public void addDownload(DownloadRequest request) {
		Download download = downloadIndex.getDownload(request.id);
		if (download == null) {
			download = new Download(request, Download.STATE_QUEUED);
			downloadIndex.putDownload(download);
		}
		download.request = request;
		download.stopReason = 0;
		setState(download, download.state == Download.STATE_COMPLETED ? Download.STATE_COMPLETED : Download.STATE_QUEUED);
	}

	/**
	 * Removes at once, with no removing state; the library deletes the data in the background and
	 * only then reports the removal.
	 */
	public void removeDownload(String id) {
		Download download = downloadIndex.getDownload(id);
		if (download == null) return;
		running.remove(id);
		cache.removeResource(download.request.uri.toString());
		downloadIndex.removeDownload(id);
		for (Listener listener : listeners) listener.onDownloadRemoved(this, download);
		startQueued();
	}

	public void removeAllDownloads() {
		for (Download download : downloadIndex.getDownloads()) removeDownload(download.request.id);
	}

	public void pauseDownloads() {
		paused = true;
		for (Download download : getCurrentDownloads()) setState(download, Download.STATE_QUEUED);
	}

	public void resumeDownloads() {
		paused = false;
		startQueued();
	}

	public void setStopReason(String id, int stopReason) {
		Download download = downloadIndex.getDownload(id);
		if (download == null) return;
		download.stopReason = stopReason;
		boolean current = download.state == Download.STATE_QUEUED || download.state == Download.STATE_DOWNLOADING;
		setState(download, stopReason != 0 && current ? Download.STATE_STOPPED
				: stopReason == 0 && download.state == Download.STATE_STOPPED ? Download.STATE_QUEUED : download.state);
	}

	// A state other than downloading ends the download's run, if any.
	private void setState(Download download, int state) {
		if (state != Download.STATE_DOWNLOADING) running.remove(download.request.id);
		download.state = state;
		changed(download, null);
	}

	private void changed(Download download, @Nullable Exception finalException) {
		for (Listener listener : listeners) listener.onDownloadChanged(this, download, finalException);
		startQueued();
	}

	/**
	 * No requirements or retries here: a queued download starts whenever downloads are not paused
	 * and the limit allows, and one I/O error fails it. The library waits for its requirements,
	 * such as network, and retries a set number of times first.
	 */
	private void startQueued() {
		for (Download download : downloadIndex.getDownloads()) {
			if (paused || running.size() >= maxParallelDownloads) return;
			if (download.state == Download.STATE_QUEUED && download.stopReason == 0) {
				Object token = new Object();
				running.put(download.request.id, token);
				executor.execute(() -> copy(download, token));
				setState(download, Download.STATE_DOWNLOADING);
				return;
			}
		}
	}

	/**
	 * Copies the whole response into one file; the library writes through its cache in spans and
	 * tracks the bytes downloaded.
	 */
	private void copy(Download download, Object token) {
		String id = download.request.id;
		File file = cache.getCacheFile(download.request.uri.toString());
		File partFile = cache.getCacheFile(download.request.uri + ".part");
		IOException error = null;
		try (InputStream in = dataSourceFactory.createDataSource().open(download.request.uri, null);
				OutputStream out = new FileOutputStream(partFile)) {
			byte[] buffer = new byte[8192];
			for (int length; running.get(id) == token && (length = in.read(buffer)) != -1; ) out.write(buffer, 0, length);
		} catch (IOException e) {
			error = e;
		}
		IOException finalException = error;
		handler.post(() -> {
			if (!running.remove(id, token)) return;
			download.state = finalException == null && partFile.renameTo(file)
					? Download.STATE_COMPLETED : Download.STATE_FAILED;
			changed(download, finalException);
		});
	}
}
