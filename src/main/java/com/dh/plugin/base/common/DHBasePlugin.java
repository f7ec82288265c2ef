/*
 * Gives every plugin kind default version answers, 0 from pluginVersion and "0" from sdkVersion,
 * unless a subclass overrides them.
 */
package com.dh.plugin.base.common;

import com.dh.plugin.base.IDHPluginSub;

public abstract class DHBasePlugin implements IDHPluginSub {

	@Override
	public float pluginVersion() {
		return 0f;
	}

	@Override
	public String sdkVersion() {
		return "0";
	}
}
