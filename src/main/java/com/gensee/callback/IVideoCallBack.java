/*
 * Receives video events and raw frames. RTLive overrides several of these, calling the superclass
 * first and then passing joins, leaves and frames on to VideosManager and VideoGroupManager.
 */
package com.gensee.callback;

import com.gensee.routine.UserInfo;

/**
 * Video events of the room and the frames to render.
 */
public interface IVideoCallBack {
    void onVideoJoinConfirm(boolean ret);

    void onVideoCameraAvailiable(boolean isAvailable);

    void onVideoCameraOpened();

    void onVideoCameraClosed();

    void onVideoJoin(UserInfo userInfo);

    void onVideoLeave(long userId);

    void onVideoActived(UserInfo userInfo, boolean isActived);

    void onVideoDisplay(UserInfo userInfo);

    void onVideoUndisplay(long userId);

    void onVideoDataRender(long userId, int nWidth, int nHeight, int nFormat, float zoomPercent, byte[] frameData);
}
