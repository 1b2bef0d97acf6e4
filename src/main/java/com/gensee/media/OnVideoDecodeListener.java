package com.gensee.media;

/**
 * Told about each decoded frame. buf is null when the decoder renders straight to its Surface;
 * width and height are then the size of the decoded stream.
 */
public interface OnVideoDecodeListener {

    public void onDecodeData(byte[] buf, int width, int height);
}
