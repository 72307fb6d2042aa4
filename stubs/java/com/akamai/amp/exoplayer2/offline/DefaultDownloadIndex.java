// Stand-in for the player engine's DefaultDownloadIndex.
package com.akamai.amp.exoplayer2.offline;

import com.akamai.amp.exoplayer2.database.StandaloneDatabaseProvider;

import java.util.*;

public class DefaultDownloadIndex {
	private final Map<String, Download> downloads;

	public DefaultDownloadIndex(StandaloneDatabaseProvider databaseProvider) { downloads = databaseProvider.downloads; }
	public Download getDownload(String id) { return downloads.get(id); }
	/**
	 * A List here; the library's getDownloads returns a DownloadCursor.
	 */
	public List<Download> getDownloads() { return new ArrayList<>(downloads.values()); }
	public void putDownload(Download download) { downloads.put(download.request.id, download); }
	public void removeDownload(String id) { downloads.remove(id); }
}
