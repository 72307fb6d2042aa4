// Stand-in for the player SDK's DataSourceBuilder.
package com.akamai.amp.media.exowrapper2;

import android.content.Context;

import com.akamai.amp.exoplayer2.RenderersFactory;
import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.exoplayer2.upstream.HttpDataSource;

import java.util.HashMap;

public class DataSourceBuilder {
	public static HttpDataSource.Factory buildHttpDataSourceFactory() {
		HttpDataSource.Factory factory = new HttpDataSource.Factory();
		setProperties(AMPPreSettings.getPreSettingsInstance().getHttpHeaders(), factory);
		return factory;
	}

	public static void setProperties(HashMap<String, String> properties, HttpDataSource.Factory factory) {
		factory.setDefaultRequestProperties(properties);
	}

	/**
	 * Ignores both arguments and returns an empty factory, whereas the SDK builds real renderers
	 * from the context.
	 */
	public static RenderersFactory buildRendererFactory(Context context, boolean preferExtensionDecoders) {
		return new RenderersFactory() {};
	}
}
