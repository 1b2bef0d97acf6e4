package com.gensee.glive.pad;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.core.RTRelated;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.glivesdk.holder.pad.PadReceiverLocalVideoHolder;
import com.gensee.glivesdk.holder.pad.PadVideoViewTouchHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.pad.PadInputHolder;
import com.gensee.holder.pad.PadReceiverLiveVideoHolder;
import com.gensee.holder.smallclass.LocalVideoSceneHolder;
import com.gensee.holder.smallclass.SmallClassVideosHolder;
import com.gensee.holder.topfloat.LiveTopFloatHolder;
import com.gensee.routine.UserInfo;
import com.gensee.smallclass.LocalVideoMediator;
import com.gensee.smallclass.OnSmallClassMultiListener;
import com.gensee.smallclass.VideoGroupManager;
import com.gensee.smallclass.VideosManager;
import com.gensee.view.CustomRelativeLayout;
import com.gensee.view.PadInputDialog;
import com.gensee.view.PadPrivateDialog;
import com.gensee.webcast.R;

/**
 * The tablet viewer room. It is the phone viewer room with the class parts of a tablet laid over
 * the room root: the small-class strip with the video of each user on a seat, the own camera
 * preview (floating in the video area, or in the own tile while on a seat) with its mic and camera
 * switches, and the tablet's input and private chat dialogs. Like the phone room it stands in
 * portrait and turns to landscape for full screen.
 */
