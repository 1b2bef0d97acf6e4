/*
 * Declares static native entry points for pixel-format conversion, rotation with cropping, pixel
 * reads and buffer copying. All of them are backed by libraries loaded when the class initialises.
 */
package com.gensee.convert;

import java.nio.ByteBuffer;

public class VideoCoreLibrary {
    
    static {
        // Both loads run once at class initialisation, and a missing library makes the first use
        // of the class fail with a link error.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("android_videocore");
    }
    
    public static native void OnRotationCropData(byte[] data, int data_size, int bytes_per_pixel,
            int rotation, int is_flip_x, Object crop_output_data, int crop_width, int crop_height);
    
    /**
     * convert RGBA data to YV12.
     */
    public static native void RGBAtoYV12(Object input, Object output, Object temp,
            int picWidth, int picHeight);
    
    public static native void RGBABYTEtoYV12(byte[] input, int picWidth, int picHeight, byte[] output);
    
    /**
     * convert input data to I420.
     */
    public static native boolean ConvertToI420(byte [] input, byte [] output, int width, int height, int src_stride);
    
    public static native void glReadPixels(int x, int y, int width, int height, int format, int type);
    
    public static native void copyToByteArray(ByteBuffer from, byte[] to, int length, int offset, int to_stride);
    
    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
    
    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
}
