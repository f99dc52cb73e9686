/*
 * Stand-in for the plugin loader's DLIntent (the dynamic-load-apk framework can't be had here): names the plugin
 * package and the plugin activity to start.
 */
package com.ixlero.sdk.slidebar.plug.internal;

import android.content.Intent;

public class DLIntent extends Intent {

	private final String pluginPackage;
	private final String pluginClass;

	public DLIntent(String pluginPackage, String pluginClass) {
		this.pluginPackage = pluginPackage;
		this.pluginClass = pluginClass;
	}

	public String getPluginPackage() {
		return pluginPackage;
	}

	public String getPluginClass() {
		return pluginClass;
	}
}