public class PadReceiverActivity extends LiveAcitivity implements OnSmallClassMultiListener,
        LocalVideoMediator.OnLocalVideoSceneListener, CustomRelativeLayout.OnScreenSizeChangeListener {

    private PadReceiverLocalVideoHolder mLocalVideoHolder;
    private PadReceiverLiveVideoHolder mLiveVideoHolder;
    private LocalVideoSceneHolder mLocalVideoSceneHolder;
    private SmallClassVideosHolder mSmallClassVideosHolder;
    private LocalVideoMediator mLocalVideoMediator;
    /**
     * Text typed into the input dialog but not sent; the next dialog starts with it.
     */
    private CharSequence inputDraft;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        CustomRelativeLayout relRoot = (CustomRelativeLayout) findViewById(R.id.relRoot);
        // The tablet shows the own camera in its own preview below; the phone's one stays out.
        View phonePreview = findViewById(R.id.receiver_mode_localvideo_rl);
        if (phonePreview != null && phonePreview.getParent() != null) {
            ((ViewGroup) phonePreview.getParent()).removeView(phonePreview);
        }
        LayoutInflater.from(this).inflate(R.layout.pad_receiver_layout, relRoot, true);

        // The managers are process-wide: the state of an earlier room is dropped first.
        VideosManager.getInstance().resetRoomData();
        VideoGroupManager.getInstance().reset();
        VideoGroupManager.getInstance().setApplicationContext(getApplicationContext());

        View localVideoView = findViewById(R.id.pad_receiver_localvideo_rl);
        // The own preview floats in the video area, which is also the bounds of its dragging.
        RelativeLayout videoArea = (RelativeLayout) findViewById(R.id.videoLayout);
        relRoot.removeView(localVideoView);
        videoArea.addView(localVideoView);
        mLocalVideoHolder = new PadReceiverLocalVideoHolder(localVideoView, videoArea);
        mLocalVideoHolder.show(false);
        mLocalVideoSceneHolder = new LocalVideoSceneHolder(localVideoView, null);
        mLocalVideoSceneHolder.showCameraMicView(false);
        mLiveVideoHolder = new PadReceiverLiveVideoHolder(relRoot, mLocalVideoHolder);
        // The video area takes its touches through the tablet's holder: a tap is its click (the
        // video bars), and the room root bounds the dragging of a small full-screen video.
        new PadVideoViewTouchHolder(videoArea, relRoot);

        mSmallClassVideosHolder = new SmallClassVideosHolder(findViewById(R.id.smallclass_videos_fl), mLocalVideoHolder);
        mSmallClassVideosHolder.setOnRtMedalSendListener(RTRelated.rtRelated);
        mSmallClassVideosHolder.setOnSmallClassMultiListener(this);
        mSmallClassVideosHolder.setMedalImpl(getMedalImpl());

        mLocalVideoMediator = new LocalVideoMediator(mSmallClassVideosHolder);
        mLocalVideoMediator.setLocalVideoHolder(mLocalVideoHolder);
        mLocalVideoMediator.setLiveVideoHolder(mLiveVideoHolder);
        mLocalVideoMediator.setSmallClassVideosHolder(mSmallClassVideosHolder);
        mLocalVideoMediator.setLocalVideoSceneHolder(mLocalVideoSceneHolder);
        mLocalVideoMediator.setOnLocalVideoSceneListener(this);

        // The tiles are sized from the room's height.
        relRoot.addScreenSizeChangeListener(this);
        initPrivateChat();
    }

    /**
     * A tap on a chat row opens the private chat dialog to the other party of that row.
     */
    private void initPrivateChat() {
        View publicChat = findViewById(R.id.public_chat_ly);
        View list = publicChat == null ? null : publicChat.findViewById(R.id.chat_lv);
        if (!(list instanceof ListView)) {
            return;
        }
        ((ListView) list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof AbsChatMessage) {
                    UserInfo toUser = getPeer((AbsChatMessage) item);
                    if (toUser != null) {
                        new PadPrivateDialog.Builder(PadReceiverActivity.this).create(toUser).show();
                    }
                }
            }
        });
    }

    /**
     * The other party of a private line, or the sender of someone else's public line; null for
     * the own public lines.
     */
    private UserInfo getPeer(AbsChatMessage msg) {
        UserInfo self = RTLive.getIns().getSelf();
        if (self == null) {
            return null;
        }
        UserInfo user = null;
        if (msg instanceof PrivateMessage) {
            user = new UserInfo();
            if (msg.getSendUserId() == self.getId()) {
                user.setId(msg.getReceiveUserId());
                user.setName(((PrivateMessage) msg).getReceiveName());
            } else {
                user.setId(msg.getSendUserId());
                user.setName(msg.getSendUserName());
            }
        } else if (msg instanceof PublicMessage && msg.getSendUserId() != self.getId()) {
            user = new UserInfo();
            user.setId(msg.getSendUserId());
            user.setName(msg.getSendUserName());
        }
        return user;
    }

    /**
     * The room's messages pass here first for the class parts, then go on to the top holder as in
     * the phone room.
     */
    @Override
    protected void joinInitUI(RTLive factory) {
        super.joinInitUI(factory);
        final LiveTopFloatHolder floatHolder = getFloatHolder();
        factory.initResource(getApplicationContext(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onPadMessage(msg.what, msg.obj);
                floatHolder.dispatchMessage(msg);
            }
        });
    }

    private void onPadMessage(int what, Object obj) {
        switch (what) {
            case 1009:
                // Back to no seat; the seats are sent again after the reconnect.
                VideosManager.getInstance().onRoomReconnect();
                break;
            case 2002:
                mLocalVideoMediator.onCameraClose();
                break;
            case 2003:
                mLocalVideoMediator.onCameraOpen();
                break;
            case 3000:
                mLiveVideoHolder.onMicOpen();
                mLocalVideoMediator.onMicOpen();
                break;
            case 3001:
                mLocalVideoHolder.setMicVisible(false);
                mLocalVideoMediator.onMicClose();
                break;
            case 3002:
                int level = (Integer) obj;
                mLocalVideoSceneHolder.updateMicLevel(level);
                mLiveVideoHolder.onLevel(level);
                break;
            default:
                break;
        }
    }

    /**
     * A training shows the seats' videos in the small-class strip. The own preview is the capture
     * view from now on, so a camera opened for a seat has its preview.
     */
    @Override
    protected void onRoomJoinSuccess() {
        super.onRoomJoinSuccess();
        VideosManager.getInstance().setMultiVideos(RTLive.getIns().isTraining());
        mLocalVideoHolder.setLocalTextureVideoView();
    }

    @Override
    public void onScreenSizeChange(int width, int height) {
        VideoGroupManager.getInstance().setTotalHeight(height);
        VideoGroupManager.getInstance().notifyData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mLocalVideoHolder.setOrientation(newConfig.orientation);
        if ((getUIMode() & 1) == 1) {
            mLocalVideoMediator.showFullScreen();
        } else {
            mLocalVideoMediator.showNorScreen();
        }
    }

    /**
     * The tablet types chat in its own dialog at the bottom of the window.
     */
    @Override
    public void showInputDialog() {
        new PadInputDialog.Builder(this).create(new PadInputHolder.InputListener() {
            @Override
            public void onSendMsg(String text, String rich) {
                ChatImpl chatImpl = getChatImpl();
                if (chatImpl != null) {
                    chatImpl.sendPublicMsg(text, rich);
                }
            }

            @Override
            public void onRegainText(CharSequence text) {
                inputDraft = text;
            }
        }, true, false, inputDraft).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocalVideoMediator.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocalVideoMediator.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalVideoMediator.onDestroy();
        VideosManager.getInstance().resetRoomData();
        VideoGroupManager.getInstance().reset();
    }

    @Override
    public UserInfo getSelf() {
        return RTLive.getIns().getSelf();
    }

    /**
     * The switches of the local scene remember the user's choice, so a seat does not open what
     * the user closed.
     */
    @Override
    public void openVideo() {
        GLiveSharePreferences.getIns().putInt("CAMERA_STATUS", 1);
        RTLive.getIns().videoOpenCamera();
    }

    @Override
    public void openMic() {
        GLiveSharePreferences.getIns().putInt("MIC_STATUS", 1);
        RTLive.getIns().audioOpenMic();
    }

    @Override
    public void closeVideo() {
        GLiveSharePreferences.getIns().putInt("CAMERA_STATUS", 0);
        RTLive.getIns().videoCloseCamera();
    }

    @Override
    public void closeMic() {
        GLiveSharePreferences.getIns().putInt("MIC_STATUS", 0);
        RTLive.getIns().audioCloseMic();
    }

    @Override
    public boolean isCameraOpen() {
        return RTLive.getIns().isVideoCameraOpen();
    }

    @Override
    public boolean isMicOpen() {
        return !RTLive.getIns().isMicNotOpened();
    }
}
