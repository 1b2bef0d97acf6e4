/*
 * Pairs a user id and a show-video flag with the VideoViewGroup that renders that user; a user id
 * of -1 marks a group with no user assigned. Only the Context constructor creates a view group,
 * and setUserId and setHardDecode call straight into it, so those two need a group built that way.
 */
package com.gensee.smallclass;

import android.content.Context;

public class VideoGroup implements Cloneable {
    private long userId;
    private boolean isShowVideo = false;
    private VideoViewGroup videoViewGroup;

    {
        userId = -1L;
        isShowVideo = false;
        videoViewGroup = null;
    }

    public VideoViewGroup getVideoViewGroup() {
        return videoViewGroup;
    }

    public void setVideoViewGroup(VideoViewGroup videoViewGroup) {
        this.videoViewGroup = videoViewGroup;
    }

    public VideoGroup(Context context) {
        videoViewGroup = new VideoViewGroup(context);
        userId = -1L;
    }

    public VideoGroup() {
    }

    public void setUserId(long userId) {
        this.userId = userId;
        videoViewGroup.setViewTag(userId);
    }

    public void setShowVideo(boolean showVideo) {
        isShowVideo = showVideo;
    }

    public boolean isShowVideo() {
        return isShowVideo;
    }

    public long getUserId() {
        return userId;
    }

    public void setHardDecode(boolean hardDecode) {
        videoViewGroup.setHardDecode(hardDecode);
    }

    /**
     * Makes a shallow copy, so the new group shares the same VideoViewGroup and copies handed to
     * observers still point at the live views.
     */
    public VideoGroup copyVideoGroup(VideoGroup otherVideoGroup) {
        VideoGroup videoGroup = new VideoGroup();
        videoGroup.videoViewGroup = otherVideoGroup.videoViewGroup;
        videoGroup.userId = otherVideoGroup.userId;
        videoGroup.isShowVideo = otherVideoGroup.isShowVideo;
        return videoGroup;
    }
}
