/*
 * The list given is the live selection, so removals made inside the callback decide the tracks the
 * later request keeps.
 */
package com.akamai.amp.downloader.listener;

import java.util.List;

/**
 * Gets the selected tracks of a prepared download: remove those not wanted, then call startDownload.
 */
public interface RendererSelectionListener {
	void onRenderersSelected(List<Integer> selectedTracks, int trackCount);
}
