package com.gensee.video;

/**
 * The engine's video parameters (filled by videoGetParam, handed to the capture by
 * startCaptureVideo). Same fields as the capture side's VideoParam, so either capture can read it.
 */
public class VideoParam extends com.gensee.videoparam.VideoParam {
}
