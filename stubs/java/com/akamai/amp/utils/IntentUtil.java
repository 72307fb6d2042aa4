// Stand-in for the player SDK's IntentUtil.
package com.akamai.amp.utils;

import android.content.Intent;
import android.net.Uri;

import com.akamai.amp.exoplayer2.MediaItem;
import com.akamai.amp.media.elements.MediaResource;

public class IntentUtil {
	public static Intent getIntentFromMediaSource(MediaResource resource) {
		return new Intent().setData(Uri.parse(resource.getResourceUrl())).putExtra("license_url", resource.getLicenseUrl());
	}

	public static MediaItem createMediaItemFromIntent(MediaResource resource, Intent intent) {
		String licenseUrl = intent.getStringExtra("license_url");
		return new MediaItem(intent.getData(), resource.getTitle(), licenseUrl == null ? null : Uri.parse(licenseUrl));
	}
}
