// Stand-in for the player engine's DataSource.
package com.akamai.amp.exoplayer2.upstream;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.*;

public interface DataSource {
	/**
	 * The library's open takes a DataSpec and returns a length.
	 */
	InputStream open(Uri uri, @Nullable byte[] postBody) throws IOException;

	interface Factory {
		DataSource createDataSource();
	}
}
