/*
 * Keeps the ordered list of small class video groups, one per user, and publishes every change to
 * registered Observers as a list of shallow copies. Groups come from a VideoGroupFactory pool and
 * go back to it on removal or reconnect, with both the list and the pool guarded by lockObject.
 * Observers are notified outside the lock, on the thread that made the change.
 * setApplicationContext must run before addVideoGroup, which needs the context to build new views.
 */
package com.gensee.smallclass;

import android.content.Context;

import com.gensee.media.IVideoIndication;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VideoGroupManager {
    private final static String TAG = "VideoGroupManager";
    private Object lockObject = new Object();
    private List<VideoGroup> videoGroups;
    private VideoGroupFactory videoGroupFactory;
    private Context context;

    private VideoGroupObservable observableVideoGroups;
    private int totalHeight = 0;

    public int getTotalHeight() {
        return totalHeight;
    }

    public void setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }

    /**
     * java.util.Observable notifies only after setChanged, so each publish marks the change first.
     * The copies let observers walk the list without holding the lock while still sharing each
     * group's views.
     */
    private class VideoGroupObservable extends Observable {
        public void update() {
            List<VideoGroup> videoGroupListTamp = null;
            synchronized (lockObject) {
                videoGroupListTamp = new ArrayList<>();
                for (VideoGroup videoGroup : videoGroups) {
                    videoGroupListTamp.add(videoGroup.copyVideoGroup(videoGroup));
                }
            }
            if (videoGroupListTamp != null) {
                setChanged();
                observableVideoGroups.notifyObservers(videoGroupListTamp);
            }

        }


        /**
         * Publishes a one-element list holding a fresh VideoGroup with user id -1, video hidden
         * and no view group, instead of an empty list.
         */
        public void updateReconnect() {
            List<VideoGroup> videoGroupListTamp = null;
            synchronized (lockObject) {
                videoGroupListTamp = new ArrayList<VideoGroup>();
                VideoGroup videoGroup = new VideoGroup();
                videoGroupListTamp.add(videoGroup);
            }
            if (videoGroupListTamp != null) {
                setChanged();
                observableVideoGroups.notifyObservers(videoGroupListTamp);
            }
        }
    }

    public VideoGroupManager() {
        videoGroups = new ArrayList<>();
        videoGroupFactory = new VideoGroupFactory();
        observableVideoGroups = new VideoGroupObservable();
    }

    /**
     * The JVM initialises this holder class on the first getInstance call, which creates the
     * shared instance lazily without extra locking; the public constructor can still make separate
     * instances.
     */
    private static class VideoViewsManagerLazy {
        private static VideoGroupManager videosManager = new VideoGroupManager();
    }


    public void setApplicationContext(Context context) {
        this.context = context;
        initVideoGroup();
        notifyData();
    }

    /**
     * Drops every observer and clears the list without notifying anyone, so observers must
     * register again afterwards.
     */
    public void reset() {
        totalHeight = 0;
        observableVideoGroups.deleteObservers();
        initVideoGroup();
    }

    public void notifyData() {
        observableVideoGroups.update();
    }

    private void initVideoGroup() {
        synchronized (lockObject) {
            videoGroups.clear();
        }
    }

    public void registerObserver(Observer o) {
        observableVideoGroups.addObserver(o);
    }

    public static VideoGroupManager getInstance() {
        return VideoViewsManagerLazy.videosManager;
    }


    /**
     * 增加小班课音视频
     *
     * @param top 增加在头部或末尾
     */
    public void addVideoGroup(long userId, boolean top, boolean showVideo) {
        VideoGroup videoGroup;
        synchronized (lockObject) {
            // The pool is shared with the removal paths, so it is read under the same lock as the
            // list.
            videoGroup = videoGroupFactory.getVideoGroup(context.getApplicationContext());
        }
        // setUserId also retags the group's view with the new id.
        videoGroup.setUserId(userId);
        videoGroup.setShowVideo(showVideo);

        synchronized (lockObject) {
            if (top) {
                videoGroups.add(0, videoGroup);
            } else {
                videoGroups.add(videoGroup);
            }
        }

        notifyData();
    }

    /**
     * 移除
     *
     * @param userId
     */
    public void removeVideoGroup(long userId) {
        // Only the first group with the id is removed; the break right after remove stops the
        // iterator from being used again on the changed list. Nothing is published when the id is
        // absent.
        boolean isPresent = false;
        synchronized (lockObject) {
            for (VideoGroup videoGroup : videoGroups) {
                if (videoGroup.getUserId() == userId) {
                    videoGroups.remove(videoGroup);
                    videoGroupFactory.recycleVideoGroup(videoGroup);
                    isPresent = true;
                    break;
                }
            }
        }

        if (isPresent) {
            notifyData();
        }
    }

    /**
     * 更新是否显示视频
     *
     * @param userId
     * @param isShowVideo
     */
    public void updateVideoGroup(long userId, boolean isShowVideo) {
        boolean isPresent = false;
        // Every group with the id is updated, and a publish happens only on a real change, so
        // passing the same value twice notifies once.
        synchronized (lockObject) {
            for (VideoGroup videoGroup : videoGroups) {
                if (videoGroup.getUserId() == userId) {
                    if (videoGroup.isShowVideo() != isShowVideo) {
                        videoGroup.setShowVideo(isShowVideo);
                        isPresent = true;
                    }
                }
            }
        }
        if (isPresent) {
            notifyData();
        }
    }

    /**
     * 根据userId 获取到indication
     *
     * @param userId
     * @return
     */
    private IVideoIndication getVideoIndication(long userId) {
        synchronized (lockObject) {
            for (VideoGroup videoGroup : videoGroups) {
                if (videoGroup.getUserId() == userId) {
                    return videoGroup.getVideoViewGroup().getVideoIndication();
                }
            }
        }
        return null;
    }

    /**
     * 设置渲染
     *
     * @param userId
     * @param width
     * @param height
     * @param x
     * @param y
     * @param data
     */
    public void onVideoDataRender(long userId, int width, int height, int x, float y, byte[] data) {
        // Frames for ids that have no group are dropped; the group's view picks its render view
        // from the preference on every frame.
        IVideoIndication videoIndication = getVideoIndication(userId);
        if (videoIndication != null) {
            videoIndication.onReceiveFrame(data, width, height);

        }

    }


    /**
     * Returns every group to the pool before clearing the list, then publishes the placeholder
     * list from updateReconnect.
     */
    public void onRoomReconnect() {
        synchronized (lockObject) {
            for (VideoGroup videoGroup : videoGroups) {
                videoGroupFactory.recycleVideoGroup(videoGroup);
            }
            videoGroups.clear();
        }
        observableVideoGroups.updateReconnect();
    }
}
