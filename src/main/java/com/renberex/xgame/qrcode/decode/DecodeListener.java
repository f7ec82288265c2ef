package com.renberex.xgame.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

/**
 * 解码器的解码回调
 */
public interface DecodeListener extends ResultPointCallback {

    /**
     * Called when decoding a source finds nothing, so no result or bitmap is passed.
     */
    void onDecodeFailed(LuminanceSource source);

    /**
     * @param rawResult  成功的结果
     * @param source     图像资源
     * @param barcode    黑白位图
     */
    void onDecodeSuccess(Result rawResult, LuminanceSource source, Bitmap barcode);
}
