// Stand-in for the player engine's CacheDataSource.
package com.akamai.amp.exoplayer2.upstream.cache;

import com.akamai.amp.exoplayer2.upstream.DataSource;

import java.io.*;

public class CacheDataSource {
	public static final class Factory implements DataSource.Factory {
		private final SimpleCache cache;
		private final DataSource.Factory upstreamFactory;

		public Factory(SimpleCache cache, DataSource.Factory upstreamFactory) {
			this.cache = cache;
			this.upstreamFactory = upstreamFactory;
		}

		@Override
		public DataSource createDataSource() {
			// Never writes upstream data to the cache, unlike the library's version.
			return (uri, postBody) -> {
				File file = cache.getCacheFile(uri.toString());
				return file.exists() ? new FileInputStream(file) : upstreamFactory.createDataSource().open(uri, postBody);
			};
		}
	}
}
