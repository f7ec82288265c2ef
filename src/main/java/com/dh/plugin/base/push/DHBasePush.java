package com.dh.plugin.base.push;

import com.dh.plugin.base.common.DHBasePlugin;

/**
 * Base of the push facade and its channels; every IDHPush member is left to them.
 */
public abstract class DHBasePush extends DHBasePlugin implements IDHPush {
}
