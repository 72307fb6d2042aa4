// Stand-in for the player SDK's MediaResource.
package com.akamai.amp.media.elements;

public class MediaResource {
	private final String resourceUrl;
	private String title;
	private String licenseUrl;
	private boolean multipleTracksAvailable;

	public MediaResource(String resourceUrl) { this.resourceUrl = resourceUrl; }
	public String getResourceUrl() { return resourceUrl; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getLicenseUrl() { return licenseUrl; }
	public void setLicenseUrl(String licenseUrl) { this.licenseUrl = licenseUrl; }
	public boolean isMultipleTracksAvailable() { return multipleTracksAvailable; }
	public void setMultipleTracksAvailable(boolean multipleTracksAvailable) {
		this.multipleTracksAvailable = multipleTracksAvailable;
	}
}
