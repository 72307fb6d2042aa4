// Stand-in for the player engine's AMPPreSettings.
package com.akamai.amp.exoplayer2.ampcustom;

import java.util.HashMap;

public class AMPPreSettings {
	private static final AMPPreSettings instance = new AMPPreSettings();
	private HashMap<String, String> httpHeaders = new HashMap<>();

	public static AMPPreSettings getPreSettingsInstance() { return instance; }
	public HashMap<String, String> getHttpHeaders() { return httpHeaders; }
	public void setHttpHeaders(HashMap<String, String> httpHeaders) { this.httpHeaders = httpHeaders; }
}
