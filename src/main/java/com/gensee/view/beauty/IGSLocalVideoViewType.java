package com.gensee.view.beauty;

/**
 * Which render child GSLocalVideoView builds.
 */
enum IGSLocalVideoViewType {
    TYPE_TEXTUREVIEW, TYPE_GLSURFACEVIEW
}
