package com.dh.plugin;

/**
 * Scheme bases that each plugin kind's scheme classes extend.
 */
public class DHPluginScheme {

	public static class Push {
	}

	public static class Voice {
	}
}
