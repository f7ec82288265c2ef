package com.dh.push;

import com.dh.plugin.base.push.DHBasePush;

/**
 * Base of the push channels DHPush2<name> that PushDispatcher creates.
 */
public abstract class BasePushChannel extends DHBasePush {
}
