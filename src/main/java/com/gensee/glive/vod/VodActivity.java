/*
 * Hosts on-demand playback: a VodPlayerImp plays the content, and a set of view holders shows its
 * video, document, chapters, chat and QA history. onCreate builds the player first, then the
 * holders, and registers each holder as one of the player's listeners. It then joins using the
 * InitParam passed in the intent extras, and the player reports back through the OnVodInfoListener
 * callbacks, which hop onto the main thread. A bit-flag UI mode kept by VodTopFloatHolder is
 * shared by every layout step: bit 1 selects the full layout parameters, bit 2 selects video over
 * document in landscape, and bit 4 selects the document label and panel.
 */
package com.gensee.glive.vod;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.VodPlayerImp;
import com.gensee.entity.InitParam;
import com.gensee.glive.NetStatusActivity;
import com.gensee.holder.chat.VodChatHolder;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.doc.VodChapterHolder;
import com.gensee.holder.doc.VodDocHolder;
import com.gensee.holder.midtab.VodMidTabsHolder;
import com.gensee.holder.qa.VodQaHolder;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.holder.topfloat.VodTopFloatHolder;
import com.gensee.holder.video.vod.VodVideoHolder;
import com.gensee.util.GenseeUtils;
import com.gensee.util.ResManager;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

