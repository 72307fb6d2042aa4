// Stand-in for the player engine's Download.
package com.akamai.amp.exoplayer2.offline;

public class Download {
	/**
	 * Lacks the library's removing and restarting states.
	 */
	public static final int STATE_QUEUED = 0, STATE_STOPPED = 1, STATE_DOWNLOADING = 2, STATE_COMPLETED = 3, STATE_FAILED = 4;

	public DownloadRequest request;
	public int state;
	public int stopReason;

	public Download(DownloadRequest request, int state) {
		this.request = request;
		this.state = state;
	}
}
