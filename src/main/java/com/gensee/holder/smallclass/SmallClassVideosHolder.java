/*
 * Lays out a vertical column of video tiles inside a FrameLayout root and acts as an Observer of
 * VideoGroupManager. Each update copies the group list and removes child views whose Long tag
 * matches no group. It then places tiles one fifth of the manager's total height apart and adds a
 * "more" or "hide" bar according to the mode tag stored on videoMoreView; the root height is set
 * to fit. The user's own tile receives the local video holder's view. Every tile gets a
 * MedalAskCountHolder, which is refreshed from RxBus enable events and from onNotifyMedalCount on
 * the main thread.
 */
package com.gensee.holder.smallclass;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.medalpraise.medal.MedalCount;
import com.gensee.holder.medalpraise.medal.MedalImpl;
import com.gensee.holder.medalpraise.medal.OnRtMedalSendListener;
import com.gensee.glivesdk.holder.pad.PadReceiverLocalVideoHolder;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.smallclass.OnSmallClassMultiListener;
import com.gensee.smallclass.VideoGroup;
import com.gensee.smallclass.VideoGroupManager;
import com.gensee.smallclass.VideoViewGroup;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SmallClassVideosHolder extends BaseHolder implements Observer, OnMedalsAskListener {
    /**
     * Values of the mode tag kept on videoMoreView. HIDE collapses the column to its first tile,
     * and EXPAND shows every tile.
     */
    public static final String HIDE = "hide";//默认为收起模式
    public static final String EXPAND = "expand";
    private static final String TAG = "SmallClassVideosHolder";
    /**
     * Copy of the groups from the last layout, read by the medal refreshes; it is cleared when the
     * list becomes empty.
     */
    private List<VideoGroup> videoGroups = new ArrayList<>();
    private View videoMoreView;
    private View videoHideView;
    private int videoMoreHeight;
    private int videoHideHeight;
    private int videoMoreMargin;
    /**
     * Taken from the constructor data; its root view is moved into the user's own tile.
     */
    private PadReceiverLocalVideoHolder localVideoHolder;
    private MedalImpl medalImpl;
    private OnRtMedalSendListener onRtMedalSendListener;
    private OnSmallClassMultiListener onSmallClassMultiListener;

    public SmallClassVideosHolder(View rootView, Object data) {
        super(rootView, data);

    }

    public void setMedalImpl(MedalImpl medalImpl) {
        this.medalImpl =medalImpl;
        // Must be called before any update with medals enabled, because processUserMedals
        // dereferences medalImpl.
        medalImpl.setOnMedalsAskListener(this);

    }

    public void setOnRtMedalSendListener(OnRtMedalSendListener onRtMedalSendListener) {
        this.onRtMedalSendListener = onRtMedalSendListener;
    }

    public void setOnSmallClassMultiListener(OnSmallClassMultiListener onSmallClassMultiListener) {
        this.onSmallClassMultiListener = onSmallClassMultiListener;
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {

        // Data of any other type leaves localVideoHolder null, and processSelfAsk then does
        // nothing.
        if (data != null && data instanceof PadReceiverLocalVideoHolder) {
            localVideoHolder = (PadReceiverLocalVideoHolder) data;
        }

        VideoGroupManager.getInstance().registerObserver(this);

        videoMoreView = LayoutInflater.from(getContext()).inflate(R.layout.smallclass_multi_more_layout, null);
        // Switches to EXPAND, drops the more bar, and asks the manager to push its data again so
        // that updateVideosLayout runs with every tile.
        videoMoreView.setOnClickListener(v -> {
            videoMoreView.setTag(EXPAND);
            ((FrameLayout) rootView).removeView(videoMoreView);
            VideoGroupManager.getInstance().notifyData();
        });
        videoMoreView.setTag(HIDE);
        videoHideView = LayoutInflater.from(getContext()).inflate(R.layout.smallclass_multi_hide_layout, null);
        // Switches back to HIDE, drops the hide bar, and asks for a new layout pass.
        videoHideView.findViewById(R.id.hidely).setOnClickListener(v -> {
            videoMoreView.setTag(HIDE);
            ((FrameLayout) rootView).removeView(videoHideView);
            VideoGroupManager.getInstance().notifyData();
        });
        Resources resources = getContext().getResources();
        videoMoreHeight = resources.getDimensionPixelSize(R.dimen.smallclass_multi_more);
        videoHideHeight = resources.getDimensionPixelSize(R.dimen.smallclass_multi_hide);
        videoMoreMargin = resources.getDimensionPixelSize(R.dimen.smallclass_multi_more_margint);
        // Medal-enable events refresh medal visibility on every cached tile on the main thread;
        // the subscription is handed to a shared disposable manager.
        Disposable disposable = RxBus.getInstance().toObserverable(RxEvent.OnMedalEnable.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onMedalEnable -> processMedalsEnable());
        RxDisposableManager.getIns().addDisposable(disposable);

    }

    private boolean isVideosViewExpand(String tag) {
        return EXPAND.equals(tag);
    }

    private boolean isVideosViewHide(String tag) {
        return HIDE.equals(tag);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Empties the local-video container of every cached tile, resets to collapsed, wraps the root
     * height and removes all children. The root must be a FrameLayout whose layout params are
     * RelativeLayout.LayoutParams.
     */
    private void processEmpty() {
        for (VideoGroup videoGroup : videoGroups) {
            videoGroup.getVideoViewGroup().getRlLocal().removeAllViews();
        }
        videoGroups.clear();
        videoMoreView.setTag(HIDE);

        RelativeLayout.LayoutParams toppLayoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        toppLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(toppLayoutParams);
        ((FrameLayout) rootView).removeAllViews();
    }

    private void updateVideosLayout(List<VideoGroup> videoGroups) {

        // A single placeholder with user id -1 and no view group is treated the same as an empty
        // list.
        if (videoGroups.size() == 1 && videoGroups.get(0).getUserId() == -1 && videoGroups.get(0).getVideoViewGroup() == null) {
            processEmpty();
            return;
        }

        if (videoGroups.size() <= 0) {
            processEmpty();
            return;
        }

        this.videoGroups.clear();
        this.videoGroups.addAll(videoGroups);
        // Row height; for example, a total of 1000 px gives rows of 200 px.
        int oneHeight = VideoGroupManager.getInstance().getTotalHeight() / 5;

        String type = (String) videoMoreView.getTag();
        int allSize = videoGroups.size();
        int showing = allSize;
        FrameLayout frameLayout = (FrameLayout) rootView;

        // Drops tiles of users who have left before any tile is placed; untagged children such as
        // the bars are kept.
        processDeleteView(videoGroups, frameLayout);

        // In collapsed mode with two or more groups, only the first tile is drawn.
        if (isVideosViewHide(type) && allSize > 1) {
            showing = 1;
        }

        int j = 0;
        for (j = 0; j < showing; j++) {
            updateVideoByIndex(videoGroups.get(j), j);
        }

        // After the loop, j equals showing, so the height covers exactly the tiles drawn.
        int totalHeight = j * oneHeight;
        if (isVideosViewHide(type) && allSize > 1) {

            // With oneHeight 200, a more-bar height of 40 and a margin of 10, the bar sits at top
            // 210 and the root becomes 200 + 40 + 20 = 260 px tall.
            if (videoMoreView.getParent() == null) {
                FrameLayout.LayoutParams moreLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoMoreHeight);
                moreLayoutParams.topMargin = oneHeight + videoMoreMargin;
                moreLayoutParams.bottomMargin = videoMoreMargin;
                frameLayout.addView(videoMoreView, moreLayoutParams);
            }

            totalHeight += videoMoreHeight + videoMoreMargin * 2;
        } else if (isVideosViewExpand(type)) {

            // Expanded mode with a single group falls back to collapsed and removes the hide bar.
            if (videoGroups.size() == 1) {
                videoMoreView.setTag(HIDE);
                ((FrameLayout) rootView).removeView(videoHideView);
            } else {
                // The expanded height is fixed at four rows whatever the count; for example, 200
                // gives 800. The hide bar is removed and added again so that it is the last child
                // and overlays the bottom edge.
                totalHeight = oneHeight * 4;
                frameLayout.removeView(videoHideView);
                if (videoHideView.getParent() == null) {
                    FrameLayout.LayoutParams moreLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHideHeight);
                    moreLayoutParams.topMargin = totalHeight - videoHideHeight;
                    frameLayout.addView(videoHideView, moreLayoutParams);
                }
            }
        }

        RelativeLayout.LayoutParams toppLayoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        toppLayoutParams.height = totalHeight;
        rootView.setLayoutParams(toppLayoutParams);

        // Passes the tiles being shown as the list to keep, so processDeleteView removes the tiles
        // of the hidden users.
        if (allSize > showing) {

            List<VideoGroup> toBeRemoves = new ArrayList<>();
            for (int i = 0; i < showing; i++) {
                toBeRemoves.add(videoGroups.get(i));
            }
            if (toBeRemoves.size() > 0) {
                processDeleteView(toBeRemoves, frameLayout);
            }

        }

    }

    /**
     * A child is kept only if its Long tag equals some group's user id. Matches are collected
     * first and removed afterwards so that the child indices do not shift during the scan.
     */
    private void processDeleteView(List<VideoGroup> videoGroups, FrameLayout frameLayout) {
        int childCount = frameLayout.getChildCount();
        List<View> toBeRemoves = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View childAt = frameLayout.getChildAt(i);
            Object tag = childAt.getTag();
            boolean isDel = true;
            if (tag != null && tag instanceof Long) {
                long tagUserid = (long) tag;
                for (VideoGroup group : videoGroups) {
                    if (group.getUserId() == tagUserid) {
                        isDel = false;
                        break;
                    }
                }

                if (isDel) {
                    toBeRemoves.add(childAt);
                }

            }
        }

        for (View toBeRemove : toBeRemoves) {
            frameLayout.removeView(toBeRemove);
        }
    }

    private void updateVideoByIndex(VideoGroup videoGroup, int index) {
        if (!videoGroup.isShowVideo()) {
            videoGroup.getVideoViewGroup().renderDefault();
        }
        // The hard-decode preference is read again on every placement.
        videoGroup.setHardDecode(GLiveSharePreferences.getIns().getBoolean("glive.pub.video.decode.type"));
        int oneHeight = VideoGroupManager.getInstance().getTotalHeight() / 5;
        // Tiles are 16:9; for example, a height of 200 gives a width of 355 (355.55 truncated).
        int oneWidth = (int) (oneHeight * (16.0 / 9.0));
        int originYPix = oneHeight * index;

        View childView = videoGroup.getVideoViewGroup().getView();
        if (childView != null) {
            // An attached tile is only moved to its new row and keeps its existing size; a
            // detached tile gets new params with the row size.
            if (childView.getParent() != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childView.getLayoutParams();
                params.leftMargin = 0;
                params.topMargin = originYPix;
                childView.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(oneWidth, oneHeight);
                params.leftMargin = 0;
                params.topMargin = originYPix;
                // The user's own tile is inserted at index 0, so it is drawn beneath the other
                // children.
                if (isSelf(videoGroup)) {
                    ((FrameLayout) rootView).addView(childView, 0, params);
                } else {
                    ((FrameLayout) rootView).addView(childView, params);
                }
            }
        } else {
            GenseeLog.w(TAG, "updateVideoByIndex childView is null");
        }

        if (onSmallClassMultiListener != null && onSmallClassMultiListener.getSelf() != null && videoGroup.getUserId() == onSmallClassMultiListener.getSelf().getId()) {
            processSelfAsk(videoGroup.getVideoViewGroup(), index, onSmallClassMultiListener.getSelf());
        }

        processUserMedals(videoGroup);
        processMedalEnable(videoGroup);
    }

    private boolean isSelf(VideoGroup videoGroup) {
        return onSmallClassMultiListener != null && onSmallClassMultiListener.getSelf() != null && videoGroup.getUserId() == onSmallClassMultiListener.getSelf().getId();
    }

    /**
     * Puts the local video holder's root view inside the tile's local container so that it fills
     * it. If it is already there, only its params are reset; otherwise it is detached from its old
     * parent and the holder's removeView is called before it is added.
     */
    private void processSelfAsk(VideoViewGroup videoViewGroup, int j, UserInfo self) {
        if (localVideoHolder != null) {
            RelativeLayout rlLocal = videoViewGroup.getRlLocal();
            ViewGroup parent = (ViewGroup) localVideoHolder.getRootView().getParent();
            localVideoHolder.getlocalTextureVideoView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            localVideoHolder.getTmpTop().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (parent == rlLocal) {
                localVideoHolder.getRootView().setLayoutParams(params);
            } else {
                if (parent != null) {
                    parent.removeView(localVideoHolder.getRootView());
                    localVideoHolder.removeView();
                }
                rlLocal.addView(localVideoHolder.getRootView(), params);
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The layout touches views, so it runs directly only on the main thread and is posted
        // otherwise; arg is cast to List<VideoGroup>.
        if (GenseeUtils.isMainThread()) {
            updateVideosLayout((List<VideoGroup>) arg);
        } else {
            post(() -> updateVideosLayout((List<VideoGroup>) arg));
        }
    }

    private void processMedalsEnable() {
        for (VideoGroup videoGroup : videoGroups) {
            processMedalEnable(videoGroup);
        }
    }

    private void processMedalEnable(VideoGroup videoGroup) {
        // Requires onRtMedalSendListener to be set. Medal counts show only when medals are enabled
        // and isSiteTraining is true.
        boolean isEnable = onRtMedalSendListener.onRtGetMedalEnable();
        isEnable = isEnable && onRtMedalSendListener.isSiteTraining();
        VideoViewGroup videoViewGroup = videoGroup.getVideoViewGroup();

        // The holder is created lazily from the tile's medalRl view; tiles that have no view are
        // skipped.
        MedalAskCountHolder holder = videoViewGroup.getMedalAskHolder();
        if (holder == null) {
            if (videoViewGroup.getView() == null) {
                return;
            }
            holder = new MedalAskCountHolder(videoViewGroup.getView().findViewById(R.id.medalRl), null);
            videoViewGroup.setMedalAskHolder(holder);
        }
        holder.medalVisible(isEnable);
    }

    private void processUserMedals(VideoGroup videoGroup) {
        VideoViewGroup videoViewGroup = videoGroup.getVideoViewGroup();

        MedalAskCountHolder holder = videoViewGroup.getMedalAskHolder();
        if (holder == null) {
            if (videoViewGroup.getView() == null) {
                return;
            }
            holder = new MedalAskCountHolder(videoViewGroup.getView().findViewById(R.id.medalRl), null);
            videoViewGroup.setMedalAskHolder(holder);
        }
        boolean isEnable = onRtMedalSendListener.onRtGetMedalEnable();
        isEnable = isEnable && onRtMedalSendListener.isSiteTraining();

        // Falls back to an empty name when the user is not known.
        String name = "";
        if (onRtMedalSendListener != null) {
            UserInfo userInfo = onRtMedalSendListener.onRTGetUserInfoById(videoGroup.getUserId());
            if (userInfo != null) {
                name = userInfo.getName();
            }
        }
        if (isEnable) {
            MedalCount medalCount = medalImpl.getMedalCountByUserId(videoGroup.getUserId());
            // A cached entry with a user id above 0 is shown directly. Otherwise a count of 0 is
            // shown and medal info is requested; a later onNotifyMedalCount for that user runs
            // this method again.
            if (medalCount.getUserid() > 0) {
                // The cached name is replaced by the current one whenever the two differ.
                if (!"".equals(name) && !name.equals(medalCount.getName())) {
                    medalCount.setName(name);
                }
                holder.showMedalMsg(medalCount);
            } else {
                holder.showMedalMsg(new MedalCount(name, 0, videoGroup.getUserId()));
                onRtMedalSendListener.onRTGetMedalInfo(videoGroup.getUserId());
            }
        } else if (!"".equals(name)) {
            holder.showMedalMsg(new MedalCount(name, 0, videoGroup.getUserId()));
        }
    }

    @Override
    public void onNotifyMedalCount(MedalCount medalCount) {
        // Posted so that videoGroups is read on the view's thread; every group with a matching
        // user id is refreshed.
        post(() -> {
            for (VideoGroup videoGroup : videoGroups) {
                if (videoGroup.getUserId() == medalCount.getUserid()) {
                    processUserMedals(videoGroup);
                }
            }
        });
    }


    /**
     * Asks the manager to push its data again so that the column is rebuilt on resume.
     */
    public void onResume() {
        VideoGroupManager.getInstance().notifyData();
    }
}
