package com.gensee.view.beauty;

/**
 * Marks the render child of GSLocalVideoView: a GSTextureView or a GSGlSurfaceView.
 */
interface IGSLocalVideoViewImp {
}
