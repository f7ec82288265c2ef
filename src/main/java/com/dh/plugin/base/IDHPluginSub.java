package com.dh.plugin.base;

/**
 * Members shared by every plugin kind.
 */
public interface IDHPluginSub {
	float pluginVersion();

	String sdkVersion();
}
