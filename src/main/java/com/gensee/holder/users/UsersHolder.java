/*
 * Shows the live room's participant list and lets the host toggle each user's audio and video,
 * mute all audio, send a medal, mute chat or eject a user. A user-notify event from RxBus is
 * debounced, the user list is fetched and sorted on an IO thread, then reconciled with
 * pending-open state on the main thread and handed to the adapter. The fields videoOpeningUserId,
 * clickOpenVideoUserId, playingUserId and audioOpeningMap hold pending opens and current playback,
 * and both the bind code and the refresh read them. Delayed runnables show a failure dialog when
 * an open request does not complete, then call onNotifyUser so the list refreshes. medalSendHolder
 * is used without a null check while rows bind, so setMedalSendHolder has to run before the first
 * refresh.
 */
package com.gensee.holder.users;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.medalpraise.medal.MedalSendHolder;
import com.gensee.holder.video.UserVideoHolder;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.user.UserManager;
import com.gensee.util.GenseeUtils;
import com.gensee.util.ResManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GsImageDialog;
import com.gensee.webcast.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Registered with UserVideoHolder as its status listener, so video join, leave and close events
 * from the player update playingUserId and clickOpenVideoUserId here.
 */
public class UsersHolder extends BaseHolder implements UserVideoHolder.OnUserVideoStatusListener {

    public static final String TAG = "UsersHolder";

    private RecyclerView recyclerView;
    private UsersAdapter usersAdapter;

    /**
     * True when at least one non-host user had audio open at the last refresh; it enables the host
     * row's mute-all button.
     */
    private boolean isHaveOpenedAudio;
    //正在打开视频的用户ID
    private long videoOpeningUserId;
    //点击打开视频的用户ID
    private long clickOpenVideoUserId;
    //正在播放视频的用户ID
    private long playingUserId;
    //正在打开音频的用户
    private HashMap<Long, Runnable> audioOpeningMap;
    //发送勋章弹窗
    private MedalSendHolder medalSendHolder;
    //用户视频Holder
    private UserVideoHolder userVideoHolder;

    public UsersHolder(View view, Object o) {
        super(view, o);
    }

    public void setMedalSendHolder(MedalSendHolder medalSendHolder) {
        this.medalSendHolder = medalSendHolder;
    }

    public void setUserVideoHolder(UserVideoHolder userVideoHolder) {
        this.userVideoHolder = userVideoHolder;
        // Registering here is what lets onUserVideoJoin and onUserVideoLeave keep playingUserId
        // current.
        userVideoHolder.setOnUserVideoStatusListener(this);
    }

    @Override
    protected void initData(Object o) {

    }

