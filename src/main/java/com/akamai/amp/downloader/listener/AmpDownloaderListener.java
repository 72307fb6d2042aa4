/*
 * Receives each change to a tracked download, removal included.
 */
package com.akamai.amp.downloader.listener;

import com.akamai.amp.exoplayer2.offline.Download;

public interface AmpDownloaderListener {
	void onDownloadChanged(Download download);
}
