// Stand-in for the player engine's RenderersFactory (no renderers).
package com.akamai.amp.exoplayer2;

/**
 * Empty here; the library's interface declares createRenderers.
 */
public interface RenderersFactory {}
