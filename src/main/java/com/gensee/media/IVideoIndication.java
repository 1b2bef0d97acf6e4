/*
 * Receiver contract for frames, delivered as VideoData or as a byte array plus width and height.
 */
package com.gensee.media;

public interface IVideoIndication {

    public static enum RenderMode {
        RM_FILL_XY, RM_ADPT_XY, RM_CENTER, RM_FILL_CENTER_CROP,
    }

    public void onReceiveFrame(VideoData videoData);

    public void onReceiveFrame(byte[] array, int width, int height);

    public void renderDefault();
}
