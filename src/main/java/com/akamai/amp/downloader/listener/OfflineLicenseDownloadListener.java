/*
 * Reports an offline license fetch: the new key set id, or the failure.
 */
package com.akamai.amp.downloader.listener;

public interface OfflineLicenseDownloadListener {
	void onLicenseDownloaded(byte[] keySetId);

	void onLicenseDownloadFailed(Exception e);
}
