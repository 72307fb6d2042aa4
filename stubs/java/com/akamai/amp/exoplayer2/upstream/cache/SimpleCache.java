// Stand-in for the player engine's SimpleCache.
package com.akamai.amp.exoplayer2.upstream.cache;

import android.net.Uri;

import java.io.File;

public class SimpleCache {
	private final File dir;
	private boolean released;

	public SimpleCache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public File getCacheFile(String key) {
		if (released) throw new IllegalStateException("Cache released");
		return new File(dir, Uri.encode(key));
	}

	public void removeResource(String key) {
		getCacheFile(key).delete();
		getCacheFile(key + ".part").delete();
	}

	/**
	 * Unlike the library's release, this does not unlock the folder.
	 */
	public void release() { released = true; }
}
