package com.quanevan.scanning.camera;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * 把相机的预览帧交给 ZXing 解码。
 */
public class CameraManager {

    /**
     * Wraps a YUV preview frame (its Y plane comes first) as a luminance source over the whole
     * frame.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
