package com.dh.framework.config;

/**
 * Base of the plugins' constant holders (PushScheme, GVoiceScheme).
 */
public class DHScheme {
}
