/*
 * Coordinates the local user's camera and mic UI in a small class, sitting between VideosManager
 * state and several view holders. The constructor registers the mediator as VideosManager's self
 * rostrum-ask listener, and setLocalVideoSceneHolder registers it for camera and mic toggles,
 * which it forwards to an OnLocalVideoSceneListener. That listener reports whether the camera and
 * mic are open, while VideosManager reports whether the user is an asker or on the rostrum. The
 * holders and the listener arrive through setters, and most handlers use the holders without null
 * checks, so they need to be set before events arrive.
 */
package com.gensee.smallclass;

import android.os.Handler;
import android.view.ViewGroup;

import com.gensee.holder.pad.PadReceiverLiveVideoHolder;
import com.gensee.glivesdk.holder.pad.PadReceiverLocalVideoHolder;
import com.gensee.holder.smallclass.LocalVideoSceneHolder;
import com.gensee.holder.smallclass.SmallClassVideosHolder;

public class LocalVideoMediator implements VideosManager.OnSelfRostrumAskListenr,
        LocalVideoSceneHolder.OnCameraMicListener {
    /**
     * Used only to move rostrum-ask callbacks onto its thread; when it is null those callbacks do
     * nothing.
     */
    private Handler mHandler;

    private PadReceiverLiveVideoHolder liveVideoHolder;
    private PadReceiverLocalVideoHolder localVideoHolder;
    private SmallClassVideosHolder smallClassVideosHolder;
    private LocalVideoSceneHolder localVideoSceneHolder;
    private OnLocalVideoSceneListener onLocalVideoSceneListener;


    public void setOnLocalVideoSceneListener(OnLocalVideoSceneListener onLocalVideoSceneListener) {
        this.onLocalVideoSceneListener = onLocalVideoSceneListener;
    }

    public void setLocalVideoSceneHolder(LocalVideoSceneHolder localVideoSceneHolder) {
        this.localVideoSceneHolder = localVideoSceneHolder;
        localVideoSceneHolder.setOnCameraMicListener(this);
    }

    public LocalVideoMediator(Handler handler) {
        this.mHandler = handler;
        VideosManager.getInstance().setOnSelfRostrumAskListenr(this);
    }

    public void setLocalVideoHolder(PadReceiverLocalVideoHolder localVideoHolder) {
        this.localVideoHolder = localVideoHolder;
    }

    public void setLiveVideoHolder(PadReceiverLiveVideoHolder liveVideoHolder) {
        this.liveVideoHolder = liveVideoHolder;
    }

    public void setSmallClassVideosHolder(SmallClassVideosHolder smallClassVideosHolder) {
        this.smallClassVideosHolder = smallClassVideosHolder;
    }

    @Override
    public void onRostrumAsk(final int from, final int to) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (from == 0 && to == 2) {
                    localVideoHolder.removeView();  // 移除发言视频
                    processCameraMicView(true); // 显示音视频
                    liveVideoHolder.setMicInVisible();
                } else if (from == 1 && to == 2) {
                    processCameraMicView(true); // 显示音视频
                    liveVideoHolder.setMicInVisible();
                } else if (from == 0 && to == 1) {
                    processCameraMicView(false); // 取消音视频显示
                } else if (from == 2 && to == 1) {
                    removeLocalVideoView(); // 移除本地预览布局
                    liveVideoHolder.activedSelf(true);
                    processCameraMicView(false); // 取消音视频显示
                } else if (from == 1 && to == 0) {
                    processCameraMicView(false);
                } else if (from == 2 && to == 0) {
                    removeLocalVideoView(); // 移除本地预览布局
                    liveVideoHolder.activedSelf(false);
                    processCameraMicView(false);
                }
                // Runs after every transition, because the bar depends on the new asker or rostrum
                // state.
                processMicLevelPb();
            }
        });
    }

    /**
     * Detaches the preview from whatever parent holds it; a view that is already detached is left
     * alone.
     */
    private void removeLocalVideoView() {
        if (localVideoHolder.getRootView().getParent() != null) {
            ((ViewGroup) localVideoHolder.getRootView().getParent()).removeView(localVideoHolder.getRootView());
        }
    }

    public void onResume() {
        if (liveVideoHolder != null) {
            liveVideoHolder.onResume();
        }

        if (smallClassVideosHolder != null) {
            smallClassVideosHolder.onResume();
        }
        VideosManager.getInstance().displayVideos();
    }

    public void onStop() {
        if (liveVideoHolder != null) {
            liveVideoHolder.onStop();
        }
        VideosManager.getInstance().unDisplayVideos();
    }

    public void onDestroy() {
        if (liveVideoHolder != null) {
            liveVideoHolder.onDestroy();
        }
    }

    /**
     * Full screen hides the small class video strip and stops VideosManager display; showNorScreen
     * reverses both.
     */
    public void showFullScreen() {
        smallClassVideosHolder.show(false);
        VideosManager.getInstance().unDisplayVideos();
    }

    public void showNorScreen() {
        smallClassVideosHolder.show(true);
        VideosManager.getInstance().displayVideos();
    }

    public void onMicOpen() {
        // Passes the inverse of the listener's mic state; with no listener isMicOpen is false, so
        // true is passed.
        localVideoSceneHolder.setMicStatus(!isMicOpen());
        processMicLevelPb();
        // Only for an asker does the live holder also get setMicInVisible.
        if (VideosManager.getInstance().isSelfOnAsker()) {
            liveVideoHolder.setMicInVisible();
        }
    }

    public void onMicClose() {
        processMicLevelPb();
        localVideoSceneHolder.setMicStatus(!isMicOpen());
    }

    /**
     * 上发言 麦开 麦克风音量动画显示
     */
    private void processMicLevelPb() {
        // With no listener the mic counts as closed, so the bar stays hidden.
        localVideoSceneHolder.showMicPb(isMicOpen() && isSelfOnAskOrRostrum());
    }

    private boolean isMicOpen() {
        return onLocalVideoSceneListener != null && onLocalVideoSceneListener.isMicOpen();
    }

    private boolean isCameraOpen() {
        return onLocalVideoSceneListener != null && onLocalVideoSceneListener.isCameraOpen();
    }

    private boolean isSelfOnAskOrRostrum() {
        return VideosManager.getInstance().isSelfOnRostrum() || VideosManager.getInstance().isSelfOnAsker();
    }

    /**
     * 小班音视频view   是否显示
     *
     * @param isShow
     */
    private void processCameraMicView(boolean isShow) {
        localVideoSceneHolder.showCameraMicView(isShow);
        // Content is always processed with false, whatever isShow is.
        localVideoSceneHolder.processCameraMicContent(false);
    }

    public void onCameraOpen() {
        // The live holder hears about the local camera only when the user is not an asker; the
        // scene holder's camera status is updated in every case.
        if (!VideosManager.getInstance().isSelfOnAsker()) {
            liveVideoHolder.onLocalVideoOpen();
        }
        localVideoSceneHolder.setCameraStatus(!isCameraOpen());
    }

    public void onCameraClose() {
        if (!VideosManager.getInstance().isSelfOnAsker()) {
            liveVideoHolder.onLocalVideoClose();
        }
        localVideoSceneHolder.setCameraStatus(!isCameraOpen());
    }

    @Override
    public void onCamera(boolean isOpen) {
        if (onLocalVideoSceneListener != null) {
            if (isOpen) {
                onLocalVideoSceneListener.openVideo();
            } else {
                onLocalVideoSceneListener.closeVideo();
            }
        }
    }

    @Override
    public void onMic(boolean isOpen) {
        if (onLocalVideoSceneListener != null) {
            if (isOpen) {
                onLocalVideoSceneListener.openMic();
            } else {
                onLocalVideoSceneListener.closeMic();
            }
        }
    }

    public void activedSelf(boolean actived) {
        // Acts only when the user is an asker and is being deactivated; every other combination
        // does nothing.
        if (VideosManager.getInstance().isSelfOnAsker() && !actived) {
            liveVideoHolder.setMicInVisible();
        }
    }

    /**
     * Implemented by the host: the four commands receive the toggles forwarded by onCamera and
     * onMic, and the two queries drive the status and mic-bar logic.
     */
    public interface OnLocalVideoSceneListener {

        void openVideo();

        void openMic();

        void closeVideo();

        void closeMic();

        boolean isCameraOpen();

        boolean isMicOpen();
    }
}
