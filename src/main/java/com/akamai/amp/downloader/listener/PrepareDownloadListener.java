/*
 * Reports a finished preparation: the resource after its multiple-tracks flag is set, or the I/O
 * error that stopped it.
 */
package com.akamai.amp.downloader.listener;

import com.akamai.amp.media.elements.MediaResource;

import java.io.IOException;

public interface PrepareDownloadListener {
	void onPrepared(MediaResource mediaResource);

	void onPrepareError(MediaResource mediaResource, IOException e);
}
