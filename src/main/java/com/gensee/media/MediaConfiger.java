package com.gensee.media;

/**
 * Process-wide media settings read by the capture and the encoder.
 */
public class MediaConfiger {

    private static final MediaConfiger configer = new MediaConfiger();

    /**
     * Key-frame interval in seconds; 0 lets the encoder use its own default.
     */
    private int iframeInterval = 0;

    /**
     * When set, the camera only previews and no frame is sent.
     */
    private boolean onlyPreview = false;

    public static MediaConfiger getConfiger() {
        return configer;
    }

    public int getIframeInterval() {
        return iframeInterval;
    }

    public boolean isOnlyPreview() {
        return onlyPreview;
    }
}
