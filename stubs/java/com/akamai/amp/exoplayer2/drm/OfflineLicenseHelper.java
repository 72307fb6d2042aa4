// Stand-in for the player engine's OfflineLicenseHelper (no device DRM).
package com.akamai.amp.exoplayer2.drm;

import com.akamai.amp.exoplayer2.MediaItem;
import com.akamai.amp.exoplayer2.upstream.DataSource;

import java.io.*;

public class OfflineLicenseHelper {
	/**
	 * No DRM session here: the media URI is sent and the reply becomes the key.
	 */
	public static byte[] downloadLicense(MediaItem mediaItem, DataSource.Factory dataSourceFactory) throws IOException {
		if (mediaItem.drmLicenseUri == null) throw new IOException("No license URI");
		byte[] keyRequest = mediaItem.uri.toString().getBytes();
		try (InputStream in = dataSourceFactory.createDataSource().open(mediaItem.drmLicenseUri, keyRequest)) {
			return in.readAllBytes();
		}
	}
}
