/*
 * Empty abstract layer over DHBaseVoice that the GVoice channel class extends.
 */
package com.dh.voice;

import com.dh.plugin.base.voice.DHBaseVoice;

public abstract class IDHVoiceUnion extends DHBaseVoice {
}
