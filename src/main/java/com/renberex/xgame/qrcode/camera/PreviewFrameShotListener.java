/*
 * Callback that hands over raw camera preview frame bytes with their size.
 */
package com.renberex.xgame.qrcode.camera;

import android.hardware.Camera.Size;

/**
 * 预览的帧数据
 */
public interface PreviewFrameShotListener {

    void onPreviewFrame(byte data[], Size cameraSize);
}
