package com.gensee.holder.video;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.holder.BaseHolder;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.util.GenseeUtils;
import com.gensee.view.GSVideoView;
import com.gensee.webcast.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Small window with the video of a user the host opened from the user list. It opens when that
 * user's video is seen open and closes when it is seen closed or the host closes it.
 */
public class UserVideoHolder extends BaseHolder {

    private View relRoot;
    private GSVideoView videoView;
    private TextView tvName;
    private OnUserVideoStatusListener onUserVideoStatusListener;
    /**
     * The user whose video the window shows, 0 while it is closed.
     */
    private long playingUserId;

    public UserVideoHolder(View rootView, Object relRoot) {
        super(rootView, relRoot);
    }

    public void setOnUserVideoStatusListener(OnUserVideoStatusListener onUserVideoStatusListener) {
        this.onUserVideoStatusListener = onUserVideoStatusListener;
    }

    @Override
    protected void initComp(Object value) {
        relRoot = (View) value;
        videoView = (GSVideoView) findViewById(R.id.userVideoView);
        tvName = (TextView) findViewById(R.id.user_video_name_tv);
        findViewById(R.id.user_video_close_iv).setOnClickListener(this);
        rootView.setVisibility(View.GONE);
        // The user list tells when a user's video opens or closes; a burst is handled once.
        Disposable disposable = RxBus.getInstance().toObserverable(RxEvent.OnUserNotifyEvent.class)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onUserNotify());
        RxDisposableManager.getIns().addDisposable(disposable);
    }

    @Override
    protected void initData(Object value) {

    }

    private void onUserNotify() {
        if (playingUserId != 0) {
            UserInfo user = RTLive.getIns().getUserById(playingUserId);
            if (user == null || !user.IsVideoOpen()) {
                stopUserVideo();
            }
        } else if (onUserVideoStatusListener != null) {
            long userId = onUserVideoStatusListener.getClickOpenVideoUserId();
            UserInfo user = userId == 0 ? null : RTLive.getIns().getUserById(userId);
            if (user != null && user.IsVideoOpen()) {
                startUserVideo(user);
            }
        }
    }

    private void startUserVideo(UserInfo user) {
        playingUserId = user.getId();
        tvName.setText(GenseeUtils.formatUserNameLength(user.getName()));
        videoView.renderDefault();
        show(true);
        rootView.bringToFront();
        RTLive.getIns().setUserVideoView(playingUserId, videoView);
        RTLive.getIns().getRtSdk().displayVideo(playingUserId, null);
        if (onUserVideoStatusListener != null) {
            onUserVideoStatusListener.onUserVideoJoin(playingUserId);
        }
    }

    private void stopUserVideo() {
        long userId = playingUserId;
        playingUserId = 0;
        RTLive.getIns().setUserVideoView(0, null);
        RTLive.getIns().getRtSdk().unDisplayVideo(userId, null);
        videoView.renderDefault();
        show(false);
        if (onUserVideoStatusListener != null) {
            onUserVideoStatusListener.onUserVideoLeave(userId);
        }
    }

    /**
     * The window takes a third of the room's width in portrait and a quarter in landscape.
     */
    public void setOrientation(int orientation) {
        int width = relRoot.getWidth();
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (width > 0) {
            params.width = width / (orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3);
        } else {
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.user_video_width);
        }
        params.height = params.width * 3 / 4;
        rootView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_video_close_iv && playingUserId != 0) {
            // The list closes the user's video on the server; the window closes at once.
            if (onUserVideoStatusListener != null) {
                onUserVideoStatusListener.onUserVideoCloseClick();
            }
            stopUserVideo();
        }
    }

    public interface OnUserVideoStatusListener {
        void onUserVideoJoin(long userId);

        void onUserVideoLeave(long userId);

        void onUserVideoCloseClick();

        /**
         * The user the host last asked to open, 0 for none; only that user's video opens the
         * window.
         */
        long getClickOpenVideoUserId();
    }
}
