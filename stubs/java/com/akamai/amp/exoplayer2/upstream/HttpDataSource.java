// Stand-in for the player engine's HttpDataSource.
package com.akamai.amp.exoplayer2.upstream;

import android.net.Uri;

import java.io.*;
import java.net.*;
import java.util.*;

/**
 * An interface in the library; here a class opening a bare URLConnection.
 */
public class HttpDataSource implements DataSource {
	private final Map<String, String> requestProperties;

	private HttpDataSource(Map<String, String> requestProperties) { this.requestProperties = requestProperties; }

	@Override
	public InputStream open(Uri uri, byte[] postBody) throws IOException {
		URLConnection connection = new URL(uri.toString()).openConnection();
		requestProperties.forEach(connection::setRequestProperty);
		if (postBody != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(postBody);
			}
		}
		return connection.getInputStream();
	}

	public static class Factory implements DataSource.Factory {
		private final Map<String, String> requestProperties = new HashMap<>();

		public void setDefaultRequestProperties(Map<String, String> properties) { requestProperties.putAll(properties); }

		@Override
		public DataSource createDataSource() { return new HttpDataSource(new HashMap<>(requestProperties)); }
	}
}