    @Override
    protected void initComp(Object o) {
        recyclerView = (RecyclerView) findViewById(R.id.users_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        usersAdapter = new UsersAdapter();
        recyclerView.setAdapter(usersAdapter);

        // The 300 ms debounce folds a burst of notifications into one refresh: five events
        // arriving within 300 ms produce a single list fetch and sort. The flatMap runs each fetch
        // and sort on the IO scheduler, and observeOn brings the result back to the main thread
        // before any view or field is touched.
        Disposable disposable = RxBus.getInstance().toObserverable(RxEvent.OnUserNotifyEvent.class).debounce(300, TimeUnit.MILLISECONDS).
                flatMap((Function<RxEvent.OnUserNotifyEvent, ObservableSource<List<UserInfo>>>) event -> Observable.create(
                        (ObservableOnSubscribe<List<UserInfo>>) emitter ->
                        {
                            List<UserInfo> userInfoList = UserManager.getIns().getUserList();
                            //把用户按照角色、客户端类型和名称进行排序
                            CompareUserUtils compareUserUtils = new CompareUserUtils();
                            // Sorting with CompareUserUtils gives the order host, assistant,
                            // attendee, others, with client type and then name deciding within
                            // each tier.
                            Collections.sort(userInfoList, compareUserUtils);
                            emitter.onNext(userInfoList);
                        }).subscribeOn(Schedulers.io())

        ).observeOn(AndroidSchedulers.mainThread()).subscribe(users -> {
            // A local flag is used so the field changes only once, after every user has been
            // checked.
            boolean isHaveOpenedAudio = false;
            // These flags start true and flip to false when the tracked id is seen, so true after
            // the loop means that user is gone. For example, with videoOpeningUserId 42 and no
            // user 42 in the list, the flag stays true and the pending open is dropped.
            boolean isFindVideoOpeningUserIdAtList = true;
            boolean isFindPlayingUserIdAtList = true;
            for (UserInfo user : users) {
                // Hosts are skipped, so the host's own audio never enables mute-all.
                if (user.isHost()) {
                    continue;
                }
                long id = user.getId();
                if (user.IsAudioOpen()) {
                    isHaveOpenedAudio = true;
                }
                //正在打开视频的用户仍在列表中
                if (id == videoOpeningUserId) {
                    isFindVideoOpeningUserIdAtList = false;
                }
                // The pending user's video is now open, so the pending state clears; the shared
                // timeout is cancelled when that row binds with video open.
                if (user.IsVideoOpen() && videoOpeningUserId == id) {
                    videoOpeningUserId = 0;
                }
                if (id == playingUserId) {
                    isFindPlayingUserIdAtList = false;
                }
            }
            this.isHaveOpenedAudio = isHaveOpenedAudio;
            // The user whose open was pending has left, so the pending id is reset and the
            // 20-second timeout is cancelled; otherwise later video clicks would keep reporting an
            // open in progress.
            if (isFindVideoOpeningUserIdAtList) {
                videoOpeningUserId = 0;
                removeCallbacks(videoOpenRunner);
            }
            if (isFindPlayingUserIdAtList) {
                playingUserId = 0;
            }
            // Audio timeouts of users who left are dropped before the rows rebind.
            removeLeaveUserAudioCallbacks(users);
            // Rows bind after all fields above are updated, so each row reads the fresh pending
            // and audio state.
            usersAdapter.notifyData(users);
                }, e -> GenseeLog.i(TAG, e.getMessage())
        );
        // The subscription is handed to RxDisposableManager so it can be disposed from outside
        // this holder.
        RxDisposableManager.getIns().addDisposable(disposable);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 清除离开用户打开音频表达式
     */
    private void removeLeaveUserAudioCallbacks(List<UserInfo> userInfoList) {
        // Cancels the audio-open timeouts of users who are no longer in the list and deletes their
        // entries.
        if (audioOpeningMap == null || audioOpeningMap.size() == 0) {
            return;
        }
        // Keys are collected first and removed after the loop, because removing from a HashMap
        // while iterating its entrySet throws ConcurrentModificationException.
        List<Long> removeList = new ArrayList<>();
        Set<Map.Entry<Long, Runnable>> entrySet = audioOpeningMap.entrySet();
        for (Map.Entry<Long, Runnable> entry : entrySet) {
            // isLogin is true when the id is absent from the list. Example: the map holds 7 and 9
            // and the list holds only 9, so only 7's runnable is cancelled and its entry removed.
            boolean isLogin = true;
            for (int i = 0; i < userInfoList.size(); i++) {
                UserInfo userInfo = userInfoList.get(i);
                if (userInfo.getId() == entry.getKey()) {
                    isLogin = false;
                }
            }
            if (isLogin) {
                removeCallbacks(entry.getValue());
                removeList.add(entry.getKey());
            }
        }

        for (Long aLong : removeList) {
            audioOpeningMap.remove(aLong);
        }
    }

    /**
     * Called when a row binds with audio already open: the open succeeded, so that user's timeout
     * is cancelled and the user is no longer treated as opening.
     */
    private void removeAudioCallbacks(long userId) {
        if (audioOpeningMap == null || audioOpeningMap.size() == 0) {
            return;
        }
        removeCallbacks(audioOpeningMap.get(userId));
        audioOpeningMap.remove(userId);
    }

    @Override
    public void onSwitchSkin() {
        super.onSwitchSkin();
        // Rows load colours and drawables through ResManager at bind time, so a full rebind is
        // needed to apply the new skin.
        ResManager.setBackgroundColorResource(rootView, "mid_tab_bg_nor");
        usersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserVideoJoin(long userId) {
        // Records whose video is playing so a later open for another user can close it first.
        playingUserId = userId;
    }

    @Override
    public void onUserVideoLeave(long userId) {
        playingUserId = 0;
        // The clicked id is cleared only when the leaving video belongs to that same user.
        if (userId == clickOpenVideoUserId) {
            clickOpenVideoUserId = 0;
        }
    }

    @Override
    public void onUserVideoCloseClick() {
        // Closes the playing video only when there is one, and resets the id so a second close
        // click sends nothing.
        if (playingUserId != 0) {
            RTLive.getIns().getRtSdk().roomCloseUserVideo(playingUserId, null);
            playingUserId = 0;
        }
    }

    @Override
    public long getClickOpenVideoUserId() {
        return clickOpenVideoUserId;
    }


    /**
     * 用户音频是否正在打开
     *
     * @return
     */
    private boolean isAudioOpening(long userId) {
        // True only while a 10-second audio timeout is registered for the user, from the open
        // click until success, timeout or departure.
        return audioOpeningMap != null && audioOpeningMap.containsKey(userId);
    }

    private boolean isVideoOpening(long userId) {
        // The zero check means an unset videoOpeningUserId never matches a user whose id is 0.
        return videoOpeningUserId != 0 && videoOpeningUserId == userId;
    }

    /**
     * Holds one list reference that notifyData replaces wholesale; there is no diffing, so every
     * refresh rebinds every row.
     */
    private class UsersAdapter extends RecyclerView.Adapter<UsersViewHolder> {

        private List<UserInfo> users;


        UsersAdapter() {
            this.users = new ArrayList<>();
        }

        /**
         * The host's mute-all click reads this at click time, so it acts on the latest refreshed
         * list.
         */
        public List<UserInfo> getUsers() {
            return users;
        }

        /**
         * Replaces the reference instead of copying, then rebinds everything.
         */
        public void notifyData(List<UserInfo> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_item_layout, parent, false);
            return new UsersViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {
            holder.initValue(users.get(position));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    /**
     * 视频打开超时提示
     */
    private class VideoOpenRunner implements Runnable {
        /**
         * Set just before each posting, because this single runner instance is reused for every
         * video open request.
         */
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            // Runs 20 seconds after an open request unless a bind or refresh cancels it first. It
            // shows a failure message with the shortened name, clears the pending id and triggers
            // a user refresh so the row leaves its loading state.
            String message = String.format(getString(R.string.user_video_open_fail), GenseeUtils.formatUserNameLength(name));
            ((BaseActivity) getContext()).showCancelErrMsg(message, getString(R.string.i_known));
            videoOpeningUserId = 0;
            RTLive.getIns().onNotifyUser();
        }
    }

    /**
     * Starts a 10-second timeout for one user's audio open. The map is created on first use, and
     * the entry's presence is what isAudioOpening checks on later binds.
     */
    private void postDelayUserAudioError(ImageView ivUserAudio, View pdAudioContainer, UserInfo userInfo) {
        if (audioOpeningMap == null) {
            audioOpeningMap = new HashMap<>();
        }
        String name = userInfo.getName();
        // The name is captured at click time. When the timeout fires, it shows a queued dialog,
        // removes the user's entry and triggers a refresh so the row shows the audio icon again.
        Runnable runnable = () -> {
            String message = String.format(getString(R.string.user_audio_open_fail), GenseeUtils.formatUserNameLength(name));
            ((BaseActivity) getContext()).showQueueDialog(message);
            audioOpeningMap.remove(userInfo.getId());
            RTLive.getIns().onNotifyUser();
        };
        // The icon is swapped for the spinner immediately instead of waiting for the next refresh.
        ivUserAudio.setVisibility(View.GONE);
        pdAudioContainer.setVisibility(View.VISIBLE);
        postDelayed(runnable, 10000);
        // The entry is keyed by user id, so success, departure or the timeout itself can find and
        // remove it.
        audioOpeningMap.put(userInfo.getId(), runnable);
    }

    /**
     * Starts the video open timeout using one shared runner. Only one video open can be pending at
     * a time, enforced by the videoOpeningUserId check in the click handler.
     */
    private void postDelayUserVideoError(ImageView ivUserVideo, View pdVideoContainer, UserInfo userInfo) {
        if (videoOpenRunner == null) {
            videoOpenRunner = new VideoOpenRunner();
        }
        videoOpenRunner.setName(userInfo.getName());
        ivUserVideo.setVisibility(View.GONE);
        pdVideoContainer.setVisibility(View.VISIBLE);
        // Removing before posting restarts the 20-second countdown, so no earlier posting fires
        // alongside it.
        removeCallbacks(videoOpenRunner);
        postDelayed(videoOpenRunner, 20 * 1000);
    }

    /**
     * Null until the first video open click creates it.
     */
    private VideoOpenRunner videoOpenRunner;

    private class UsersViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView ivForbidChat;
        private TextView textView;
        private ImageView itemDivider;
        private ImageView ivUserAllSilence;
        private ImageView ivUserMedal;
        private ImageView ivUserAudio;
        private ImageView ivUserVideo;
        private ImageView ivUserMore;
        private RelativeLayout pdAudioContainer;
        private RelativeLayout pdVideoContainer;

        /**
         * Looks up every row view once; initValue then sets each of them on every bind.
         */
        public UsersViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ivTag);
            ivForbidChat = (ImageView) itemView.findViewById(R.id.ivForbidChat);
            textView = (TextView) itemView.findViewById(R.id.tvName);
            itemDivider = (ImageView) itemView.findViewById(R.id.itemDivider);
            ivUserAllSilence = (ImageView) itemView.findViewById(R.id.ivUserAllSilence);
            ivUserMedal = (ImageView) itemView.findViewById(R.id.ivUserMedal);
            ivUserAudio = (ImageView) itemView.findViewById(R.id.ivUserAudio);
            ivUserVideo = (ImageView) itemView.findViewById(R.id.ivUserVideo);
            ivUserMore = (ImageView) itemView.findViewById(R.id.ivUserMore);
            pdAudioContainer = (RelativeLayout) itemView.findViewById(R.id.pdAudioContainer);
            pdVideoContainer = (RelativeLayout) itemView.findViewById(R.id.pdVideoContainer);
        }

        /**
         * View holders are recycled, so each bind sets every view's visibility, image and listener
         * explicitly; leaving one unset would carry state from the user previously shown in this
         * row.
         */
        public void initValue(final UserInfo userInfo) {

            ResManager.setBackgroundColorResource(itemDivider, "tv_recycle_itemdivider_color");

            UserInfo self = RTLive.getIns().getSelf();
            final long userId = userInfo.getId();
            String userName = userInfo.getName();
            // The self check comes first, so a host viewing their own row gets the "me" suffix,
            // not the teacher suffix. For example, "Li" for the current user becomes "Li(" +
            // chat_me text + ")".
            if (self != null && self.getId() == userId) {
                userName += "(" + getString(R.string.chat_me) + ")";
            } else if (userInfo.isHost()) {
                userName = userName + "(" + getString(R.string.teacher) + ")";
            } else if (userInfo.isAssistant()) {
                // The assistant label depends on whether the room is a training room.
                userName = userName + "(" + (RTLive.getIns().isTraining() ? getString(R.string.assistant) : getString(R.string.panelist)) + ")";
            }
            textView.setText(userName);

            ResManager.setTextColor(textView, "tv_users_color");

            // A user who matches neither PC nor mobile is marked bRTUser, and such non-host rows
            // get no audio or video controls.
            boolean bRTUser = false;
            if (isPcClient(userInfo)) {
                ResManager.setImageDrawableResource(imageView, "desktop");
            } else if (isMobileClient(userInfo)) {
                ResManager.setImageDrawableResource(imageView, "phone");
            } else {
                bRTUser = true;
                ResManager.setImageDrawableResource(imageView, "e");
            }


            // INVISIBLE keeps the icon's space so the row layout does not shift when the mute
            // state changes.
            ivForbidChat.setVisibility(userInfo.IsChatMute() ? View.VISIBLE : View.INVISIBLE);

            ivUserMedal.setVisibility(getMedalImgVisibility(userInfo) ? View.VISIBLE : View.INVISIBLE);
            // The listener is attached even when the medal icon is hidden; it only fires while the
            // icon is visible.
            ivUserMedal.setOnClickListener(v -> medalSendHolder.sendMedalToUser(userInfo));
            ResManager.setImageDrawableResource(ivUserMedal, "ic_user_xz");
            //管理员（老师）
            if (userInfo.isHost()) {
                ivUserAllSilence.setVisibility(View.VISIBLE);
                ivUserAudio.setVisibility(View.GONE);
                pdAudioContainer.setVisibility(View.GONE);
                ivUserVideo.setVisibility(View.GONE);
                pdVideoContainer.setVisibility(View.GONE);
                ivUserMore.setVisibility(View.GONE);

                ResManager.setImageDrawableResource(ivUserAllSilence, "selector_user_all_silence");
                // Enabled only if some non-host user had audio open at the last refresh.
                ivUserAllSilence.setEnabled(isHaveOpenedAudio);
                ivUserAllSilence.setOnClickListener(v -> {
                    //关闭所有非主持人用户的音频
                    List<UserInfo> userList = usersAdapter.getUsers();
                    // Sends a close request to every non-host user whose audio was open in the
                    // list at click time; the icons update on the next user notification.
                    for (UserInfo user : userList) {
                        if (user.IsAudioOpen()) {
                            if (!user.isHost()) {
                                RTLive.getIns().getRtSdk().closeUserAudio(user.getId(), null);
                            }
                        }
                    }
                });
            } else {
                if (bRTUser) {
                    ivUserAudio.setVisibility(View.GONE);
                    pdAudioContainer.setVisibility(View.GONE);
                    ivUserVideo.setVisibility(View.GONE);
                    pdVideoContainer.setVisibility(View.GONE);
                } else {
                    // Audio and video icons appear only if the user reports a device; the state
                    // blocks below may override this.
                    ivUserAudio.setVisibility(userInfo.hasAudioDevice() ? View.VISIBLE : View.GONE);
                    ivUserVideo.setVisibility(userInfo.hasVideoDevice() ? View.VISIBLE : View.GONE);
                    ResManager.setImageDrawableResource(ivUserAudio, "selector_user_audio_status");
                    ResManager.setImageDrawableResource(ivUserVideo, "selector_user_video_status");
                    // Spinner layouts are cleared before a fresh one is inflated, so a recycled
                    // row does not accumulate loading views across binds.
                    pdAudioContainer.removeAllViews();
                    View audioView = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("user_device_loading_layout"), null);
                    RelativeLayout.LayoutParams audioParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pdAudioContainer.addView(audioView, audioParam);

                    pdVideoContainer.removeAllViews();
                    View videoView = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("user_device_loading_layout"), null);
                    RelativeLayout.LayoutParams videoParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pdVideoContainer.addView(videoView, videoParam);
                    // Audio is open, so any pending timeout for this user is cancelled and the
                    // icon shows as selected.
                    if (userInfo.IsAudioOpen()) {
                        removeAudioCallbacks(userId);
                        ivUserAudio.setSelected(true);
                        ivUserAudio.setVisibility(View.VISIBLE);
                        pdAudioContainer.setVisibility(View.GONE);
                    } else {
                        // Audio is closed, so the row shows the spinner while an open request is
                        // pending and the plain icon otherwise.
                        boolean isAudioOpening = isAudioOpening(userId);
                        pdAudioContainer.setVisibility(isAudioOpening ? View.VISIBLE : View.GONE);
                        ivUserAudio.setVisibility(isAudioOpening ? View.GONE : View.VISIBLE);
                        ivUserAudio.setSelected(false);
                    }
                    ivUserAudio.setOnClickListener(v -> {
                        // Audio cannot be toggled while the LOD is playing; the user gets a
                        // message instead.
                        if (RTLive.getIns().isLodPlaying()) {
                            ((BaseActivity) getContext()).showCancelErrMsg(getString(R.string.lod_playing_no_audio_open), getString(R.string.i_known));
                            return;
                        }
                        if (userInfo.IsAudioOpen()) {
                            //关闭权限在收到用户信息更新时更新ib状态
                            GenseeLog.i(TAG, "closeUserAudio userId:" + userId + ",name:" + userInfo.getName());
                            RTLive.getIns().getRtSdk().closeUserAudio(userId, null);
                        } else {
                            GenseeLog.i(TAG, "openUserAudio userId:" + userId + ",name:" + userInfo.getName());
                            RTLive.getIns().getRtSdk().openUserAudio(userId, null);
                            //打开超时提示
                            postDelayUserAudioError(ivUserAudio, pdAudioContainer, userInfo);
                        }
                    });
                    if (userInfo.IsVideoOpen()) {
                        // The shared timeout is cancelled only if no open is pending or the
                        // pending open belongs to this user. With videoOpeningUserId 42 and user
                        // 7's video already open, the runner keeps running for 42.
                        if (videoOpeningUserId == 0 || videoOpeningUserId == userId) {
                            removeCallbacks(videoOpenRunner);
                        }
                        ivUserVideo.setSelected(true);
                        ivUserVideo.setVisibility(View.VISIBLE);
                        pdVideoContainer.setVisibility(View.GONE);
                    } else {
                        // Video is closed, so the row shows the spinner only for the single user
                        // whose open is pending.
                        boolean isVideoOpening = isVideoOpening(userId);
                        pdVideoContainer.setVisibility(isVideoOpening ? View.VISIBLE : View.GONE);
                        ivUserVideo.setVisibility(isVideoOpening ? View.GONE : View.VISIBLE);
                        ivUserVideo.setSelected(false);
                    }

                    ivUserVideo.setOnClickListener(v -> {
                        if (userInfo.IsVideoOpen()) {
                            GenseeLog.i(TAG, "roomCloseUserVideo userId:" + userId + ",name:" + userInfo.getName());
                            RTLive.getIns().getRtSdk().roomCloseUserVideo(userId, null);
                        } else {
                            GenseeLog.i(TAG, "roomOpenUserVideo userId:" + userId + ",name:" + userInfo.getName() + ",videoOpeningUserId:" + videoOpeningUserId);
                            // Only one video open may be pending. A click during another user's
                            // pending open shows that user's name in an "opening" message instead.
                            if (videoOpeningUserId == 0) {
                                videoOpeningUserId = userId;
                                // Another user's playing video is closed first, so only one user
                                // video plays at a time.
                                if (playingUserId != 0 && playingUserId != userId) {
                                    //关闭正在播放的视频
                                    RTLive.getIns().getRtSdk().roomCloseUserVideo(playingUserId, null);
                                }
                                // Recorded for UserVideoHolder through getClickOpenVideoUserId,
                                // and cleared when that user's video leaves.
                                clickOpenVideoUserId = userId;
                                RTLive.getIns().getRtSdk().roomOpenUserVideo(userId, null);
                                postDelayUserVideoError(ivUserVideo, pdVideoContainer, userInfo);
                            } else {
                                String videoOpeningUserName = UserManager.getIns().getUserNameByUserId(videoOpeningUserId);
                                String message = String.format(getString(R.string.user_video_opening), GenseeUtils.formatUserNameLength(videoOpeningUserName));
                                ((BaseActivity) getContext()).showCancelErrMsg(message, getString(R.string.i_known));
                            }
                        }
                    });
                }
                // Non-host rows never show mute-all but always show the more button.
                ivUserAllSilence.setVisibility(View.GONE);
                ivUserMore.setVisibility(View.VISIBLE);

                ResManager.setImageDrawableResource(ivUserMore, "ic_user_more");
                ivUserMore.setOnClickListener(v -> {
                    GsImageDialog.Builder builder = new GsImageDialog.Builder(getContext());
                    builder.setTitle(userInfo.getName());
                    if (!userInfo.isAssistant()) {
                        // Assistants get no chat-mute button. The label and the argument both come
                        // from the current IsChatMute value, so they flip together.
                        builder.setLeftButton(userInfo.IsChatMute() ? R.string.user_allow_words : R.string.user_forbidden_words, (dialog, which) -> RTLive.getIns().getRtSdk().chatEable(userId, userInfo.IsChatMute(), null));
                    }
                    // Ejecting requires a second confirmation; roomEjectUser is called only from
                    // the confirm button.
                    builder.setRightButton(R.string.user_kick_out, (dialog, which) -> {
                        String name = userInfo.getName();
                        String message = String.format(getString(R.string.user_kick_out_confirm), name);
                        ((BaseActivity) getContext()).showErrMsg("", message, getString(R.string.cancel), getColor(R.color.dialog_btn_text2), (dialog1, which1) -> dialog1.dismiss(), getString(R.string.user_kick_out), getColor(R.color.dialog_btn_text2), (dialog1, which1) -> {
                            dialog1.dismiss();
                            RTLive.getIns().getRtSdk().roomEjectUser(userId, false, null);
                        }, null);
                    });
                    builder.create().show();
                });

            }
        }
    }

    /**
     * 获取勋章显示刷新
     *
     * @param userInfo
     * @return
     */
    private boolean getMedalImgVisibility(UserInfo userInfo) {
        // medalSendHolder is dereferenced directly here, so it must already be set when rows bind.
        boolean medalEnable = medalSendHolder.getOnRtMedalSendListener().onRtGetMedalEnable();
        boolean siteTraining = medalSendHolder.getOnRtMedalSendListener().isSiteTraining();
        //开启勋章且为培训站点
        if (medalEnable && siteTraining) {
            //主持人、助教和网页端学生不显示
            if (userInfo.isHost() || userInfo.isAssistant() || userInfo.IsAttendeeWeb()) {
                return false;
            }
            return true;
        } else {
            GenseeLog.e(TAG, "medalEnable = " + medalEnable + " siteTraining=" + siteTraining);
        }
        return false;
    }

    /**
     * 根据用户信息中IsAndroidPadClient()、IsAndroidPhoneClient()、IsIPadClient()、IsIPhoneClient()判断
     *
     * @param userInfo
     * @return
     */
    private boolean isMobileClient(UserInfo userInfo) {
        // PC is checked before mobile wherever both are used, so a user matching both groups
        // counts as PC.
        return userInfo.IsAndroidPadClient()
                || userInfo.IsAndroidPhoneClient()
                || userInfo.IsIPadClient()
                || userInfo.IsIPhoneClient();
    }

    /**
     * 根据用户信息中IsPcClient()、IsMacClient()判断
     *
     * @param userInfo
     * @return
     */
    private boolean isPcClient(UserInfo userInfo) {
        return userInfo.IsPcClient()
                || userInfo.IsMacClient();
    }

    /**
     * Order is host, then assistant, then attendee, then everyone else. Within the first three
     * tiers compareClient decides; the remaining users are ordered by name alone.
     */
    private class CompareUserUtils implements Comparator<UserInfo> {
        @Override
        public int compare(UserInfo user1, UserInfo user2) {
            //主持用户排在首位
            if (user1.isHost() && user2.isHost()) {
                // Example: two attendees, "B" on PC and "A" on a phone, give PC "B" first even
                // though "A" sorts earlier by name.
                return compareClient(user1, user2);
            }
            if (user1.isHost()) {
                return -1;
            }
            if (user2.isHost()) {
                return 1;
            }

            if (user1.isAssistant() && user2.isAssistant()) {
                return compareClient(user1, user2);
            }
            if (user1.isAssistant()) {
                return -1;
            }
            if (user2.isAssistant()) {
                return 1;
            }
            if (user1.isAttendee() && user2.isAttendee()) {
                return compareClient(user1, user2);
            }
            if (user1.isAttendee()) {
                return -1;
            }
            if (user2.isAttendee()) {
                return 1;
            }

            return GenseeUtils.compareStr(user1.getName(), user2.getName());
        }

        /**
         * 根据客户端进行排序,其优先级为：PC 》移动端》 其他设备
         *
         * @param user1
         * @param user2
         * @return
         */
        private int compareClient(UserInfo user1, UserInfo user2) {
            // Ranks PC, then mobile, then other clients, and compares by name only within the same
            // client group.
            if (isPcClient(user1) && isPcClient(user2)) {
                return GenseeUtils.compareStr(user1.getName(), user2.getName());
            }
            if (isPcClient(user1)) {
                return -1;
            }
            if (isPcClient(user2)) {
                return 1;
            }
            if (isMobileClient(user1) && isMobileClient(user2)) {
                return GenseeUtils.compareStr(user1.getName(), user2.getName());
            }
            if (isMobileClient(user1)) {
                return -1;
            }
            if (isMobileClient(user2)) {
                return 1;
            }
            return GenseeUtils.compareStr(user1.getName(), user2.getName());
        }

        /**
         * 根据角色进行排序,其优先级为：Host 》Assistant》 其他
         *
         * @param user1
         * @param user2
         * @return
         */
        private int compareRole(UserInfo user1, UserInfo user2) {
            // Ranks host, then assistant, then others. Assistants and others are ordered by name
            // within their group; a host on the left is placed first without comparing names.
            if (user1.isHost()) {
                return -1;
            }
            if (user2.isHost()) {
                return 1;
            }
            if (user1.isAssistant() && user2.isAssistant()) {
                return GenseeUtils.compareStr(user1.getName(), user2.getName());
            }
            if (user1.isAssistant()) {
                return -1;
            }
            if (user2.isAssistant()) {
                return 1;
            }
            return GenseeUtils.compareStr(user1.getName(), user2.getName());
        }
    }


}
