/*
 * Runs one live-session screen: it wipes and re-creates the local chat and QA stores, builds the
 * view holders, wires them to the shared RTLive singleton, and then joins once the network check
 * allows it. Session events from the SDK reach the activity through the TopFloatHolder subclass,
 * which lets onMessage react to join, leave and reconnect first. The UI mode bit field kept by
 * mFloatHolder decides whether video or document is on top and whether the screen is full. Every
 * way out either calls exit(), which returns to JoinSelectActivity, or ends the whole process.
 */
package com.gensee.glive;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.app.ActivityManager;
import com.gensee.app.GLiveApplication;
import com.gensee.core.RTLive;
import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.glive.join.JoinSelectActivity;
import com.gensee.holder.DocHolder;
import com.gensee.holder.IdcHolder;
import com.gensee.holder.LotteryHolder;
import com.gensee.holder.MidTabsHolder;
import com.gensee.holder.RollcallHolder;
import com.gensee.holder.TopFloatHolder;
import com.gensee.holder.TopMsgTipHolder;
import com.gensee.holder.UpgradeAppHoler;
import com.gensee.holder.VideoHolder;
import com.gensee.holder.bottom.QcInputBottomHolder;
import com.gensee.holder.card.CardHolder;
import com.gensee.holder.card.impl.CardImpl;
import com.gensee.holder.chat.PublicChatHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.QaHolder;
import com.gensee.holder.qa.impl.QaImpl;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.holder.vote.VoteReceiverHolder;
import com.gensee.holder.vote.impl.VoteImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

/**
 * Besides tab clicks, it takes network-type changes, video/document top-swap notices and
 * app-upgrade results from its holders.
 */
public class LiveAcitivity extends BaseActivity implements View.OnClickListener, ConnectionReceiver.OnNetSwitchListener, TopFloatHolder.IVideoDocSwitcher, UpgradeAppHoler.OngradeAppDownloadListener {
    private static final String TAG = "LiveAcitivity";

    /**
     * Keys under which onSaveInstanceState stores the start type and launch code.
     */
    private static final String APP_LANCHCODE = "APP_LANCHCODE";
    private static final String APP_START_TYPE = "APP_START_TYPE";

    /**
     * Set from the launching intent in initData; join() reads appStartType to pick the join call
     * and passes lanchCode to it.
     */
    private String appStartType = "";
    private String lanchCode = "";

    /**
     * Kept so stopLogService can stop the same service that startLogService started.
     */
    private Intent serviceIntent;

    private TopFloatHolder mFloatHolder;
    private VideoHolder mVideoHolder;
    private RelativeLayout relExit;
    private MidTabsHolder midTabsHolder;
    private DocHolder mDocHolder;
    private PublicChatHolder mChatHolder;
    private QcInputBottomHolder mQcInputBottomHolder;
    private QaHolder mQaHolder;
    private VoteReceiverHolder mVoteHolder;
    private TopMsgTipHolder mTopMsgTipHolder;

    private CardHolder mCardHolder;
    private TextView tvCardExpand;

    private LotteryHolder mLotteryHolder;
    private RollcallHolder mRollcallHolder;
    private IdcHolder mIdcHolder;

    private UpgradeAppHoler mUpgradeAppHoler;

    /**
     * Set to the RTLive singleton in join(), so it stays null until a join is attempted;
     * onBackPressed and ongradeAppFailure check it for that reason.
     */
    private RTLive simpleImpl;
    private ChatImpl chatImpl;
    private QaImpl qaImpl;
    private VoteImpl voteImpl;
    private CardImpl cardImpl;

