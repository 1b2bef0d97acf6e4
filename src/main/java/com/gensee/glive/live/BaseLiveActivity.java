/*
 * Runs the shared life of a live room screen: onCreate reads the launch extras, builds the
 * subclass layout, then either rebuilds the session through Join after a restore or runs the
 * network check that leads to join(), which picks an RTLive join call by start type. Room results
 * come back through onRoomJoin and onRoomLeave, which register or drop receivers, map result codes
 * to error dialogs, or call exit(). release() leaves the room and is shared by the network exit,
 * host downgrade and background time limit. onSwitchMobile and showLinLoadPbView keep netStatus
 * and the loading view in step.
 */
package com.gensee.glive.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.common.RTSharedPref;
import com.gensee.core.RTLive;
import com.gensee.entity.JoinParams;
import com.gensee.entity.LoginResEntity;
import com.gensee.glive.BackgroundCountService;
import com.gensee.glive.ConnectionReceiver;
import com.gensee.glive.ImageBaseActivity;
import com.gensee.glive.PhoneStateReceiver;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.holder.LoadingViewHolder;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.join.Join;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.holder.reward.RewardHolder;
import com.gensee.routine.LiveodItem;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxDisposableManager;
import com.gensee.util.GenseeUtils;
import com.gensee.util.ResManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.Danmaku;
import com.gensee.webcast.R;

public abstract class BaseLiveActivity extends ImageBaseActivity implements Join.OnJoinListerner, BackgroundCountService.OnMaxStayTimeListener {
    protected static final int EXIT_NORMAL = 0;
    protected static final int EXIT_EXCEPTION = 1;
    private static final String APP_START_TYPE = "APP_START_TYPE";
    private static final String APP_LANCHCODE = "APP_LANCHCODE";
    /**
     * Starts as EXIT_EXCEPTION and nothing in this class changes it, so subclasses decide when an
     * exit counts as normal.
     */
    protected int nExitStatus = EXIT_EXCEPTION;

    /**
     * Copied from the launch extras in initData and saved in onSaveInstanceState; join() compares
     * it with APP_WEB_START and APP_DESKTOP_START to choose the join call.
     */
    private String appStartType = "";
    private String lanchCode = "";

    private LoginResEntity loginResEntity = null;

    protected boolean bEnterFlag = false;
    protected LoadingViewHolder mLoadingViewHolder;
    protected Danmaku mDanmaku;
    private Join mJoin;
    protected RTLive simpleImpl;

    protected RelativeLayout relExit;

    private PhoneStateReceiver phoneStateReceiver;
    private String countDownMsg;
    /**
     * Remaining milliseconds of the hard-encode guide countdown: set to 5000 when the guide opens
     * and updated on each tick, then read through getDialogUntilFinished.
     */
    public long dialogUntilFinished;

    /**
     * Set by onRoleHostDowngrade so that a later exit() skips the host summary screen.
     */
    private boolean bHostRoleDown = false;

