// Stand-in for the player engine's DownloadHelper.
package com.akamai.amp.exoplayer2.offline;

import android.content.Context;
import android.os.*;

import androidx.annotation.Nullable;

import com.akamai.amp.exoplayer2.*;
import com.akamai.amp.exoplayer2.upstream.DataSource;

import java.io.*;

public class DownloadHelper {
	public interface Callback {
		/**
		 * One callback for both outcomes here; the library has separate onPrepared and
		 * onPrepareError methods.
		 */
		void onPrepared(DownloadHelper helper, @Nullable IOException error);
	}

	private final MediaItem mediaItem;
	private final DataSource.Factory dataSourceFactory;
	private boolean released;
	private int trackCount;

	private DownloadHelper(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
		this.mediaItem = mediaItem;
		this.dataSourceFactory = dataSourceFactory;
	}

	public static DownloadHelper forMediaItem(Context context, MediaItem mediaItem, RenderersFactory renderersFactory,
			DataSource.Factory dataSourceFactory) {
		return new DownloadHelper(mediaItem, dataSourceFactory);
	}

	public void prepare(Callback callback) {
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			IOException error = null;
			try (InputStream in = dataSourceFactory.createDataSource().open(mediaItem.uri, null)) {
				String text = new String(in.readAllBytes());
				// Counts variant lines in the text instead of preparing a media source as the
				// library does.
				trackCount = text.startsWith("#EXTM3U") ? text.split("\n#EXT-X-STREAM-INF", -1).length - 1 : 1;
			} catch (IOException e) {
				error = e;
			}
			IOException finalError = error;
			handler.post(() -> {
				if (!released) callback.onPrepared(this, finalError);
			});
		}).start();
	}

	public int getTrackCount() { return trackCount; }

	public void release() { released = true; }
}