    /**
     * 加载视图：包括加载进度视图容器、进度条、网络断开提示
     */
    private View linLoadView, linLoadPro, linloadPb, linLoadNetDisconnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.live_layout);
        // The chat and QA databases are deleted before their managers are created, so every
        // session starts with an empty message history.
        deleteDatabase("GsPlayerChat.db");
        deleteDatabase("GsPlayerQa.db");

        PlayerChatDataBaseManager chatDb = new PlayerChatDataBaseManager(getApplicationContext());
        MsgQueue.getIns().initMsgDbHelper(chatDb);

        PlayerQaDataBaseManager qaDb = new PlayerQaDataBaseManager(getApplicationContext());
        QaMsgQueue.getIns().initMsgDbHelper(qaDb);

        // The order matters: layout() and update() read mFloatHolder and midTabsHolder, which
        // initView creates, and initData may call join(), which needs the doc and video views
        // already built.
        initView(savedInstanceState);
        layout(savedInstanceState);
        update();

        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Paired with onResume: the speaker and video refresh are off while the screen is hidden
        // and back on when it returns.
        RTLive.getIns().audioCloseSpeaker();
        RTLive.getIns().setRefreshVideo(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mFloatHolder != null) {
            // Registered here and unregistered in onPause, so the power receiver is only live
            // while the activity is in the foreground.
            registerReceiver(mFloatHolder.getPowerReceiver(), mFloatHolder.getPowerFilter());

            mFloatHolder.layoutRestore();
        }

        RTLive.getIns().audioOpenSpeaker();
        RTLive.getIns().setRefreshVideo(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mFloatHolder != null) {
            unregisterReceiver(mFloatHolder.getPowerReceiver());
        }

    }

    /**
     * Sets the second tab's label to whichever surface is not on top: with bit 4 of the UI mode
     * set (video on top) the tab reads "doc", otherwise "video".
     */
    private void update() {
        int mode = mFloatHolder.getUIMode();
        // Masks bit 4; for example, mode 5 (binary 101) gives true and mode 3 gives false.
        boolean isTopVideo = 4 == (mode & 4);
        midTabsHolder.updateTabText(1, getString(isTopVideo ? R.string.doc : R.string.video));
    }

    /**
     * Last known network type from ConnectionReceiver. It starts at 4, the one type that joins
     * without asking, and 5 is handled as no network.
     */
    private int netStatus = 4;

    /**
     * 加入直播前的网络检测
     */
    private void joinCheckNetwork() {
        // Type 4 joins at once, type 5 shows an error dialog whose button exits, and any other
        // type asks the user whether to continue, joining only on "continue".
        netStatus = ConnectionReceiver.getNetType(this);

        if (netStatus == 4) {
            join();
        } else if (netStatus == 5) {
            showErrDialog(getString(R.string.net_no_network), getString(R.string.i_known));
        } else {
            showDialogByNet(getNetTip(netStatus), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    join();
                }
            });
        }
    }

    /**
     * @param netStatus 网络描述
     * @param l         当网络不是wifi的监听事件
     */
    private void showDialogByNet(String netStatus, DialogInterface.OnClickListener l) {
        // The negative button always dismisses and exits, and the caller's listener is bound to
        // the "continue" button.
        showErrMsg(null, netStatus, getString(R.string.exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exit();
            }
        }, getString(R.string.continues), l, null);
    }

    /**
     * 获取网络状态的文字描述
     *
     * @param netClassType 网络类型
     * @return 返回网络状态的文字描述
     */
    private String getNetTip(int netClassType) {
        // Types 1 to 3 and 5 have their own text; 4 and any unknown type return an empty string.
        String result = "";
        switch (netClassType) {
            case 1:
                result = getString(R.string.net_2g);
                break;
            case 2:
                result = getString(R.string.net_3g);
                break;
            case 3:
                result = getString(R.string.net_4g);
                break;
            case 5:
                result = getString(R.string.net_disconnect);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Shows the loading overlay in one of three states. With no network it shows the disconnected
     * hint. While RTLive is reconnecting it shows the spinner. Otherwise it hides the overlay
     * again.
     */
    private void showLinLoadPbView() {
        linLoadView.setVisibility(View.VISIBLE);
        if (netStatus == 5) {
            linloadPb.setVisibility(View.GONE);
            linLoadNetDisconnected.setVisibility(View.VISIBLE);
        } else {
            if (RTLive.getIns().isReconnecting()) {
                linloadPb.setVisibility(View.VISIBLE);
                linLoadNetDisconnected.setVisibility(View.GONE);
            } else {
                linLoadView.setVisibility(View.GONE);
            }
        }
    }

    private void join() {
        // The overlay shows the spinner for the whole join and is hidden when event 1000 arrives
        // in onMessage.
        linLoadView.setVisibility(View.VISIBLE);
        linloadPb.setVisibility(View.VISIBLE);
        linLoadNetDisconnected.setVisibility(View.GONE);

        simpleImpl = RTLive.getIns();
        // The SDK is handed the context, the float holder, and the doc and video views before any
        // join call, so the first frames and the doc callback have somewhere to go.
        simpleImpl.initResource(getApplicationContext(), mFloatHolder);
        simpleImpl.setGSDocViewGx(mDocHolder.getDocView());
        simpleImpl.setVideoView(mVideoHolder.getVideoView());
        simpleImpl.getRtSdk().setDocCallback(mDocHolder);

        // A join is only issued when the SDK status is 1. A start type other than the two named
        // ones also issues no join, which leaves the spinner showing.
        if (simpleImpl.getStatus() == 1) {
            if ("APP_WEB_START".equals(appStartType)) {
                RTLive.getIns().joinWithLaunchCode(lanchCode);
            } else if ("APP_DESKTOP_START".equals(appStartType)) {
                RTLive.getIns().joinWithParam(lanchCode);
            }
        }
    }

    private void initData() {

        Bundle bundle = getIntent().getExtras();
        // Reads the extras passed by the launching screen; the launch code is stored as a
        // Serializable and cast to String.
        String lanchCode = (String) bundle.getSerializable("APP_LUNACH_CODE");
        String appStartType = bundle.getString("APP_START_TYPE");
        GenseeLog.d(TAG, "initView  appStartType = " + appStartType + " code = " + lanchCode);
        this.appStartType = appStartType;
        this.lanchCode = lanchCode;
        // Joining always goes through the network check and never straight to join().
        joinCheckNetwork();
    }

    private void initView(Bundle savedInstanceState) {
        relExit = (RelativeLayout) findViewById(R.id.exit_rel);
        // Anonymous subclass that gives the activity's onMessage the first look at each SDK event,
        // so the activity can handle join and leave before the holder does.
        mFloatHolder = new TopFloatHolder(findViewById(R.id.topFloatView), this) {
            @Override
            public void onMessage(int eventId, Object obj, Bundle bundle) {
                // 被本页面拦截的消息不再交给TopFloatHolder处理
                if (!LiveAcitivity.this.onMessage(eventId, obj, bundle)) {
                    super.onMessage(eventId, obj, bundle);
                }
            }
        };
        mTopMsgTipHolder = new TopMsgTipHolder(findViewById(R.id.msg_top_tip_rel), null);

        mVideoHolder = new VideoHolder(findViewById(R.id.videoLayout), null);

        midTabsHolder = new MidTabsHolder(findViewById(R.id.midTabs), this);

        mDocHolder = new DocHolder(findViewById(R.id.docLayout), null);
        // The doc holder reports to midTabsHolder, so doc state can affect the middle tabs.
        mDocHolder.setOnDocMidTabListener(midTabsHolder);

        chatImpl = new ChatImpl();

        mQcInputBottomHolder = new QcInputBottomHolder(findViewById(R.id.input_bottom_ly), null);
        // One input bar is shared by chat and QA; both impls and both holders get the same
        // mQcInputBottomHolder, and the tab handlers pick its mode with setCurSelectIndex.
        chatImpl.setOnMsgBottomListener(mQcInputBottomHolder);
        View chatRootView = findViewById(R.id.relRoot);
        // The SDK's chat callbacks go to chatImpl, which feeds PublicChatHolder and the top
        // message tip.
        RTLive.getIns().setChatCallBack(chatImpl);
        chatImpl.setOnTopMsgTipListener(mTopMsgTipHolder);
        mChatHolder = new PublicChatHolder(chatRootView, chatImpl);
        mChatHolder.setQcInputBottomHolder(mQcInputBottomHolder);

        qaImpl = new QaImpl();
        RTLive.getIns().setQaCallBack(qaImpl);
        // qaImpl is registered both as the QA callback and as the QA impl listener on RTLive.
        RTLive.getIns().setOnQaImplListener(qaImpl);

        mQaHolder = new QaHolder(findViewById(R.id.qa_ly), qaImpl);
        mQaHolder.setQcInputBottomHolder(mQcInputBottomHolder);
        qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);
        qaImpl.setOnQaTopMsgTipListener(mTopMsgTipHolder);
        if(chatImpl != null){
            // Lets chat tell the QA side when the user's own QA permission changes.
            chatImpl.setOnQaSelfEnableListener(qaImpl);
        }

        voteImpl = new VoteImpl();
        mVoteHolder = new VoteReceiverHolder(findViewById(R.id.vote_ly), voteImpl);
        RTLive.getIns().setVoteCallback(voteImpl);

        mFloatHolder.setDocHolder(mDocHolder);
        mFloatHolder.setVideoHolder(mVideoHolder);

        // The float holder needs the doc and video holders set before it lays out, since it
        // positions both.
        mFloatHolder.layout(savedInstanceState);

        tvCardExpand = (TextView) findViewById(R.id.card_expand_tv);
        cardImpl = new CardImpl();
        // Card events flow from the vote impl into cardImpl, which drives CardHolder.
        voteImpl.setOnCardImplListener(cardImpl);
        mCardHolder = new CardHolder(findViewById(R.id.card_ly), cardImpl);
        mCardHolder.setTvCardExpand(tvCardExpand);

        mLotteryHolder = new LotteryHolder(findViewById(R.id.lottery_ly), null);
        mRollcallHolder = new RollcallHolder(findViewById(R.id.rollcall_ly), null);
        mIdcHolder = new IdcHolder(findViewById(R.id.idc_ly), null);
        mFloatHolder.setIdcHolder(mIdcHolder);

        mUpgradeAppHoler = new UpgradeAppHoler(findViewById(R.id.relRoot), null);
        // The SDK reports upgrade events to mUpgradeAppHoler, which calls back into this activity
        // on failure or install.
        RTLive.getIns().setOnUpgradeListener(mUpgradeAppHoler);
        mUpgradeAppHoler.setOngradeAppDownloadListener(this);

        // The loading overlay's children are looked up inside linLoadView, not the whole window.
        linLoadView = findViewById(R.id.linLoadView);
        linLoadPro = linLoadView.findViewById(R.id.linLoadPro);
        linloadPb = linLoadView.findViewById(R.id.progress_bar);
        linLoadNetDisconnected = linLoadView.findViewById(R.id.linLoadNetDisconnected);
    }

    private void layout(Bundle savedInstanceState) {
        // If bit 1 of the UI mode is set (full screen), the loading overlay covers the full-screen
        // area; otherwise it matches the top area.
        midTabsHolder.layout(savedInstanceState);
        int uiMode = mFloatHolder.getUIMode();

        if ((uiMode & 1) == 1) {
            linLoadPro.setLayoutParams(mFloatHolder.getFullParam());
        } else {
            linLoadPro.setLayoutParams(mFloatHolder.getTopLayoutParam());
        }
    }

    /**
     * 返回值表示是否截取此消息，不回调TopFloatHolder的onMessage方法
     */
    private boolean onMessage(int eventId, Object headObject, Bundle body) {
        // Only event 1008 (room leave) is consumed. Events 1000 and 1009 are handled here and
        // still passed to TopFloatHolder, and every other event goes straight through.
        boolean isCancel = false;
        switch (eventId) {
            case 1000:
                linLoadView.setVisibility(View.GONE);
                // The head object carries the join result code as a boxed int.
                onRoomJoin((int) headObject);
                break;
            case 1008:
                isCancel = true;
                onRoomLeave((int) headObject);
                break;
            case 1009:
                // Event 1009 re-evaluates the loading overlay from netStatus and the SDK's
                // reconnecting flag.
                showLinLoadPbView();
                break;
            default:
                break;
        }

        return isCancel;
    }

    /**
     * A result of 0 starts the connectivity and phone-state receivers. Each listed failure code
     * shows a dialog whose only button exits. An unlisted nonzero code leaves resid at 0, so
     * nothing is shown.
     */
    private void onRoomJoin(int reason) {
        int resid = 0;
        switch (reason) {
            case 0://正常进入
                // The null checks keep a repeated successful join from registering either receiver
                // twice; onDestroy unregisters them.
                if (connectionReceiver == null) {
                    // 网络广播
                    connectionReceiver = new ConnectionReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    registerReceiver(connectionReceiver, intentFilter);
                }

                // 注册电话状态监听
                if (phoneStateReceiver == null) {
                    phoneStateReceiver = new PhoneStateReceiver();
                    IntentFilter phoneIntentFilter = new IntentFilter();
                    phoneIntentFilter.addAction("android.intent.action.PHONE_STATE");
                    registerReceiver(phoneStateReceiver, phoneIntentFilter);
                    // Phone state changes are passed to RTLive directly.
                    phoneStateReceiver.setOnPhoneStateListener(RTLive.getIns());
                }
                break;
            case -1:// 无效的参数
                resid = R.string.join_webcast_err_param;
                break;
            case 3:// 主持人位置被占用
                resid = R.string.join_webcast_err_host;
                break;
            case 2: // 房间已被锁定
                resid = R.string.join_webcast_err_locked;
                break;
            case 7:
                resid = R.string.join_webcast_err_ip;
                break;
            case 5:  // 编码器加载失败
                resid = R.string.join_webcast_err_codec;
                break;
            case 4: // 没有可用的正式授权
                resid = R.string.join_webcast_err_license;
                break;
            case 8:  // 出席者位置被占用
                resid = R.string.join_attende;
                break;
            default:
                break;
        }

        if (resid != 0) {
            showErrDialog(getString(resid), getString(R.string.i_known));
        }
    }

    /**
     * A reason of 0 is a normal leave, for example after the back-button confirmation, and exits
     * at once. Reasons 1 to 4 show a dialog that exits when tapped. Any other reason returns
     * without action.
     */
    private void onRoomLeave(int reason) {
        if (reason == 0) {
            // Hides the "exiting" overlay that onBackPressed showed while the leave was pending.
            relExit.setVisibility(View.GONE);
            exit();
        } else {
            int resid = 0;
            String sTip = getString(R.string.i_known);
            if (reason == 1) {
                resid = R.string.leave_err_eject_tip;
            } else if (reason == 2) {
                resid = R.string.leave_webcast_err_timeup;
            } else if (reason == 3) {
                resid = R.string.leave_err_close_tip;
                // Only the close case labels its button "exit" instead of the acknowledge text.
                sTip = getString(R.string.exit);
            } else if (reason == 4) {
                resid = R.string.leave_err_ip_deny;
            } else {
                return;
            }

            showErrDialog(getString(resid), sTip);
        }
    }

    /**
     * 清理缓存数据
     */
    private void removeCache() {
        // The impls are released before their databases are deleted. This runs from exit(),
        // onDestroy and killProcess, so it can run more than once in one session.
        if (qaImpl != null) {
            qaImpl.release();
        }

        if (chatImpl != null) {
            chatImpl.release();
        }

        deleteDatabase("GsPlayerChat.db");
        deleteDatabase("GsPlayerQa.db");
    }

    @Override
    public void onClick(View v) {
        // The first tab shows the surface that is not on top: the doc when bit 4 (video on top) is
        // set, otherwise the video. The other two tabs hide that surface and show chat or QA.
        int mode = mFloatHolder.getUIMode();
        switch (v.getId()) {
            case R.id.lyTab1:
                if (4 == (mode & 4)) {
                    mDocHolder.show(true);
                } else {
                    mVideoHolder.show(true);
                }

                mChatHolder.show(false);
                mQcInputBottomHolder.show(false);
                mQaHolder.show(false);
                break;
            case R.id.lyTab2:
                if (4 == (mode & 4)) {
                    mDocHolder.show(false);
                } else {
                    mVideoHolder.show(false);
                }

                mChatHolder.show(true);
                // Index 0 puts the shared input bar in chat mode, and the current chat mode is
                // passed in so its enabled state matches.
                mQcInputBottomHolder.setCurSelectIndex(0);
                if (chatImpl != null) {
                    mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                }

                mQaHolder.show(false);
                break;
            case R.id.lyTab3:
                // Index 2 puts the shared input bar in QA mode, with the QA enable flag refreshed
                // from qaImpl.
                mQcInputBottomHolder.setCurSelectIndex(2);
                if (qaImpl != null) {
                    mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable());
                }
                if (4 == (mode & 4)) {
                    mDocHolder.show(false);
                } else {
                    mVideoHolder.show(false);
                }

                mChatHolder.show(false);
                mQaHolder.show(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GenseeLog.i(TAG, "onConfigurationChanged");

        // The mode is read before the switch changes bit 1, so the helpers see which surface was
        // on top. Orientations other than landscape and portrait are ignored.
        int uiMode = mFloatHolder.getUIMode();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 转到横屏
            showFullScreen(uiMode);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 转到竖屏
            showNorScreen(uiMode);
        }
    }

    /**
     * 显示全屏
     *
     * @param uiMode 当前显示模式：主视频、主文档
     */
    private void showFullScreen(int uiMode) {
        // Sets bit 1 (full screen) and adds the window's full-screen flag; the input bar is hidden
        // because no tab content shows in landscape.
        mFloatHolder.updateUIMode(1, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFloatHolder.showFullScreen(true);

        mQcInputBottomHolder.show(false);
        mDocHolder.showVideoFloatBtn(3);
        mVideoHolder.showVideoFloatBtn(3);

        linLoadPro.setLayoutParams(mFloatHolder.getFullParam());
        // Bit 2 picks video as the full-screen surface and hides the doc; otherwise the doc goes
        // full screen and the video is hidden.
        if ((uiMode & 2) == 2) {
            mVideoHolder.showFullScreen();
            mDocHolder.show(false);
        } else {
            mDocHolder.showFullScreen();
            mVideoHolder.show(false);
        }
    }

    /**
     * 显示竖屏
     *
     * @param uiMode 当前显示模式：主视频、主文档
     */
    private void showNorScreen(int uiMode) {
        // Clears bit 1 and restores the window, then rebuilds the portrait layout from bit 4 and
        // the active tab.
        mFloatHolder.updateUIMode(1, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFloatHolder.showFullScreen(false);

        linLoadPro.setLayoutParams(mFloatHolder.getTopLayoutParam());

        // With video on top, the video takes the top slot and the doc the middle slot; the doc is
        // shown only when tab 1 is active, and tabs 2 and 3 bring back the input bar in the right
        // mode.
        if ((uiMode & 4) == 4) {
            mVideoHolder.layout(mFloatHolder.getTopLayoutParam());
            mDocHolder.layout(mDocHolder.getLayoutParam());
            mVideoHolder.show(true);
            mVideoHolder.showVideoFloatBtn(1);
            mDocHolder.showDocFloatBtn(2);

            switch (midTabsHolder.getAcitiveId()) {
                case R.id.lyTab1:
                    mDocHolder.show(true);
                    break;
                case R.id.lyTab2:
                    if (chatImpl != null) {
                        mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                    }

                    mQcInputBottomHolder.show(true);
                    break;
                case R.id.lyTab3:
                    if (qaImpl != null) {
                        mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable());
                    }

                    mQcInputBottomHolder.show(true);
                    break;
                default:
                    break;
            }
        } else {
            // The mirror case: the doc takes the top slot and is always shown, and the video in
            // the middle slot is shown only on tab 1.
            mDocHolder.layout(mFloatHolder.getTopLayoutParam());
            mVideoHolder.layout(mDocHolder.getLayoutParam());

            mVideoHolder.showVideoFloatBtn(2);
            mDocHolder.showDocFloatBtn(1);

            mDocHolder.show(true);
            switch (midTabsHolder.getAcitiveId()) {
                case R.id.lyTab1:
                    mVideoHolder.show(true);
                    break;
                case R.id.lyTab2:
                    if (chatImpl != null) {
                        mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                    }

                    mQcInputBottomHolder.show(true);
                    break;
                case R.id.lyTab3:
                    if (qaImpl != null) {
                        mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable());
                    }

                    mQcInputBottomHolder.show(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the APP_ constants, next to each holder's own state.
        outState.putString(APP_START_TYPE, appStartType);
        outState.putString(APP_LANCHCODE, lanchCode);

        midTabsHolder.onSaveInstence(outState);
        mDocHolder.onSaveInstence(outState);
        mFloatHolder.onSaveInstence(outState);
    }

    @Override
    public void onBackPressed() {
        // 当前为全屏时：取消全屏，回到竖屏
        if (mFloatHolder.onBackNorScreen()) {
            return;
        }

        // While the exit overlay is visible a leave is already pending, so further presses are
        // ignored.
        if (relExit.getVisibility() == View.VISIBLE) {
            return;
        }

        showErrMsg("", getString(R.string.exit_webcast),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (simpleImpl != null) {
                            GenseeLog.d("liveactivity", "leave start");
                            // leave(false) only asks the SDK to leave; the screen closes later,
                            // when event 1008 with reason 0 reaches onRoomLeave and calls exit().
                            simpleImpl.leave(false);
                            GenseeLog.d("liveactivity", "leave finish");
                        }

                        relExit.setVisibility(View.VISIBLE);
                    }
                }, null);
    }

    private ConnectionReceiver connectionReceiver;
    private PhoneStateReceiver phoneStateReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }

        // 清理操作
        removeCache();

        // nExitStatus stays EXIT_EXCEPTION unless exit() ran, so a destroy by any other path also
        // ends the process.
        if (nExitStatus == EXIT_EXCEPTION) {
            // 结束进程
            killProcess();
        }
    }

    @Override
    public void onSwitchMobile(int netClass) {
        // Repeated notices of the same type are ignored.
        if (netClass != netStatus) {
            netStatus = netClass;
            if (netStatus == 4) {
                linLoadView.setVisibility(View.GONE);
                // Type 4 clears the overlay and any network dialog.
                cancelCustomDialog();
            } else if (netStatus == 5) {
                showLinLoadPbView();
            } else {
                // For the other types the overlay is hidden only if the live stream has started;
                // the tip dialog's "continue" handler is empty, so continuing just keeps the
                // session running.
                if (RTLive.getIns().isLiveStart()) {
                    linLoadView.setVisibility(View.GONE);
                }

                showDialogByNet(getNetTip(netClass),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // New intents are only handed to the float holder's Weibo response handling.
        mFloatHolder.handleWeiboResponse(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onVideoTop(boolean isTop) {
        // Uses the same label rule as update(): video on top means the tab offers the doc.
        midTabsHolder.updateTabText(1, getString(isTop ? R.string.doc : R.string.video));
    }

    private static final int EXIT_NORMAL = 0;
    private static final int EXIT_EXCEPTION = 1;
    /**
     * Starts as EXIT_EXCEPTION and only exit() sets EXIT_NORMAL; onDestroy reads it to decide
     * whether to kill the process.
     */
    private int nExitStatus = EXIT_EXCEPTION;

    private void exit() {
        // Marked normal first, so the onDestroy that finish() leads to does not kill the process.
        nExitStatus = EXIT_NORMAL;
        removeCache();
        ((GLiveApplication) getApplicationContext()).release();

        Intent intent = new Intent(this, JoinSelectActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 升级 APP 失败回调方法
     */
    @Override
    public void ongradeAppFailure() {
        //关闭sdk的所有资源
        if (simpleImpl != null) {
            // The SDK is released and set idle before exit() so nothing is left running when the
            // join screen opens.
            simpleImpl.getRtSdk().release(null);
        }
        RTLive.getIns().setIdleStatus();
        exit();
    }

    /**
     * 安装 APK 时结束进程
     */
    @Override
    public void onInstallApk() {
        killProcess();
    }

    /**
     * 结束进程
     */
    private void killProcess() {
        // Cleans up, closes the tracked activities and releases the application before killing its
        // own pid; System.exit follows.
        removeCache();
        ActivityManager.getIns().killProcess();
        ((GLiveApplication) getApplicationContext()).release();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Returns the bit field kept by mFloatHolder (1 full screen, 2 video full, 4 video on top).
     */
    public int getUIMode() {
        return mFloatHolder.getUIMode();
    }

    /**
     * 显示错误提示信息
     *
     * @param errorMsg 错误信息文字描述
     * @param stip     按钮文字
     */
    private void showErrDialog(String errorMsg, String stip) {
        // Every error dialog shown through this helper ends the session when its button is
        // pressed.
        showErrMsg("", errorMsg, stip, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        });
    }

    /**
     * 启动日志服务
     */
    private void startLogService() {
        serviceIntent = new Intent(LiveAcitivity.this, LogCatService.class);
        startService(serviceIntent);

    }

    /**
     * 停止日志服务
     */
    private void stopLogService() {
        // Has no effect if startLogService never ran.
        if (serviceIntent != null)
            stopService(serviceIntent);
    }

}
