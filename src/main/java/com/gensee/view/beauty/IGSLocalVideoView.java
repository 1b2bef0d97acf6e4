package com.gensee.view.beauty;

import com.gensee.view.ILocalVideoView;

/**
 * A local video view that hosts the camera preview itself (GSLocalVideoView).
 */
public interface IGSLocalVideoView extends ILocalVideoView {
}
