// Stand-in for the player engine's DownloadRequest.
package com.akamai.amp.exoplayer2.offline;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.List;

public class DownloadRequest {
	public final String id;
	public final Uri uri;
	/**
	 * Track indices here, unlike the library's StreamKey list.
	 */
	public final List<Integer> streamKeys;
	@Nullable public final byte[] keySetId;
	public final byte[] data;

	public DownloadRequest(String id, Uri uri, List<Integer> streamKeys, @Nullable byte[] keySetId, byte[] data) {
		this.id = id;
		this.uri = uri;
		this.streamKeys = streamKeys;
		this.keySetId = keySetId;
		this.data = data;
	}
}
