// Stand-in for the player engine's MediaItem.
package com.akamai.amp.exoplayer2;

import android.net.Uri;

import androidx.annotation.Nullable;

public class MediaItem {
	public final Uri uri;
	public final String mediaId;
	@Nullable public final Uri drmLicenseUri;

	/**
	 * Public constructor here; the library builds MediaItem with MediaItem.Builder.
	 */
	public MediaItem(Uri uri, String mediaId, @Nullable Uri drmLicenseUri) {
		this.uri = uri;
		this.mediaId = mediaId;
		this.drmLicenseUri = drmLicenseUri;
	}
}