public class VodActivity extends NetStatusActivity implements View.OnClickListener,
        VodPlayerImp.OnVodInfoListener {
    /**
     * Created in initData before any holder, because initView hands this instance to several
     * holders and registers them as its listeners.
     */
    private VodPlayerImp mVodPlayerImp;

    private RelativeLayout relExit;

    /**
     * Container for the loading, progress and network-disconnected panes; join shows it and
     * onVodInitPlayer hides it.
     */
    private View linLoadView;
    /**
     * Loading pane whose layout parameters follow UI mode bit 1: the full parameters when the bit
     * is set, the top parameters otherwise.
     */
    private View linLoadPro;
    private View linLoadNetDisconnected;
    private View linloadPb;

    private VodTopFloatHolder mVodTopFloatHolder;

    private VodVideoHolder mVodVideoHolder;

    private VodDocHolder mVodDocHolder;

    private VodMidTabsHolder mVodMidTabsHolder;

    private VodChapterHolder mVodChapterHolder;

    private VodChatHolder mVodChatHolder;

    private VodQaHolder mVodQaHolder;

    /**
     * Stays null unless the intent carries VOD_JOIN_PARAM; while null, no join is attempted.
     */
    private InitParam mInitParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen awake for the whole activity and is set before super.onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Initialised before setContentView and before the holders are built, so they can use it
        // while they are created.
        ResManager.getIns().init(this);
        setContentView(R.layout.activity_vod_layout);
        // The order matters: the player must exist before initView, the holders before layout, and
        // the top float holder's UI mode before update reads it.
        initData(savedInstanceState);
        initView(savedInstanceState);
        layout(savedInstanceState);
        update();
        Bundle bd = getIntent().getExtras();
        // The join parameter and share data are read only after the views are set up, so a missing
        // parameter just logs an error and leaves the screen in its loading state.
        if (bd.getSerializable("VOD_JOIN_PARAM") != null) {
            mInitParam = (InitParam) bd
                    .getSerializable("VOD_JOIN_PARAM");
            shareAddr();
        }

        if (null != mInitParam) {
            joinCheckNetwork();
        } else {
            GenseeLog.e(TAG, "mInitParam is NULL");
        }

        // The chat and QA message stores are set up with the application context, so they are not
        // tied to this activity instance.
        MsgQueue.getIns().initMsgDb(getApplicationContext());
        QaMsgQueue.getIns().initMsgDb(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mVodTopFloatHolder) {
            // The power receiver is registered here and unregistered in onPause, so it is active
            // only while the activity is in the foreground.
            mVodTopFloatHolder.registerPowerReceiver(this);
            mVodTopFloatHolder.layoutRestore();
            mVodTopFloatHolder.onResume();
        }

        if (null != mVodPlayerImp) {
            mVodPlayerImp.onResume();
        }
        // 停止后台计时代码
        if (null != backgroudCountService) {
            backgroudCountService.setOnMaxStayTimeListener(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mVodTopFloatHolder) {
            mVodTopFloatHolder.unregisterPowerReceiver(this);
        }
    }

    @Override
    protected void onStop() {

        // The player is told to stop before the base class runs its own stop handling.
        if (null != mVodPlayerImp) {
            mVodPlayerImp.onStop();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows or hides only the outer container; the state of the child panes inside it is left
     * unchanged.
     */
    protected void showLoadingView(boolean b) {
        linLoadView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void initData(Bundle savedInstanceState) {

        mVodPlayerImp = new VodPlayerImp();
        // This activity receives all player info callbacks (init success, player ready, subject,
        // errors).
        mVodPlayerImp.setOnVodInfoListener(this);
        // Restores player state from the bundle; on a fresh start the bundle is null.
        mVodPlayerImp.onRestoreInstanceState(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        GenseeUtils.initChatResource(this);
        relExit = (RelativeLayout) findViewById(R.id.exit_rel);
        mVodTopFloatHolder = new VodTopFloatHolder(
                findViewById(R.id.topFloatView), mVodPlayerImp);

        // The video, document and chat holders get null as their second argument, while the top
        // float, chapter and QA holders get the player.
        mVodVideoHolder = new VodVideoHolder(findViewById(R.id.videoLayout),
                null);
        mVodPlayerImp.setOnVodVideoListener(mVodVideoHolder);

        mVodDocHolder = new VodDocHolder(findViewById(R.id.docLayout), null);
        mVodPlayerImp.setOnVodDocListener(mVodDocHolder);

        mVodMidTabsHolder = new VodMidTabsHolder(findViewById(R.id.midTabs),
                this);

        mVodChapterHolder = new VodChapterHolder(
                findViewById(R.id.vod_chapter_ly), mVodPlayerImp);
        mVodPlayerImp.setOnVodChapterListener(mVodChapterHolder);

        mVodChatHolder = new VodChatHolder(findViewById(R.id.vod_chat_ly), null);
        mVodPlayerImp.setOnVodChatListener(mVodChatHolder);

        mVodQaHolder = new VodQaHolder(findViewById(R.id.vod_qa_ly), mVodPlayerImp);
        mVodPlayerImp.setOnVodQaHistoryListener(mVodQaHolder);
        // The QA holder is released only on a fresh start, so QA state survives a restore from a
        // saved bundle.
        if (savedInstanceState == null) {
            mVodQaHolder.release();
        }

        linLoadView = findViewById(R.id.linLoadView);
        linLoadPro = linLoadView.findViewById(R.id.linLoadPro);
        linloadPb = linLoadView.findViewById(R.id.progress_bar);
        linLoadNetDisconnected = linLoadView
                .findViewById(R.id.linLoadNetDisconnected);

        // The top float holder gets links to the video and doc holders so it can control them, and
        // only after that lays itself out from the saved state.
        mVodTopFloatHolder.setVodDocHolder(mVodDocHolder);
        mVodTopFloatHolder.setVodVideoHolder(mVodVideoHolder);

        mVodTopFloatHolder.layout(savedInstanceState);

    }

    @Override
    public void exit() {
        // Teardown order: release the player, release the chat and QA holders through removeCache,
        // then finish the activity.
        if (mVodPlayerImp != null) {
            mVodPlayerImp.release();
        }
        removeCache();
        finish();
    }

    @Override
    protected void join() {
        // Resets the loading container to its progress state and hides the disconnected pane
        // before the player starts initialising.
        linLoadView.setVisibility(View.VISIBLE);
        linloadPb.setVisibility(View.VISIBLE);
        linLoadNetDisconnected.setVisibility(View.GONE);
        mVodPlayerImp.initVod(this, mInitParam);
    }

    @Override
    public void onSwitchMobile(int flag) {

        // A repeated flag is ignored, so each network change is handled at most once; the flag is
        // stored before the switch.
        if (flag == netStatus) {
            return;
        }
        netStatus = flag;
        switch (netStatus) {
            // Flag 4 cancels any open custom dialog, and flag 5 is stored but causes nothing else;
            // any other flag shows a network tip, but only while playback is running.
            case 4:
                cancelCustomDialog();
                break;
            case 5:
                return;
            default:
                if (mVodPlayerImp.isOnPlaying()) {
                    showDialogByNet(getNetTip(flag), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                break;
        }

    }

    private void layout(Bundle savedInstanceState) {
        mVodMidTabsHolder.layout(savedInstanceState);
        int mode = mVodTopFloatHolder.getUIMode();
        // Example: mode 1 or 5 has bit 1 set and gets the full parameters; mode 4 does not and
        // gets the top parameters.
        if ((mode & 1) == 1) {
            linLoadPro.setLayoutParams(mVodTopFloatHolder.getFullParam());
        } else {
            linLoadPro.setLayoutParams(mVodTopFloatHolder.getTopLayoutParam());
        }
    }

    private void update() {
        // Tab 1 shows the document label when bit 4 is set and the video label otherwise, so for
        // mode 4 or 5 it reads as document.
        boolean isDoc = 4 == (mVodTopFloatHolder.getUIMode() & 4);
        mVodMidTabsHolder.updateTabText(1, getString(isDoc ? R.string.doc
                : R.string.video));
    }

    @Override
    public void onClick(View v) {
        // Tab 1 shows the main panel (the document if bit 4 is set, else the video) and hides the
        // rest; tabs 2 to 4 hide that panel and show chat, QA or chapters in turn.
        int mode = mVodTopFloatHolder.getUIMode();

        switch (v.getId()) {
            case R.id.lyTab1:
                if ((mode & 4) == 4) {
                    mVodDocHolder.show(true);
                } else {
                    mVodVideoHolder.show(true);
                }

                mVodChatHolder.show(false);
                mVodQaHolder.show(false);
                mVodChapterHolder.show(false);
                break;

            case R.id.lyTab2:
                if ((mode & 4) == 4) {
                    mVodDocHolder.show(false);
                } else {
                    mVodVideoHolder.show(false);
                }
                mVodChatHolder.show(true);
                mVodQaHolder.show(false);
                mVodChapterHolder.show(false);

                break;

            case R.id.lyTab3:
                if ((mode & 4) == 4) {
                    mVodDocHolder.show(false);
                } else {
                    mVodVideoHolder.show(false);
                }
                mVodQaHolder.show(true);
                mVodChatHolder.show(false);
                mVodChapterHolder.show(false);
                break;
            case R.id.lyTab4:
                if ((mode & 4) == 4) {
                    mVodDocHolder.show(false);
                } else {
                    mVodVideoHolder.show(false);
                }
                mVodQaHolder.show(false);
                mVodChatHolder.show(false);
                mVodChapterHolder.show(true);
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GenseeLog.i(TAG, "onConfigurationChanged");
        // The mode is read before either screen method changes it, so both methods work from the
        // state as it was before the rotation. Orientations other than landscape or portrait
        // change nothing.
        int uiMode = mVodTopFloatHolder.getUIMode();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullScreen(uiMode);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showNorScreen(uiMode);
        }

    }

    public void showFullScreen(int uiMode) {
        // Called with 1 and true, the counterpart of the (1, false) call in showNorScreen; uiMode
        // still holds the value read before this call.
        mVodTopFloatHolder.updateUIMode(1, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVodTopFloatHolder.showFullScreen(true);
        mVodDocHolder.showDocFloatBtn(3);
        mVodVideoHolder.showVideoFloatBtn(3);

        linLoadPro.setLayoutParams(mVodTopFloatHolder.getFullParam());

        // When bit 2 is set, the video fills the screen and the document is hidden; otherwise the
        // document fills it and the video is hidden. In both cases the hidden panel's own button
        // is dismissed and the visible one's float buttons are scheduled to hide.
        if ((uiMode & 2) == 2) {
            mVodVideoHolder.showFullScreen();
            mVodDocHolder.show(false);

            mVodVideoHolder.continueShowBtn();
            mVodVideoHolder.delayDismissFloatBtns();
            mVodDocHolder.dismissOwnBtn();

        } else {
            mVodDocHolder.showFullScreen();
            mVodVideoHolder.show(false);

            mVodDocHolder.continueShowBtn();
            mVodDocHolder.delayDismissFloatBtns();
            mVodVideoHolder.dismissOwnBtn();

        }
        // The mid tabs are hidden in landscape and shown again only in the normal-screen branch of
        // showNorScreen.
        mVodMidTabsHolder.show(false);
    }

    public void showNorScreen(int uiMode) {
        // When bit 1 is still set, the screen stays full in portrait, and neither the window flag
        // nor the tabs are touched.
        if ((uiMode & 1) == 1) {// 竖屏全屏状态
            if ((uiMode & 2) == 2) {// 视频全屏状态
                mVodTopFloatHolder.showFullScreen(true);
                mVodVideoHolder.continueShowBtn();
                mVodVideoHolder.delayDismissFloatBtns();
            } else {
                mVodTopFloatHolder.showFullScreen(true);
                mVodDocHolder.showPortraitDocFullScreen();
                mVodDocHolder.continueShowBtn();
                mVodDocHolder.delayDismissFloatBtns();
            }
        } else {
            // Full restore: the tabs come back, the full-screen mode and window flag are cleared,
            // and the loading pane returns to the top parameters.
            mVodDocHolder.showPortraitDocNorScreen();
            mVodMidTabsHolder.show(true);
            mVodTopFloatHolder.updateUIMode(1, false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mVodTopFloatHolder.showFullScreen(false);
            linLoadPro.setLayoutParams(mVodTopFloatHolder.getTopLayoutParam());
            // When bit 4 is set, the video takes the top area and the document takes its own
            // layout parameters; otherwise the two swap, and so do the float button arguments 1
            // and 2.
            if ((uiMode & 4) == 4) {
                mVodDocHolder.layout(mVodDocHolder.getLayoutParam());
                mVodVideoHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
                mVodVideoHolder.show(true);
                mVodVideoHolder.showVideoFloatBtn(1);
                mVodDocHolder.showDocFloatBtn(2);

                // The lower panel is shown only while tab 1 is active, because the other tabs
                // cover that area with chat, QA or chapters.
                switch (mVodMidTabsHolder.getAcitiveId()) {
                    case R.id.lyTab1:
                        mVodDocHolder.show(true);
                        break;
                }
            } else {
                mVodDocHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
                mVodVideoHolder.layout(mVodDocHolder.getLayoutParam());
                mVodVideoHolder.showVideoFloatBtn(2);
                mVodDocHolder.showDocFloatBtn(1);

                mVodDocHolder.show(true);
                switch (mVodMidTabsHolder.getAcitiveId()) {
                    case R.id.lyTab1:
                        mVodVideoHolder.show(true);
                        break;
                }
            }
            // Both panels restart their float buttons and schedule them to hide, whichever
            // arrangement was chosen.
            mVodVideoHolder.continueShowBtn();
            mVodVideoHolder.delayDismissFloatBtns();
            mVodDocHolder.continueShowBtn();
            mVodDocHolder.delayDismissFloatBtns();
        }

    }

    public int getUIMode() {
        return mVodTopFloatHolder.getUIMode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same holders and player that onCreate restores from savedInstanceState through
        // initData, initView and layout.
        mVodMidTabsHolder.onSaveInstence(outState);
        mVodDocHolder.onSaveInstence(outState);
        mVodTopFloatHolder.onSaveInstence(outState);
        mVodPlayerImp.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // A true result means the top float holder dealt with the back press itself; otherwise a
        // confirm dialog appears where cancel just dismisses and end dismisses and exits.
        if (!mVodTopFloatHolder.onBackNorScreen()) {
            showErrMsg("", getString(R.string.vod_play_exit),
                    getString(R.string.cancel),
                    getResources().getColor(R.color.dialog_btn_text2),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.end),
                    getResources().getColor(R.color.dialog_btn_text1),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exit();
                        }
                    }, null);
        }
    }

    @Override
    public void onInitVodSuccess() {
        // runOnUiThread runs the body on the main thread, so these view changes happen there
        // whichever thread the player calls back on.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (null != mVodPlayerImp) {
                    // The video and doc views are bound to the player before playVod starts
                    // playback.
                    mVodPlayerImp.setGSVideoView(mVodVideoHolder.getVideoView());
                    mVodPlayerImp.setGSDocView(mVodDocHolder.getDocView());
                    mVodPlayerImp.playVod();
                }
                mVodVideoHolder.delayDismissFloatBtns();
                mVodDocHolder.delayDismissFloatBtns();

                mVodQaHolder.refreshQaHistory();

                // The app receiver registration and crash log upload happen only after a
                // successful init.
                registerAppReceiver();

                // 初始化异常日志模块
                GenseeUtils.autoSendCrashLog(VodActivity.this);
            }
        });


    }

    @Override
    public void onVodInitPlayer() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Hides the whole loading container once the player reports it is ready, including
                // whatever pane was showing inside it.
                linLoadView.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onVodSubject(final String subject) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (null != mVodTopFloatHolder) {
                    // A null subject becomes an empty title.
                    mVodTopFloatHolder.setTitle(subject == null ? "" : subject);
                }
            }
        });
    }

    @Override
    public void onVodErr(final int err) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final String msg = getErrMsg(err);
                // An empty mapped message suppresses the dialog; otherwise, closing the dialog
                // exits the activity.
                if ("".equals(msg)) {
                    return;
                }

                showErrMsg("", msg,
                        getString(R.string.i_known), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exit();
                            }
                        });
            }
        });
    }

    private String getErrMsg(int err) {
        String msg;
        // Known codes map to specific messages and any other code gets the generic failure text;
        // for example, -101 gives vod_err_time_out and 99 gives vod_play_failure.
        switch (err) {
            case -103:
                msg = getString(R.string.vod_err_site_unused);
                break;
            case -100:
                msg = getString(R.string.vod_err_domain);
                break;
            case -101:
                msg = getString(R.string.vod_err_time_out);
                break;
            case -201:
                msg = getString(R.string.vod_err_un_invoke_getobject);
                break;
            case -107:
                msg = getString(R.string.vod_err_param);
                break;
            case -105:
                msg = getString(R.string.vod_err_data_timeout);
                break;
            case -106:
                msg = getString(R.string.vod_err_service);
                break;
            case -104:
                msg = getString(R.string.vod_err_un_net);
                break;
            case -108:
                msg = getString(R.string.live_err_third_certification_authourity);
                break;
            case 14:
                msg = this.getString(R.string.vod_err_vod_init_fail);
                break;
            case 15:
                msg = this.getString(R.string.vod_err_vod_num_unexist);
                break;
            case 16:
                msg = this.getString(R.string.vod_err_vod_pwd_err);
                break;
            case 17:
                msg = this.getString(R.string.vod_err_vod_acc_pwd_err);
                break;
            case 18:
                msg = this.getString(R.string.vod_err_unsupport_mobile);
                break;
            default:
                msg = this.getString(R.string.vod_play_failure);
                break;
        }
        return msg;
    }


    public void dismissVideoFloatButtons() {
        // The null check covers calls made before initView has created the holder.
        if (mVodVideoHolder != null) {
            mVodVideoHolder.dismisssFloatBtns();
        }
    }

    public void dismissDocFloatButtons() {
        if (mVodDocHolder != null) {
            mVodDocHolder.dismisssFloatBtns();
        }
    }

    private void shareAddr() {

        // Stores the subject and share URL from the intent extras; this runs only when a join
        // parameter is present.
        GLiveSharePreferences.getIns().putSubject(getIntent().getStringExtra("VOD_PLAYER_SUBJECT"));
        GLiveSharePreferences.getIns().putShareAddr(getIntent().getStringExtra("VOD_PLAYER_URL"));
    }

    private void removeCache(){
        // Releases the chat and QA holders; each is checked for null first, since exit can run
        // regardless of how far setup got.
        if(null != mVodChatHolder){
            mVodChatHolder.release();
        }
        if(mVodQaHolder != null){
            mVodQaHolder.release();
        }
    }

    @Override
    public void onMaxBackgroudStayTime() {
    }

}
