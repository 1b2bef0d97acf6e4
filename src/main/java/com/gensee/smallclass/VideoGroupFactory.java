/*
 * Pools VideoGroup objects so their inflated views can be reused. getVideoGroup takes the oldest
 * pooled group or builds a new one, and recycleVideoGroup resets a group and returns it to the
 * pool.
 */
package com.gensee.smallclass;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VideoGroupFactory {
    private List<VideoGroup> videoGroupList = new ArrayList<>();

    public VideoGroup getVideoGroup(Context context) {
        if (videoGroupList.size() > 0) {
            return videoGroupList.remove(0);
        } else {
            VideoGroup videoGroup = new VideoGroup(context);
            return videoGroup;
        }
    }

    public void recycleVideoGroup(VideoGroup videoGroup) {
        videoGroup.setUserId(-1);
        videoGroup.setShowVideo(false);

        // The contains check keeps a single instance from entering the pool twice.
        if (!videoGroupList.contains(videoGroup)) {
            videoGroupList.add(videoGroup);
        }
    }
}