    private View rectView;
    /**
     * On KitKat and later the status bar becomes translucent, a black view as tall as the status
     * bar is added to the decor view, and the content root is set to fit system windows so it is
     * padded below that strip. rectView is kept so setFullScreenFlag and setNormaScreenFlag can
     * recolour it.
     */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //获取状态栏高度的资源id
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            //根据资源ID获取响应的尺寸值
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            //添加一个和状态栏一样高的矩形条
            rectView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);

            //设置颜色
            rectView.setLayoutParams(params);
            rectView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            //将矩形条添加到界面中
            ViewGroup contentFrameLayout = (ViewGroup) window.getDecorView();
            contentFrameLayout.addView(rectView);

            //获取父布局
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            //设置属性
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            // On Marshmallow and later all system UI visibility flags on the decor view are
            // cleared.
            decorView.setSystemUiVisibility(0);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResManager.getIns().init(this);
        // The order matters: the layout must exist before initStatusBar reads the first child of
        // android.R.id.content, and initData must set simpleImpl before joinCheckNetwork reads its
        // status.
        setContentView(getLayoutResID());
        initStatusBar();
        initData();
        initView(savedInstanceState);
        // 查看是否可用空间小于定值
        if (GenseeUtils.getSDFreeSize() < 300) {

            // When getSDFreeSize reports less than 300, only this error dialog is shown; no
            // database is opened and no join step runs.
            showErrDialog(getString(R.string.gs_storage_space_full), getString(R.string.i_known));

        } else {
            reCreateDatabase();
            // After the activity is recreated (savedInstanceState not null) and the intent still
            // carries a login entity, reLogin rebuilds the session through Join; a first start
            // goes through joinCheckNetwork instead.
            if (savedInstanceState!=null&&getIntent().getSerializableExtra("APP_LUNACH_ENTITY")!=null) {
                GenseeLog.d("BaseLiveActivity client api reLogin");
                reLogin();
            }else {
                joinCheckNetwork();
            }

        }
    }

    /**
     * Reopens the chat and Q&A message stores, passing the application context to both queues.
     */
    protected void reCreateDatabase()  {
        MsgQueue.getIns().initMsgDb(getApplicationContext());
        QaMsgQueue.getIns().initMsgDb(getApplicationContext());
    }

    /**
     * Refreshes netStatus first. State 4 rejoins at once, state 5 (the value isNoNet treats as no
     * network) only shows a no-network dialog, and any other state asks through showDialogByNet
     * before rejoining.
     */
    private void reLogin() {
        netStatus = ConnectionReceiver.getNetType(this);
        if (netStatus == 4) {
            reJoinWeb();
        } else if (netStatus == 5) {
            showErrDialog(getString(R.string.net_no_network), getString(R.string.i_known));

        } else {
            String netTip = getNetTip(netStatus);
            showDialogByNet(netTip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reJoinWeb();
                }
            });
        }
    }

    /**
     * Starts a new Join with the params from the launch intent; success comes back through
     * join(String, LoginResEntity) and failure through onError.
     */
    private void reJoinWeb() {
        JoinParams params = (JoinParams) getIntent().getSerializableExtra("APP_JOIN_PARAMS");
        mJoin = new Join();
        mJoin.setOnJoinListener(this);
        mJoin.initWithGensee(params,this);
    }

    /**
     * A null or empty start type is published to GLiveApplication as APP_DESKTOP_START, while the
     * appStartType field keeps the raw value read from the extras.
     */
    private void initData() {
        String versionName = GenseeUtils.getVersionName(this);
        // 记录版本号
        RTSharedPref.getIns().putString("app.version", versionName);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                // Read with getSerializable and cast, matching JumpToLive, which stores the code
                // with putSerializable.
                String code = (String) bundle.getSerializable("APP_LUNACH_CODE");
                String type = bundle.getString(BaseLiveActivity.APP_START_TYPE);
                GenseeLog.d(TAG, "initData  appStartType = " + type);
                //sdk层代码api方式，网页方式等
                appStartType = type;
                lanchCode = code;
                loginResEntity = (LoginResEntity)getIntent().getSerializableExtra("APP_LUNACH_ENTITY");
            }
        }
        simpleImpl = RTLive.getIns();

        GLiveApplication.appStartType = (appStartType == null || "".equals(appStartType)) ? "APP_DESKTOP_START" : appStartType;
        GLiveApplication.isPad = GenseeUtils.isPad(this);
    }


    /**
     * Overrides should call this so that relExit and mLoadingViewHolder are set, since exitByNet,
     * onRoomLeave and the loading methods use them.
     */
    protected void initView(Bundle savedInstanceState) {
        
        relExit = (RelativeLayout) findViewById(R.id.exit_rel);
        mLoadingViewHolder = getLoadingViewHolder();
    }

    /**
     * Overridable factory; the default wraps the view with id relRoot.
     */
    protected LoadingViewHolder getLoadingViewHolder() {
        return new LoadingViewHolder(findViewById(R.id.relRoot),null);
    }

    protected abstract int getLayoutResID();


    @Override
    protected void joinCheckNetwork() {
        // Skips the network check unless RTLive reports status 1, the same status join() requires
        // before sending any join call.
        if (simpleImpl.getStatus() != 1) {
            return;
        }
        super.joinCheckNetwork();

    }

    protected abstract void onDismissClick(String dismiess);


    /**
     * Cancel dismisses the dialog and passes dismissMsg to the subclass; End stops the item by its
     * id through lodStop.
     */
    public void showDialogByLOD(final LiveodItem item, final String dismissMsg) {
        showErrMsg(null, getString(R.string.lod_is_on), getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onDismissClick(dismissMsg);
                    }
                }, getString(R.string.end), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RTLive.getIns().getRtSdk().lodStop(item.getId(), null);
                    }
                }, null);

    }

    @Override
    public boolean getLiveEnterFlag() {
        return false;
    }
    /**
     * Hook run at the start of join(); the default only shows the loading progress.
     */
    protected void joinInitUI(RTLive live) {
        mLoadingViewHolder.showLinLoadPb();
    }

    /**
     * Fetches the RTLive singleton again, then only when its status is 1 chooses a join call: web
     * starts pass the launch code, and desktop starts use the login entity when present, otherwise
     * the launch code as a parameter. getLiveInfo is requested after the branch, even when the
     * start type matched neither.
     */
    @Override
    protected void join() {
        simpleImpl = RTLive.getIns();
        joinInitUI(simpleImpl);

        if (simpleImpl.getStatus() == 1) {

            if ("APP_WEB_START".equals(appStartType)) {
// 用户从网页跳转到APP，传递code加入直播间
                simpleImpl.joinWithLaunchCode(lanchCode);
            } else if ("APP_DESKTOP_START".equals(appStartType)) {
                if (loginResEntity!=null){
                    simpleImpl.joinWithWebApi(loginResEntity);
                }else {
                    simpleImpl.joinWithParam(lanchCode);
                }

            }
            simpleImpl.getRtSdk().getLiveInfo();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are written on save, but initData reads the intent extras rather than this
        // bundle; onCreate only uses savedInstanceState to choose reLogin.
        outState.putString(APP_START_TYPE, appStartType);
        outState.putString(APP_LANCHCODE, lanchCode);
        outState.putSerializable("APP_LUNACH_ENTITY",loginResEntity);

    }



    @Override
    protected void onStop() {
        // The background flag is set before processBackgroundPlay, so that call runs with the app
        // already marked as backgrounded.
        RTLive.getIns().setAppBackGround(true);
        RTLive.getIns().processBackgroundPlay();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Reverses onStop: clears the background flag, reopens the speaker and asks for a video
        // refresh before the base resume.
        RTLive.getIns().setAppBackGround(false);
        RTLive.getIns().reOpenSpeaker();
        RTLive.getIns().setRefreshVideo(true);
        super.onResume();
    }

    @Override
    protected void unRegisterReceiver() {
        GenseeLog.d(TAG, "unRegisterReceiver");
        super.unRegisterReceiver();
        // Clearing the field stops a repeated call, such as the one onRoomLeave makes, from
        // unregistering the same receiver twice, which Android rejects with
        // IllegalArgumentException.
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    @Override
    protected void registerAppReceiver() {
        GenseeLog.d(TAG, "registerAppReceiver");
        super.registerAppReceiver();
        // Registers once until unRegisterReceiver clears the field; phone state changes go
        // straight to RTLive as the listener.
        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneStateReceiver, filter);
            phoneStateReceiver.setOnPhoneStateListener(RTLive.getIns());
        }
    }

    @Override
    public void onSwitchMobile(int state) {
        if (state != netStatus) {
            if (state == 4) {
                showLinLoadPbView(state);
                if (state != 5 && netStatus != 4) {
                    cancelCustomDialog();
                }
            } else if (state == 5) {
                showLinLoadPbView(state);
                netStatus = state;
            } else {
                showLinLoadPbView(state);
                String netTip = getNetTip(state);
                showDialogByNet(netTip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            netStatus = state;
        }
    }

    @Override
    public void exit() {
        // A host whose role was not downgraded and whose room has a start time goes to
        // LiveAchievedActivity with the enter flag and that time. Otherwise a set enter flag just
        // finishes, and an unset one opens JoinSelectActivity. Every path ends in finish().
        boolean isHost = RTLive.getIns().isHost();
        Bundle bundle = getIntent().getExtras();// 从前一个activity传来的容器对象
        // The flag is read from the launch extras each time; it stays false when the extra is
        // missing.
        if (bundle!=null && bundle.getSerializable("LIVE_ENTER_FLAG")!=null){
            bEnterFlag = (Boolean) bundle.getSerializable("LIVE_ENTER_FLAG");
        }

        String startTime = RTLive.getIns().getLiveStartedTime();
        if (!bHostRoleDown && isHost && !TextUtils.isEmpty(startTime)) {
            Intent intent = new Intent(this, LiveAchievedActivity.class);
            intent.putExtra("LIVE_ENTER_FLAG",bEnterFlag);
            intent.putExtra("live_started_time",startTime);
            startActivity(intent);
            finish();
            // The stored start time is cleared only after it has been copied into the intent.
            RTLive.getIns().clearLiveStartedTime();
        } else {

            if (bEnterFlag) {   // 进入直播间返回当前activity
                finish();
            } else {      //  选择界面
                Intent intent = new Intent(this, JoinSelectActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    /** In a joined room the network dialog's exit leaves it as the room's own exit does. */
    @Override
    protected void exitByNet() {
        // Outside a room the base exit runs. Inside one, release() leaves the room and relExit
        // stays visible until onRoomLeave hides it on a result of 0.
        if (!RTLive.getIns().isJoin()) {
            super.exitByNet();
            return;
        }
        release();
        relExit.setVisibility(View.VISIBLE);
    }

    /**
     * A host on the rostrum first stops room recording and then leaves with true; everyone else
     * leaves with false. Nothing happens while simpleImpl is null.
     */
    protected void release() {
        if (simpleImpl != null) {
            UserInfo selfInfo = RTLive.getIns().getSelf();
            if (selfInfo != null && selfInfo.IsHost() && RTLive.getIns().isSelfOnRostrum()) {
                RTLive.getIns().roomRecord(State.S_STOPPED.getValue());
                simpleImpl.leave(true);
            } else {
                simpleImpl.leave(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
 
    }

    /**
     * The app-wide downgrade flag is set only when the room was not entered from the live list;
     * bHostRoleDown is set in every case so that the exit() after leaving skips the host summary.
     */
    public void onRoleHostDowngrade(){
        Bundle bundle = getIntent().getExtras();// 从前一个activity传来的容器对象
        if (bundle != null && bundle.getSerializable("LIVE_ENTER_FLAG") != null) {
            bEnterFlag = (Boolean) bundle.getSerializable("LIVE_ENTER_FLAG");
        }
        if (!bEnterFlag) {
            GLiveApplication application = (GLiveApplication) getApplicationContext();
            application.setHostRoleDown(true);
        }
        bHostRoleDown = true;
        release();
    }



    /**
     * Left empty, so the base service is bound only through super.bindService() in onRoomJoin,
     * when RTLive reports an initial host join.
     */
    @Override
    protected void bindService() {

    }

    /**
     * Join success callback from reJoinWeb, ignored when no Join was started here. The entity goes
     * into both the field and the intent, where onCreate looks for it after a restore, and join()
     * then runs on the UI thread.
     */
    @Override
    public void join(String url,final LoginResEntity loginResEntity) {
        if (mJoin != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseLiveActivity.this.loginResEntity = loginResEntity;
                    getIntent().putExtra("APP_LUNACH_ENTITY",loginResEntity);
                    join();
                }
            });
        }
    }

    /**
     * The Join error code is turned into text by GLiveApplication and shown in a dialog on the UI
     * thread.
     */
    @Override
    public void onError(final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GLiveApplication glApp = (GLiveApplication) getApplicationContext();
                showErrDialog(glApp.getErrStr(error), getString(R.string.i_known));
            }
        });
    }

    /**
     * 返回弹幕优先级
     *
     * @param userInfo
     * @return
     */
    public byte getDanmakuPriority(UserInfo userInfo) {
        // Host 3, presenter 2, panelist 1, others 0; the first matching role wins, so a host who
        // is also the presenter gets 3.
        byte priority = 0;
        if (userInfo.IsHost()) {
            priority = 3;
        } else if (userInfo.IsPresentor()) {
            priority = 2;
        } else if (userInfo.IsPanelist()) {
            priority = 1;
        }
        return priority;
    }

    /**
     * 金币奖励按钮点击回调
     */
    public void onRewardBtnOnclick() {
    }

    /**
     * 获取金币奖励对象
     * @return
     */
    public RewardHolder getRewardHolder() {
        // The base has no reward holder and returns null, so callers must handle null unless a
        // subclass supplies one.
        return null;
    }

    /**
     * 获取当前UI模式
     * @return
     */
    public int getUIMode() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The log service is stopped only when bEnterFlag is false; exit() or onRoleHostDowngrade
        // set that flag from the extras, so it stays false if neither ran.
        if (!bEnterFlag) {
            stopLogService();
        }
        // Disposes every subscription held by RxDisposableManager when the screen is destroyed.
        RxDisposableManager.getIns().clearDisposable();
    }

    /**
     * Result 0 registers the app and phone receivers before the subclass success hook, and binds
     * the base service only for an initial host join. Each listed error code maps to a message
     * shown in an error dialog; any other code, for example 6, shows nothing.
     */
    protected void onRoomJoin(int result) {
        int msgResId = 0;
        switch (result) {
            case 0:
                registerAppReceiver();
                onRoomJoinSuccess();
                if(RTLive.getIns().isInitHostJoin()){
                    super.bindService();
                }
                break;
            case -1:
                msgResId = R.string.join_webcast_err_param;
                break;
            case 2:
                 msgResId = R.string.join_webcast_err_locked;
                break;
            case 3:
                 msgResId = R.string.join_webcast_err_host;
                break;
            case 4:
                 msgResId = R.string.join_webcast_err_license;
                break;
            case 5:
                msgResId = R.string.join_webcast_err_codec;
                break;
            case 7:
                 msgResId = R.string.join_webcast_err_ip;
                break;
            case 8:
                msgResId = R.string.join_webcast_err_too_early;
                break;
            case RTLive.JR_PANELIST:
                msgResId = R.string.join_panelist;
                break;
            default:

                break;
        }
        if (msgResId != 0) {
            showErrDialog(getString(msgResId), getString(R.string.i_known));
        }
    }

    abstract protected void onRoomJoinSuccess();

    protected void onRoomLeave(int result) {
        // Receivers are dropped for every result. Result 0 hides relExit and exits; 1 to 4 show
        // their message, 3 with an Exit button label; other codes return without a dialog.
        unRegisterReceiver();
        if (result == 0) {
            relExit.setVisibility(View.GONE);
            exit();
            return;
        }
        int resId = 0;
        String btnStr = getString(R.string.i_known);
        switch (result) {
            case 1:
                resId = R.string.leave_err_eject_tip;
                break;
            case 2:
                resId = R.string.leave_webcast_err_timeup;
                break;
            case 3:
                resId = R.string.leave_err_close_tip;
                btnStr = getString(R.string.exit);
                break;
            case 4:
                resId = R.string.leave_err_ip_deny;
                break;
            default:
                return;
        }
        showErrDialog(getString(resId), btnStr);
    }

    protected void showLinLoadPbView(int state) {
        showLinLoadPbView(state, false);
    }

    /**
     * State 5 in a joined room hides the loader, or shows progress when bTrue; outside a room it
     * shows the disconnected view. Any other state shows progress while reconnecting or when
     * bTrue, and otherwise hides the loader only when state already equals netStatus.
     */
    private void showLinLoadPbView(int state, boolean bTrue) {
        GenseeLog.d(TAG, "showLinLoadPbView netStatus = " + state + " this.netStatus = " + netStatus +" bTrue = "+bTrue
                + " bReconnect = " + RTLive.getIns().isReconnecting() + " isJoin = " + RTLive.getIns().isJoin());

        if (state == 5) {
            if (RTLive.getIns().isJoin()) {
                if(bTrue){
                    mLoadingViewHolder.showLinLoadPb();
                }else {
                    mLoadingViewHolder.show(false);
                }
            } else {
                mLoadingViewHolder.showLinLoadNetDisconnected();
            }

        } else if (RTLive.getIns().isReconnecting() || bTrue) {
            mLoadingViewHolder.showLinLoadPb();
        } else {
            if(netStatus!=state){
                return;
            }
            mLoadingViewHolder.show(false);
        }
    }

    protected void setLinLoadProLayoutParams(ViewGroup.LayoutParams params) {
        mLoadingViewHolder.setLinLoadProLayoutParams(params);
    }

    protected void bringToFront() {
        mLoadingViewHolder.bringToFront();
    }

    /**
     * Passes the current netStatus, so the early return on a state mismatch cannot occur.
     */
    public void showLinLoadPbView(boolean bTrue) {
        showLinLoadPbView(netStatus, bTrue);
    }

    // 增加弹幕显示监听
    public void addDanmakuShowListener(Danmaku.OnShowDanmakuListener listener) {
        // mDanmaku is not assigned in this class; a subclass must set it before these listener
        // methods are called.
        mDanmaku.addOnShowDanmakuListener(listener);
    }

    public void removeDanmakuShowListener(Danmaku.OnShowDanmakuListener listener) {
        mDanmaku.removeDanmakuShowListener(listener);
    }

    /**
     * 全屏
     *
     */
    protected void setFullScreenFlag() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The status-bar strip turns transparent in full screen and black again in
        // setNormaScreenFlag; the parent check skips it when initStatusBar did not add one.
        if (rectView != null && rectView.getParent() != null) {
            rectView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        }
    }

    /**
     * 取消全屏
     *
     */
    protected void setNormaScreenFlag() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (rectView != null && rectView.getParent() != null) {
            rectView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        }

    }

    /**
     * The Join prompts for login, nickname and watch word are ignored here, so a rejoin that needs
     * one of them goes no further.
     */
    @Override
    public void needLogin(String verifyKey, String joinLink, int error, String groupId, String token,boolean showToast) {

    }

    @Override
    public void needNickName(String joinLink, String nickName, int error, String groupId, String token) {

    }

    @Override
    public void needWatchWord(String joinLink, String verifyKey, int error, String groupId, String nickName) {

    }

    public int getDialogUntilFinished() {
        // The value stays between 0 and 5000, so narrowing to int loses nothing.
        return (int) dialogUntilFinished;
    }

    public boolean isNoNet() {
        // State 5 is the value the rest of the class treats as no network.
        return netStatus == 5;
    }

    public void showHardCodeFirstGuide() {
        // Shown once: when the first-guide flag and the hard-encode setting (default true) are
        // both set, the dialog opens with its confirm button disabled and labelled with a 5 second
        // count, and the button is enabled again with its plain label when the timer finishes. The
        // first-guide flag is cleared right after the timer starts, so later calls skip the guide.
        if (GLiveSharePreferences.getIns().isFirstHardCodeGuide()
                && GLiveSharePreferences.getIns().getBoolean("is.hard.encode.for.pure.video", true)) {
            /** 第一次允许提示 */
            countDownMsg = getString(R.string.i_known);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrMsg("", getString(R.string.pure_video_hard_encode_first), countDownMsg + " (5)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    getCustomDialogBuilder().setPositiveButtonEnable(false, getResources().getColor(R.color.dialog_btn_text_gray));
                }
            });
            dialogUntilFinished = 5000;
            new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(final long dialogUntilFinished) {
                    BaseLiveActivity.this.dialogUntilFinished = dialogUntilFinished;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getCustomDialogBuilder() != null) {
                                // Milliseconds left divided by 1000, so a tick at 3999 shows (3);
                                // onFinish then restores the plain label.
                                getCustomDialogBuilder().setPositiveButtonText(countDownMsg + " (" + dialogUntilFinished / 1000 + ")");
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCustomDialogBuilder().setPositiveButtonText(countDownMsg);
                            getCustomDialogBuilder().setPositiveButtonEnable(true, getResources().getColor(R.color.dialog_btn_text2));
                        }
                    });

                }
            }.start();
            GLiveSharePreferences.getIns().setNotFirstHardCodeGuide();
        }
    }

    @Override
    public void onMaxBackgroudStayTime() {
        // Called when the background stay limit is reached; leaves the room on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

}
