/*
 * Runs the live-session screen. It builds either viewer or presenter video and document holders,
 * chosen by an intent flag, and wires chat, Q&A, vote, card, red-packet, medal, praise and reward
 * holders to the RTLive singleton's callbacks. A UI-mode bitmask owned by LiveTopFloatHolder
 * drives tab clicks, orientation changes and back presses; the code tests bit 1 as full screen,
 * bit 2 as video and bit 4 as doc. initView creates every holder that layout, update, joinInitUI
 * and the lifecycle methods later use, so it must run before them. Teardown happens in
 * removeCache, which exit, killProcess and onDestroy all call.
 */
package com.gensee.glive.live;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.app.GLiveApplication;
import com.gensee.app.GLiveSharePreferences;
import com.gensee.core.RTLive;
import com.gensee.core.RTRelated;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.LotteryHolder;
import com.gensee.holder.OnGeUIModeListener;
import com.gensee.holder.ReceiverLocalVideoHolder;
import com.gensee.holder.RollcallHolder;
import com.gensee.holder.UpgradeAppHoler;
import com.gensee.holder.bottom.QcInputBottomHolder;
import com.gensee.holder.card.CardHolder;
import com.gensee.holder.card.impl.CardImpl;
import com.gensee.holder.chat.PublicChatHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.doc.AbstractLiveDocHolder;
import com.gensee.holder.doc.DocSelectHolder;
import com.gensee.holder.doc.PageSelectHolder;
import com.gensee.holder.doc.PublishLiveDocHolder;
import com.gensee.holder.doc.ReceiverLiveDocHolder;
import com.gensee.holder.doc.VideoDocLabelHolder;
import com.gensee.holder.hongbao.HongbaoHolder;
import com.gensee.holder.hongbao.ReceivedHBHolder;
import com.gensee.holder.hongbao.impl.HongbaoImpl;
import com.gensee.holder.introduction.IntrodutionHolder;
import com.gensee.holder.medalpraise.MedalPraiseCountHolder;
import com.gensee.holder.medalpraise.MedalPraiseImpl;
import com.gensee.holder.medalpraise.medal.MedalHolder;
import com.gensee.holder.medalpraise.medal.MedalImpl;
import com.gensee.holder.medalpraise.medal.MedalSendHolder;
import com.gensee.holder.medalpraise.praise.PraiseImpl;
import com.gensee.holder.medalpraise.praise.PraiseSendHolder;
import com.gensee.holder.midtab.LiveMidTabsHolder;
import com.gensee.holder.more.MoreIdcHolder;
import com.gensee.holder.more.MorePageHolder;
import com.gensee.holder.more.PhoneMoreSettingHolder;
import com.gensee.holder.qa.QaHolder;
import com.gensee.holder.qa.QaPublishHolder;
import com.gensee.holder.qa.impl.QaImpl;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.holder.qa.impl.QaPublishImpl;
import com.gensee.holder.reward.RewardHolder;
import com.gensee.holder.reward.TipBoardHolder;
import com.gensee.holder.reward.TipEffectHolder;
import com.gensee.holder.topfloat.LiveTopFloatHolder;
import com.gensee.holder.topmessage.TopMsgTipHolder;
import com.gensee.holder.topmessage.VideoDocTopMsgTipHolder;
import com.gensee.holder.users.UsersHolder;
import com.gensee.holder.vdbar.OnRelateAnimationViewListener;
import com.gensee.holder.video.AbstractLiveVideoHolder;
import com.gensee.holder.video.PublishLiveVideoHolder;
import com.gensee.holder.video.ReceiverLiveVideoHolder;
import com.gensee.holder.video.UserVideoHolder;
import com.gensee.holder.vote.VoteReceiverHolder;
import com.gensee.holder.vote.impl.VoteImpl;
import com.gensee.routine.UserInfo;
import com.gensee.util.ResManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.CustomInputDialog;
import com.gensee.view.CustomRelativeLayout;
import com.gensee.view.Danmaku;
import com.gensee.webcast.R;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Acts as the callback target for mid-tab clicks, video/doc switching from the top float holder,
 * app-upgrade results, reward enabling, the relate-animation lookup and UI-mode queries from the
 * count holder.
 */
public class LiveAcitivity extends BaseLiveActivity implements View.OnClickListener,
        LiveTopFloatHolder.IVideoDocSwitcher, UpgradeAppHoler.OngradeAppDownloadListener, RTLive.OnDashangEnableListener, OnRelateAnimationViewListener, OnGeUIModeListener {
    private static final String TAG = "LiveAcitivity";
    /**
     * Holds a ReceiverLiveVideoHolder in viewer mode or a PublishLiveVideoHolder once
     * switchPublishMode runs. Most code reaches presenter-only features through instanceof checks
     * on this field.
     */
    private AbstractLiveVideoHolder mVideoHolder;
    /**
     * Holds a ReceiverLiveDocHolder or a PublishLiveDocHolder, paired with the video holder above.
     * The two are replaced together in switchPublishMode.
     */
    private AbstractLiveDocHolder mDocHolder;
    private ChatImpl chatImpl;
    private LiveTopFloatHolder mFloatHolder;
    private LiveMidTabsHolder midTabsHolder;
    /**
     * Set only on the viewer path. Its view sits directly in relRoot rather than in the video
     * container, which is why switchPublishMode detaches it by hand.
     */
    private ReceiverLocalVideoHolder receiverLocalVideoHolder;
    /**
     * Stays null when the layout has no danmaku view. onDestroy releases it and nulls it so the
     * pause and resume helpers skip it afterwards.
     */
    private IDanmakuView mDanmakuView;// 弹幕
    private View lyDanmakuView;

    private RelativeLayout rlVieoHolder;
    private RelativeLayout rlDocHolder;
    private PublicChatHolder mChatHolder;
    private TopMsgTipHolder mTopMsgTipHolder;
    private QcInputBottomHolder mQcInputBottomHolder;
    private BaseHolder mQaHolder;
    private LotteryHolder mLotteryHolder;//抽奖holder
    private RollcallHolder mRollcallHolder;//签到holder
    private QaImpl qaImpl;
    private VoteReceiverHolder mVoteHolder;//投票
    private VoteImpl voteImpl;
    private TextView tvCardExpand;
    private CardHolder mCardHolder;//问卷
    private CardImpl cardImpl;
    private MoreIdcHolder mIdcHolder;
    private DocSelectHolder mDocSelectHolder;
    private PageSelectHolder mPageSelectHolder;
    private VideoDocLabelHolder videoDocLabelHolder;
    private UpgradeAppHoler mUpgradeAppHoler;
    private HongbaoHolder mHongbaoHolder;
    private HongbaoImpl hongbaoImpl;
    private ReceivedHBHolder mReceivedHBHolder;
    private RewardHolder rewardHolder;
    private IntrodutionHolder introdutionHolder;
    private MedalPraiseImpl medalPraiseImpl;
    private MedalHolder medalHolder;
    private MedalSendHolder medalSendHolder;
    private UsersHolder usersHolder;
    private MedalPraiseCountHolder countHolder;
    private MedalImpl medalImpl;
    private PraiseImpl praiseImpl;
    private PraiseSendHolder praiseSendHolder;
    private TipBoardHolder tipBoardHolder;
    private TipEffectHolder tipEffectHolder;
    private MorePageHolder morePageHolder;
    private PhoneMoreSettingHolder phoneMoreSettingHolder;
    private UserVideoHolder userVideoHolder;

    private boolean randomB = true;
    private int random;

    private View relRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set before super.onCreate, so it is on the window before any
        // content is built.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The beauty preference is reset to on only for a fresh start. When the activity is
        // recreated from a saved bundle, the stored value is left as it was.
        if (savedInstanceState == null)
            GLiveSharePreferences.getIns().putBoolean(
                    "is.beauty.open", true);
        // Restores tab, video and doc state from the bundle and sizes the loading view. It reads
        // midTabsHolder and the holders, so initView must already have created them.
        layout(savedInstanceState);
        update();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The video holder's onStop runs on every stop, and onResume calls its onResume to bring
        // it back.
        releaseCamera();
        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.onStop();
        }
        mDocHolder.onStop();
    }

    public void releaseCamera() {
        if (mVideoHolder != null) {
            mVideoHolder.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFloatHolder != null) {
            // The power receiver is registered here and unregistered in onPause, so the two calls
            // always come in pairs across the foreground lifecycle.
            mFloatHolder.registerPowerReceiver(this);
            mFloatHolder.layoutRestore();
            //重连后（切换横竖屏）弹幕也需要重连
            resumeDanmaku();
        }
        if (mVideoHolder != null) {
            mVideoHolder.onResume();
        }
        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.onResume();
        }
        mDocHolder.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFloatHolder != null) {
            mFloatHolder.unregisterPowerReceiver(this);
            //切换后台自动停止滚动
            pauseDanmaku();
        }
    }

    private void update() {
        // Tab 1 is labelled after whichever view is in the tab pane. For uiMode 6, 6 & 4 is 4, so
        // isDoc is true and the label reads "doc"; for uiMode 2, 2 & 4 is 0, so it reads "video".
        boolean isDoc = (4 & mFloatHolder.getUIMode()) == 4;
        midTabsHolder.updateTabText(1,
                getString(isDoc ? R.string.doc : R.string.video));
    }

    @Override
    protected void joinInitUI(RTLive factory) {
        super.joinInitUI(factory);

        // Hands the SDK factory the medal/praise impl and the doc and video views that initView
        // built. If this ran before initView, medalPraiseImpl and the holders would still be null.
        factory.setMedalPraiseImpl(medalPraiseImpl);
        factory.initResource(getApplicationContext(), mFloatHolder);

        // 设置DocView

        factory.setGSDocViewGx(mDocHolder.getDocView());
        // Doc events from the SDK go to the current doc holder. switchPublishMode repeats this
        // binding after it replaces the holder.
        factory.getRtSdk().setDocCallback(mDocHolder);

        // 设置VideoView
        factory.setVideoView(mVideoHolder.getVideoView());

    }

    public void switchPublishMode() {
        //重新设置，作为主持人重连的状态
        RTLive.getIns().setbInitHostJoin(true);
        if (mVideoHolder != null && mVideoHolder instanceof PublishLiveVideoHolder) {
            return;
        }
        //移除监听，这样进入全屏才不会重复监听
        releaseScreenSizeChangeListener();
        rlVieoHolder.removeAllViews();
        // removeAllViews on the video container does not reach this view because its parent is
        // relRoot, so it is detached separately when it is still attached.
        if (receiverLocalVideoHolder != null) {
            View docReceiverView = receiverLocalVideoHolder.getRootView();
            if (docReceiverView.getParent()!=null) {
                RelativeLayout relRoot = (RelativeLayout) findViewById(R.id.relRoot);
                relRoot.removeView(docReceiverView);
            }
        }

        // Inflating with the container as root attaches the presenter layout at once, which lets
        // the findViewById calls below find videoLayout inside it.
        LayoutInflater.from(LiveAcitivity.this).inflate(R.layout.publish_video_layout, rlVieoHolder);

        // The float holder must get the new video holder, because its full-screen and layout logic
        // acts on whatever holder it was last given.
        mVideoHolder = new PublishLiveVideoHolder(findViewById(R.id.videoLayout), findViewById(R.id.publish_as_receiver_countdown_ly));
        mFloatHolder.setVideoHolder(mVideoHolder);
        ((PublishLiveVideoHolder) mVideoHolder).setOnRelateAnimationViewListener(this);
        // The viewer doc holder is released before its views are dropped from the doc container.
        if (mDocHolder != null && mDocHolder instanceof ReceiverLiveDocHolder) {
            mDocHolder.release();
        }
        rlDocHolder.removeAllViews();
        View viewDoc = LayoutInflater.from(this).inflate(
                R.layout.publish_doc_layout, null);
        rlDocHolder.addView(viewDoc, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mDocHolder = new PublishLiveDocHolder(findViewById(R.id.docLayout), null);
        mFloatHolder.setDocHolder(mDocHolder);

        // Points the SDK at the presenter doc view and callback. Without this, doc rendering and
        // events would stay bound to the viewer holder's removed view.
        simpleImpl.setGSDocViewGx(mDocHolder.getDocView());
        simpleImpl.getRtSdk().setDocCallback(mDocHolder);

        if (mDocHolder instanceof PublishLiveDocHolder) {
            mDocSelectHolder = new DocSelectHolder(findViewById(R.id.doc_select_rl), null);
            mPageSelectHolder = new PageSelectHolder(findViewById(R.id.page_select_rl), null);
            ((PublishLiveDocHolder) mDocHolder).setDocSelectHolder(mDocSelectHolder);
            ((PublishLiveDocHolder) mDocHolder).setPageSelectHolder(mPageSelectHolder);
            videoDocLabelHolder = new VideoDocLabelHolder(
                    findViewById(R.id.relRoot), mDocHolder.getDocView());
            ((PublishLiveDocHolder) mDocHolder)
                    .setVideoDocLabelHolder(videoDocLabelHolder);
            videoDocLabelHolder.setDocViewLayout(findViewById(R.id.docLayout));
            mFloatHolder.setVideoDocLabelHolder(videoDocLabelHolder);
            // Publishes a photo path that onPhotoCopy stored while the doc holder was not yet a
            // presenter holder.
            publicDoc();
        }
        // On the presenter path, videoDocLabelHolder was just built in the branch above, so this
        // call reaches the new label holder.
        videoDocLabelHolder.hostJoin();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        //重新设置大屏监听
        releaseScreenSizeChangeListener();
        mDanmakuView =
                (IDanmakuView) findViewById(R.id.danmukuView);
        lyDanmakuView = findViewById(R.id.ly_danmakuView);
        // The danmaku wrapper exists only when the layout has the view, and it starts hidden.
        if (null != mDanmakuView) {
            mDanmaku = new Danmaku(this, mDanmakuView);
            showDanmaku(false);
        }

        // Each message reaches the activity's onMessage first. The float holder's own handling
        // runs only when the activity's method returns false.
        mFloatHolder = new LiveTopFloatHolder(findViewById(R.id.topFloatView),
                this) {
            @Override
            public void onMessage(int what, Object obj, Bundle bundle) {
                if (!LiveAcitivity.this.onMessage(what, obj, bundle))
                    super.onMessage(what, obj, bundle);
            }

        };
        mTopMsgTipHolder = new VideoDocTopMsgTipHolder(findViewById(R.id.msg_top_tip_rel), null);

        midTabsHolder = new LiveMidTabsHolder(findViewById(R.id.midTabs), this);

        mFloatHolder.setMidTabsHolder(midTabsHolder);

        rlVieoHolder = (RelativeLayout) findViewById(R.id.vieoLayoutContent);
        rlDocHolder = (RelativeLayout) findViewById(R.id.docLayout);

        // 区分主持人还是观众
        boolean isPublish = getIntent().getBooleanExtra(
                "APP_PUB_DEF_PUBLISH", false);
        if (!isPublish) {
            CustomRelativeLayout relRoot = (CustomRelativeLayout) findViewById(R.id.relRoot);

            View layout = LayoutInflater.from(LiveAcitivity.this).inflate(R.layout.receiver_video_layout, null);
            rlVieoHolder.addView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mVideoHolder = new ReceiverLiveVideoHolder(findViewById(R.id.videoLayout), findViewById(R.id.relRoot));
            receiverLocalVideoHolder = new ReceiverLocalVideoHolder(findViewById(R.id.receiver_mode_localvideo_rl), findViewById(R.id.relRoot));
            // The local-video, video and doc holders are all registered as size listeners on
            // relRoot. releaseScreenSizeChangeListener removes them together.
            relRoot.addScreenSizeChangeListener(receiverLocalVideoHolder);
            if (mVideoHolder instanceof ReceiverLiveVideoHolder) {
                ((ReceiverLiveVideoHolder) mVideoHolder)
                        .setReceiverLocalVideoHolder(receiverLocalVideoHolder);
                ((ReceiverLiveVideoHolder) mVideoHolder).setOnRelateAnimationViewListener(this);
                relRoot.addScreenSizeChangeListener(((ReceiverLiveVideoHolder) mVideoHolder));
            }

            View viewDoc = LayoutInflater.from(LiveAcitivity.this).inflate(R.layout.receiver_doc_layout, null);
            rlDocHolder.addView(viewDoc, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mDocHolder = new ReceiverLiveDocHolder(findViewById(R.id.docLayout), findViewById(R.id.relRoot));
            if (mDocHolder instanceof ReceiverLiveDocHolder) {
                ((ReceiverLiveDocHolder) mDocHolder)
                        .setOnDocMidTabListener(midTabsHolder);
                relRoot.addScreenSizeChangeListener(((ReceiverLiveDocHolder) mDocHolder));
            }

            // In viewer mode the label holder is built here. The presenter path builds its own in
            // switchPublishMode and also attaches it to the doc holder.
            videoDocLabelHolder = new VideoDocLabelHolder(
                    findViewById(R.id.relRoot), mDocHolder.getDocView());
            videoDocLabelHolder.setDocViewLayout(findViewById(R.id.docLayout));
            mFloatHolder.setVideoDocLabelHolder(videoDocLabelHolder);
        } else {
            // Runs before the Q&A setup below, so isInitHostJoin is already true there and the
            // presenter Q&A impl is chosen.
            switchPublishMode();
        }
        // After the base chat handling, each public message is also added to the danmaku stream.
        // It is flagged as the user's own when its sender id equals the local user's id, and its
        // priority comes from the sender's info.
        chatImpl = new ChatImpl() {
            @Override
            public void onChatWithPublic(long userId, String userName,
                                         String text, String richText, String extra) {
                super.onChatWithPublic(userId, userName, text, richText, extra);
                UserInfo ui = RTLive.getIns().getUserById(userId);
                boolean isSelf = false;
                if (ui.getId() == RTLive.getIns().getSelf().getId()) {
                    isSelf = true;
                }


                if (mDanmaku != null) {
                    mDanmaku.addDanmaku(text, isSelf, getDanmakuPriority(ui));
                }

            }
        };
        // One input bar is shared by chat, Q&A, the chat holder and the tab handlers; each
        // receives it as a listener or a collaborator.
        mQcInputBottomHolder = new QcInputBottomHolder(findViewById(R.id.input_bottom_ly), null);
        chatImpl.setOnMsgBottomListener(mQcInputBottomHolder);

        relRootView = findViewById(R.id.relRoot);
        // The background follows the current skin colour. skinSwitch sets it again after a theme
        // change.
        relRootView.setBackgroundDrawable(getResources().getDrawable(ResManager.getColorId("mid_tab_bg_nor")));
        RTLive.getIns().setChatCallBack(chatImpl);
        chatImpl.setOnTopMsgTipListener(mTopMsgTipHolder);
        mChatHolder = new PublicChatHolder(relRootView, chatImpl);
        mChatHolder.setQcInputBottomHolder(mQcInputBottomHolder);

        // The presenter and viewer Q&A pairs differ only in the impl and holder classes. Both
        // attach to the same qa_ly view and input bar.
        if (RTLive.getIns().isInitHostJoin()) {
            qaImpl = new QaPublishImpl();
            mQaHolder = new QaPublishHolder(findViewById(R.id.qa_ly), qaImpl);
            ((QaPublishHolder) mQaHolder).setQcInputBottomHolder(mQcInputBottomHolder);
        } else {
            qaImpl = new QaImpl();
            mQaHolder = new QaHolder(findViewById(R.id.qa_ly), qaImpl);
            ((QaHolder) mQaHolder).setQcInputBottomHolder(mQcInputBottomHolder);

        }
        // The same Q&A impl is registered as both the SDK Q&A callback and the Q&A impl listener,
        // and it also drives the input bar and the top tip holder.
        RTLive.getIns().setQaCallBack(qaImpl);
        RTLive.getIns().setOnQaImplListener(qaImpl);
        qaImpl.setOnQaMsgBottomListener(mQcInputBottomHolder);
        qaImpl.setOnQaTopMsgTipListener(mTopMsgTipHolder);//消息Holder与主界面关联
        //公聊与问答的自禁交互
        if (chatImpl != null) {
            chatImpl.setOnQaSelfEnableListener(qaImpl);
        }

        voteImpl = new VoteImpl();
        mVoteHolder = new VoteReceiverHolder(findViewById(R.id.vote_ly),
                voteImpl);
        RTLive.getIns().setVoteCallback(voteImpl);

        // The float holder gets the final doc and video holders, for either mode, before it lays
        // itself out from the saved state.
        mFloatHolder.setDocHolder(mDocHolder);
        mFloatHolder.setVideoHolder(mVideoHolder);
        mFloatHolder.layout(savedInstanceState);

        tvCardExpand = (TextView) findViewById(R.id.card_expand_tv);
        cardImpl = new CardImpl();
        // Vote events reach the card impl through this link, which lets the card holder react to
        // vote data.
        voteImpl.setOnCardImplListener(cardImpl);
        mCardHolder = new CardHolder(findViewById(R.id.card_ly),
                cardImpl);
        mCardHolder.setTvCardExpand(tvCardExpand);

        mLotteryHolder = new LotteryHolder(findViewById(R.id.lottery_ly), null);

        mRollcallHolder = new RollcallHolder(findViewById(R.id.rollcall_ly), null);

        mIdcHolder = new MoreIdcHolder(findViewById(R.id.ly_idc), null);
        mFloatHolder.setIdcHolder(mIdcHolder);

        // This activity is the upgrade holder's download listener, so a failed upgrade ends in
        // ongradeAppFailure and an install ends in onInstallApk.
        mUpgradeAppHoler = new UpgradeAppHoler(findViewById(R.id.relRoot), null);
        RTLive.getIns().setOnUpgradeListener(mUpgradeAppHoler);
        mUpgradeAppHoler.setOngradeAppDownloadListener(this);

        //红包
        mHongbaoHolder = new HongbaoHolder(findViewById(R.id.hongbao_ly), chatImpl);
        hongbaoImpl = new HongbaoImpl();
        mHongbaoHolder.setHongbaoImpl(hongbaoImpl);
        mHongbaoHolder.setFirstGuildLayout(findViewById(R.id.first_hb_guide_rl));
        mHongbaoHolder.setPopMoreImage((ImageView) (findViewById(R.id.topFloatView).findViewById(R.id.imgMore)));
        mHongbaoHolder.setTopFloatHolder(mFloatHolder);
        mReceivedHBHolder = new ReceivedHBHolder(findViewById(R.id.hongbao_received_ly), null);
        mReceivedHBHolder.setHongbaoImpl(hongbaoImpl);
        mFloatHolder.setReceivedHBHolder(mReceivedHBHolder);

        //简介
        View viewIntrodution = LayoutInflater.from(this).inflate(
                R.layout.introdution, null);
        // The introduction layout is inflated into its container, then wrapped by a holder that
        // starts hidden and follows skin switches.
        RelativeLayout lyIntro = (RelativeLayout) findViewById(R.id.introLayout);
        lyIntro.addView(viewIntrodution, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        introdutionHolder = new IntrodutionHolder(findViewById(R.id.introLayout), null);
        mFloatHolder.setIntrodutionHolder(introdutionHolder);
        introdutionHolder.show(false);
        addToSkinSwitchList(introdutionHolder);

        //赠送奖杯奖状
        medalPraiseImpl = new MedalPraiseImpl();
        medalImpl = new MedalImpl();
        praiseImpl = new PraiseImpl();
        medalPraiseImpl.setMedalImpl(medalImpl);
        medalPraiseImpl.setPraiseImpl(praiseImpl);
        medalSendHolder = new MedalSendHolder(findViewById(R.id.medal_publish_rl), null);
        // Medal sending, praise sending and count queries all go through the shared
        // RTRelated.rtRelated instance.
        medalSendHolder.setOnRtMedalSendListener(RTRelated.rtRelated);
        usersHolder = new UsersHolder(findViewById(R.id.users_rl), null);
        usersHolder.show(false);
        usersHolder.setMedalSendHolder(medalSendHolder);
        addToSkinSwitchList(usersHolder);
        medalHolder = new MedalHolder(findViewById(R.id.relRoot), medalImpl);
        medalHolder.setOnRtMedalSendListener(RTRelated.rtRelated);
        medalHolder.setOnCheckSelectDocOrUserTabListener(midTabsHolder);
        addToSkinSwitchList(medalHolder);
        praiseSendHolder = new PraiseSendHolder(findViewById(R.id.relRoot), praiseImpl);
        addToSkinSwitchList(praiseSendHolder);
        praiseImpl.setOnPraiseInfoListener(praiseSendHolder);
        praiseSendHolder.setOnRtPraiseSendListener(RTRelated.rtRelated);
        // One count holder is shared by the praise and medal holders. It asks this activity for
        // the UI mode through OnGeUIModeListener.
        countHolder = new MedalPraiseCountHolder(findViewById(R.id.medal_praise_count_rl), null);
        praiseSendHolder.setCountHolder(countHolder);
        medalHolder.setCountHolder(countHolder);
        countHolder.setOnRtMedalPraiseCountListener(RTRelated.rtRelated);
        countHolder.setOnGeUIModeListener(this);
        mFloatHolder.setMedalPraiseCountHolder(countHolder);

        //打赏
        rewardHolder = new RewardHolder(relRootView.findViewById(R.id.gs_reward_root_view), chatImpl);
        RTLive.getIns().setOnDashangEnableListener(this);
        tipEffectHolder = new TipEffectHolder(findViewById(R.id.tip_effect_rl), null);

        //对应视频和文档的打赏effectHolder
        tipBoardHolder = new TipBoardHolder(findViewById(R.id.gs_tipboard_view), null);
        rewardHolder.setTipBoardHolder(tipBoardHolder);
        rewardHolder.setTipEffectHolder(tipEffectHolder);
        rewardHolder.setLiveTopFloatHolder(mFloatHolder);
        mFloatHolder.setTipBoardHolder(tipBoardHolder);
        // The "more" page needs the float holder and both the Q&A and chat impls, so it is built
        // only after all of them exist.
        morePageHolder = new MorePageHolder(findViewById(R.id.more_page_rl), mFloatHolder, qaImpl, chatImpl);
        mFloatHolder.setMorePageHolder(morePageHolder);
        phoneMoreSettingHolder = new PhoneMoreSettingHolder(findViewById(R.id.phone_more_setting_ly), null);
        mFloatHolder.setPhoneMoreSettingHolder(phoneMoreSettingHolder);
        userVideoHolder = new UserVideoHolder(findViewById(R.id.rlUserVideoViewAll), findViewById(R.id.relRoot));
        usersHolder.setUserVideoHolder(userVideoHolder);
    }

    private void layout(Bundle savedInstanceState) {
        // Restores tabs first, then video and doc state, and then picks the loading-view size from
        // the float holder's current mode.
        midTabsHolder.layout(savedInstanceState);
        mVideoHolder.onRestoreInstanceState(savedInstanceState);
        mDocHolder.onRestoreInstanceState(savedInstanceState);
        // Bit 1 selects the full-screen size. For uiMode 3, 3 & 1 is 1, so the full-screen
        // parameters are used; for uiMode 4, 4 & 1 is 0, so the top-area parameters are used.
        boolean isFullScreen = (1 & mFloatHolder
                .getUIMode()) == 1;
        if (isFullScreen) {
            setLinLoadProLayoutParams(mFloatHolder.getFullParam());
        } else {
            setLinLoadProLayoutParams(mFloatHolder.getTopLayoutParam());
        }

    }

    /**
     * Returns true only to stop the float holder's default handling. Of the cases here, only room
     * leave (1008) does that; the others, including those that break out of the switch, fall
     * through to false.
     */
    private boolean onMessage(int what, Object obj, Bundle bundle) {
        switch (what) {
            case 1000:// 加入房间
                // The join answered, so the loading view goes (it stays only while reconnecting).
                showLinLoadPbView(false);
                onRoomJoin((Integer) obj);
                return false;
            case 1008:// 离开房间
                onRoomLeave((Integer) obj);
                return true;
            case 1009:// 断线重连
                // On reconnect the card expand label is hidden and the loading view is shown for
                // the current network status.
                tvCardExpand.setVisibility(View.GONE);
                //断线重连，隐藏抢普通红包的“拆”的按钮
                mHongbaoHolder.onRoomReconneting();
                showLinLoadPbView(netStatus);
                return false;
            case 1015:
                // Message 1015 makes the fifth tab visible.
                midTabsHolder.showTab5(true);
                break;
            case 1016:
                // Message 1016 shows the medal sort row.
                medalHolder.showRlMedalSort(true);
                break;
            case 1017:
                //主持人自禁
                if (mQcInputBottomHolder != null) {
                    mQcInputBottomHolder.setChatRewardBtnVisibility();
                }

                break;
            case 8000:
                // Acts only for a presenter video holder. The show-as-dialog flag is raised first;
                // if the camera can open, the flag is cleared and the dialog is shown now,
                // otherwise it stays set for the holder to handle later.
                if (mVideoHolder != null && mVideoHolder instanceof PublishLiveVideoHolder) {
                    ((PublishLiveVideoHolder) mVideoHolder)
                            .setNeedShowAsDialog(true);
                    if(((PublishLiveVideoHolder) mVideoHolder)
                            .isCameraCanOpen()) {
                        ((PublishLiveVideoHolder) mVideoHolder)
                                .setNeedShowAsDialog(false);
                        ((PublishLiveVideoHolder) mVideoHolder)
                                .showDialogByAS();
                    }
                }
                return false;
            case 8001:
                // The flag is cleared and the holder hidden only in presenter mode, but the custom
                // dialog is cancelled in both modes.
                if (mVideoHolder != null && mVideoHolder instanceof PublishLiveVideoHolder) {
                    ((PublishLiveVideoHolder) mVideoHolder)
                            .setNeedShowAsDialog(false);
                    ((PublishLiveVideoHolder) mVideoHolder)
                            .hideAsHolder();
                }
                cancelCustomDialog();
                return false;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onRoomJoinSuccess() {

        // The input bar's chat reward button is refreshed on join as well as on message 1017, so
        // it matches the self-disable state from the start.
        mHongbaoHolder.onRoomJoinSuccess();
        //主持人自禁
        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.setChatRewardBtnVisibility();
        }
    }

    public void setImgOpenVideoStatus() {
        if (mDocHolder instanceof ReceiverLiveDocHolder) {
            ((ReceiverLiveDocHolder) mDocHolder).setImgOpenVideoStatus();
        }
    }

    /**
     * Releases Q&A, chat, video and doc state and clears the application's camera and mic status.
     * exit and onDestroy both call it, so on that path these releases run twice.
     */
    private void removeCache() {
        if (null != qaImpl)
            qaImpl.release();
        if (null != chatImpl)
            chatImpl.release();
        mVideoHolder.release();
        mDocHolder.release();
        ((GLiveApplication) getApplicationContext()).clearCameraAndMicStatus();
    }

    @Override
    public void onClick(View v) {
        // The mode is read once per click. Bit 4 decides whether the doc holder or the video
        // holder sits in the tab pane and gets shown or hidden; for uiMode 4, tab 1 shows the doc
        // holder and the other tabs hide it.
        int uiMode = mFloatHolder.getUIMode();
        switch (v.getId()) {
            case R.id.lyTab1:
                boolean isDoc = (4 & uiMode) == 4;
                if (isDoc) {
                    mDocHolder.show(true);
                } else {
                    mVideoHolder.show(true);
                }
                mChatHolder.show(false);
                mQcInputBottomHolder.show(false);
                mQaHolder.show(false);
                // Each tab sets its own index on the input bar: 3 for tab 1, 0 for chat, 2 for Q&A
                // and 4 for tabs 4 and 5.
                mQcInputBottomHolder.setCurSelectIndex(3);
                introdutionHolder.show(false);
                processUsersHolderShow(false);

                break;
            case R.id.lyTab2:
                randomB = !randomB;

                boolean isDoc1 = (4 & uiMode) == 4;
                if (isDoc1) {
                    mDocHolder.show(false);
                } else {
                    mVideoHolder.show(false);
                }
                mChatHolder.show(true);
                mQcInputBottomHolder.setCurSelectIndex(0);
                // The current chat mode is pushed to the input bar before the private-message
                // history is loaded, so the bar reflects any chat ban.
                if (chatImpl != null) {
                    mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                } //如果聊天模式是主持人禁言聊天

                mQaHolder.show(false);
                //切换回私聊默认显示的频道
                mQcInputBottomHolder.onHistoryPrivateMsg();
                introdutionHolder.show(false);
                processUsersHolderShow(false);

                break;
            case R.id.lyTab3:
                mQcInputBottomHolder.setCurSelectIndex(2);
                // The Q&A enable state is pushed before the Q&A history is loaded, so a disabled
                // Q&A is reflected in the bar.
                if (qaImpl != null) {
                    mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable());
                } //如果问答模式是禁用
                boolean isDoc111 = (4 & uiMode) == 4;
                if (isDoc111) {
                    mDocHolder.show(false);
                } else {
                    mVideoHolder.show(false);
                }
                mChatHolder.show(false);
                mQaHolder.show(true);
                mQcInputBottomHolder.onHistoryQaMsg();//如果没有被禁言，就调用问答历史
                introdutionHolder.show(false);
                processUsersHolderShow(false);

                break;
            case R.id.lyTab4:

                boolean isDoc4 = (4 & uiMode) == 4;
                if (isDoc4) {
                    mDocHolder.show(false);
                } else {
                    mVideoHolder.show(false);
                }
                mChatHolder.show(false);
                mQcInputBottomHolder.show(false);
                mQaHolder.show(false);
                mQcInputBottomHolder.setCurSelectIndex(4);

                processUsersHolderShow(false);
                introdutionHolder.show(true);

                break;
            case R.id.lyTab5:
                boolean isDoc5 = (4 & uiMode) == 4;
                if (isDoc5) {
                    mDocHolder.show(false);
                } else {
                    mVideoHolder.show(false);
                }
                mChatHolder.show(false);
                mQcInputBottomHolder.show(false);
                mQaHolder.show(false);
                introdutionHolder.show(false);
                mQcInputBottomHolder.setCurSelectIndex(4);
                processUsersHolderShow(true);

                break;

        }
        // This runs for every click routed here, including views that match no tab. The medal sort
        // row is shown only when the chat or Q&A tab was clicked.
        medalHolder.showRlMedalSort(v.getId() == R.id.lyTab2 || v.getId() == R.id.lyTab3);
        // The annotation bars follow whether the doc is on show now.
        mFloatHolder.processShowDocLabel();
    }

    private void processUsersHolderShow(boolean show) {

        if (null != usersHolder) {
            usersHolder.show(show);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GenseeLog.i(TAG, "onConfigurationChanged");
        if (mQcInputBottomHolder != null) {
            mQcInputBottomHolder.hide();
        }
        int uiMode = mFloatHolder.getUIMode();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mHongbaoHolder.setListViewHeight(true);
            showFullScreen(uiMode);
            mVideoHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            mDocHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            videoDocLabelHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            if (null != userVideoHolder) {
                userVideoHolder.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mHongbaoHolder.setListViewHeight(false);
            showNorScreen(uiMode);
            mVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            mDocHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            videoDocLabelHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            if (null != userVideoHolder) {
                userVideoHolder.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            }
        }
        if (null != rewardHolder) {
            rewardHolder.layoutByOrientation(newConfig.orientation);
        }
    }

    /**
     * The uiMode argument was read before bit 1 is set here, and only its bit 2 is used. For
     * uiMode 2 the video fills the screen and the doc is hidden; for uiMode 4 the doc fills it and
     * the video is hidden.
     */
    public void showFullScreen(int uiMode) {
        tipEffectHolder.showFullScreen();
        mTopMsgTipHolder.show(false);
        mFloatHolder.updateUIMode(1, true);
        setFullScreenFlag();

        mFloatHolder.showFullScreen(true);


        mQcInputBottomHolder.show(false);
        //先处理显示，再处理大小
        mDocHolder.showDocFloatBtn(3);
        mVideoHolder.showVideoFloatBtn(3);
        setLinLoadProLayoutParams(mFloatHolder.getFullParam());
        // In both branches, the holder that fills the screen keeps its float buttons on a delayed
        // dismiss while the other one hides its own buttons.
        boolean isVideo = (2 & uiMode) == 2;
        if (isVideo) {
            mVideoHolder.showFullScreen();
            mDocHolder.show(false);
            mVideoHolder.continueShowBtn();
            mVideoHolder.delayDismissFloatBtns();
            mDocHolder.dismissOwnBtn();
        } else {
            mDocHolder.showFullScreen();
            mVideoHolder.show(false);
            mDocHolder.continueShowBtn();
            mDocHolder.delayDismissFloatBtns();
            mVideoHolder.dismissOwnBtn();
        }

        mFloatHolder.processShowDocLabel();
        // Full screen hides the mid tabs, medal sort row and medal list, and shows the count icon
        // with its animation.
        midTabsHolder.show(false);
        medalHolder.showRlMedalSort(false);
        medalHolder.showMedalListHolder(false);
        setMedalPraiseCountStatus(true, true);
        mDocHolder.showLinDocLoadNetDisconnected();

        //打赏布局
        mVideoHolder.onDashangEnable(RTLive.getIns().isDashangAlipayEnable());
        mDocHolder.onDashangEnable(RTLive.getIns().isDashangAlipayEnable());
    }

    /**
     * When bit 1 is still set, for example uiMode 3, the screen stays full screen in portrait and
     * returns early without clearing the bit. Only a mode without bit 1 gets the normal split
     * layout below.
     */
    public void showNorScreen(int uiMode) {
        //确认是否处于全屏状态
        boolean isFullScreen = (1 & uiMode) == 1;
        if (isFullScreen) {
            tipEffectHolder.showFullScreen();
            //获取视频文档的状态
            boolean isVideo = (2 & uiMode) == 2;
            if (isVideo) {
                mVideoHolder.continueShowBtn();
                mVideoHolder.delayDismissFloatBtns();
                mFloatHolder.showFullScreen(true);
            } else {
                // With bit 2 clear the doc fills the portrait screen, and its float buttons are
                // kept visible and then dismissed on a delay.
                mDocHolder.showPortraitDocFullScreen();
                mFloatHolder.showFullScreen(true);
                mDocHolder.continueShowBtn();
                mDocHolder.delayDismissFloatBtns();
            }
            mFloatHolder.processShowDocLabel();

            mDocHolder.showLinDocLoadNetDisconnected();
            //打赏布局
            mVideoHolder.onDashangEnable(RTLive.getIns().isDashangAlipayEnable());
            mDocHolder.onDashangEnable(RTLive.getIns().isDashangAlipayEnable());
            setMedalPraiseCountStatus(true, true);
            return;
        }
        mDocHolder.showPortraitDocNorScreen();
        mTopMsgTipHolder.show(true);
        // The red-packet first-use guide is offered only to users who did not join as host.
        if (!RTLive.getIns().isInitHostJoin()) {
            mHongbaoHolder.showFirstGuide();
        }

        mQcInputBottomHolder.onHistoryPrivateMsg();
        mQcInputBottomHolder.onHistoryQaMsg();
        midTabsHolder.show(true);
        medalHolder.showRlMedalSort(true);
        medalHolder.restoreMedalListHolderStatus();
        setMedalPraiseCountStatus(false, false);
        // Bit 1 is cleared before the holders are laid out for normal screen, so later getUIMode
        // calls report the normal mode.
        mFloatHolder.updateUIMode(1, false);

        setNormaScreenFlag();

        mFloatHolder.showFullScreen(false);
        setLinLoadProLayoutParams(mFloatHolder.getTopLayoutParam());
        mDocHolder.showNormalScreen();
        mVideoHolder.showNormalScreen();

        boolean isDoc = (4 & uiMode) == 4;
        //剩下一项处理，互相交换
        if (isDoc) {
            // With bit 4 set, the video takes the top area and the doc takes the tab-pane area.
            // The branch below does the reverse.
            mDocHolder.layout(mDocHolder.getLayoutParam());
            mVideoHolder.layout(mFloatHolder.getTopLayoutParam());
            mVideoHolder.show(true);
            mVideoHolder.showVideoFloatBtn(1);
            //如果是接收者
            if (mVideoHolder instanceof ReceiverLiveVideoHolder) {
                ((ReceiverLiveVideoHolder) mVideoHolder).switchVideoSomeStatus();
            }
            mDocHolder.showDocFloatBtn(2);
            // Tab 1 shows the tab-pane holder. The chat and Q&A tabs push their mode to the input
            // bar and show it. Every tab other than tab 1 hides the holder.
            int id = midTabsHolder.getAcitiveId();
            switch (id) {
                case R.id.lyTab1:
                    mDocHolder.show(true);
                    break;
                case R.id.lyTab2:
                    if (chatImpl != null) {
                        mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                    } //如果聊天模式是主持人禁言聊天
                    mQcInputBottomHolder.show(true);

                    mDocHolder.show(false);

                    break;
                case R.id.lyTab3:
                    if (qaImpl != null) {
                        mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable());
                    } //如果问答模式是禁用
                    //显示问答
                    mQcInputBottomHolder.show(true);
                    mDocHolder.show(false);

                    break;
                case R.id.lyTab4:
                    mDocHolder.show(false);
                    break;
                case R.id.lyTab5:
                    mDocHolder.show(false);
                    break;

            }

        } else {
            // With bit 4 clear, for example uiMode 2, the doc goes to the top area and is always
            // shown, and the video fills the tab-pane area only when tab 1 is active.
            mDocHolder.layout(mFloatHolder.getTopLayoutParam());
            mVideoHolder.layout(mDocHolder.getLayoutParam());
            mVideoHolder.showVideoFloatBtn(2);
            mDocHolder.showDocFloatBtn(1);
            mDocHolder.show(true);
            int id = midTabsHolder.getAcitiveId();
            switch (id) {
                case R.id.lyTab1:
                    mVideoHolder.show(true);
                    break;
                case R.id.lyTab2:
                    // 判断禁言模式和禁用模式，如果允许才显示切出来且能聊天
                    if (chatImpl != null) {
                        mQcInputBottomHolder.onChatMode(chatImpl.getChatMode());
                    } //如果聊天模式是主持人禁言聊天

                    mQcInputBottomHolder.show(true);
                    mVideoHolder.show(false);
                    break;
                case R.id.lyTab3:
                    // 判断禁用模式，如果允许才显示切出来且能聊天
                    if (qaImpl != null) {
                        mQcInputBottomHolder.onQaEnable(qaImpl.getQaEnable());
                    } //如果问答模式是禁用

                    mQcInputBottomHolder.show(true);
                    mVideoHolder.show(false);
                    break;
                case R.id.lyTab4:
                    mVideoHolder.show(false);
                    break;
                case R.id.lyTab5:
                    mVideoHolder.show(false);
                    break;
            }

        }
        // Both holders restart their float buttons with a delayed dismiss, whichever one is on
        // top.
        mVideoHolder.continueShowBtn();
        mVideoHolder.delayDismissFloatBtns();
        mDocHolder.continueShowBtn();

        mDocHolder.delayDismissFloatBtns();
        mDocHolder.showLinDocLoadNetDisconnected();
        if (mVideoHolder instanceof ReceiverLiveVideoHolder) {
            ((ReceiverLiveVideoHolder) mVideoHolder).switchVideoSomeStatus();
        }

        // A viewer whose own video is the active one gets the self-active state, which hides its
        // bottom buttons.
        if (!RTLive.getIns().isInitHostJoin() && RTLive.getIns().isSelfVideoActiveId() && mVideoHolder != null &&
                mVideoHolder instanceof ReceiverLiveVideoHolder) {
            //如果是活动，底部按钮隐藏
            ((ReceiverLiveVideoHolder) mVideoHolder).activedSelf(true);

        }
        mFloatHolder.processShowDocLabel();
        tipEffectHolder.showNormal();
        //横竖屏、全屏的切换隐藏断网
        videoNetDisconnectVisible(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every holder writes into the same bundle, and the host-join flag is stored alongside
        // their state.
        midTabsHolder.onSaveInstence(outState);
        mDocHolder.onSaveInstence(outState);
        mVideoHolder.onSaveInstence(outState);
        mFloatHolder.onSaveInstence(outState);
        outState.putBoolean("HOST_JOIN", RTLive.getIns().isInitHostJoin());
    }

    @Override
    public void onBackPressed() {
        // The doc holder and the tip board each get the back press first. A false return means
        // they consumed it, and nothing further happens.
        if (null != mDocHolder) {
            if (!mDocHolder.onBackPressed()) {
                return;
            }
        }
        if (null != tipBoardHolder) {
            if (!tipBoardHolder.onBackPressed()) {
                return;
            }
        }
        String tip;
        String cancelBtn;
        String okBtn;
        // The host sees the end-webcast wording and a viewer sees the exit wording. Both dialogs
        // share the same layout and actions.
        final boolean isHost = RTLive.getIns().isHost();
        if (isHost) {
            tip = getString(R.string.end_webcast);
            cancelBtn = getString(R.string.continues);
            okBtn = getString(R.string.end);
        } else {
            tip = getString(R.string.exit_webcast);
            cancelBtn = getString(R.string.cancel);
            okBtn = getString(R.string.exit);
        }
        // The dialog opens only if the float holder did not use the press to leave full screen and
        // the exit overlay is not already showing.
        if (!mFloatHolder.onBackNorScreen() && relExit.getVisibility() != View.VISIBLE) {
            String leftCancel, rightCancel;
            leftCancel = cancelBtn;
            rightCancel = okBtn;
            showErrMsg("", tip,
                    leftCancel, getResources().getColor(R.color.dialog_btn_text2),
                    (dialog, which) -> dialog.dismiss(),
                    rightCancel, getResources().getColor(R.color.dialog_btn_text1),
                    (dialog, which) -> {
                        dialog.dismiss();
                        release();
                        relExit.setVisibility(View.VISIBLE);
                    }, null);
        }
    }

    /**
     * 视频角色由发布模式变成查看者模式
     */
    @Override
    public void onRoleHostDowngrade() {
        // The exit overlay is shown before the base class handles the downgrade.
        relExit.setVisibility(View.VISIBLE);
        super.onRoleHostDowngrade();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all size listeners on relRoot before the holders are released.
        releaseScreenSizeChangeListener();
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
        removeCache();
        mVideoHolder.onDestroy();
        mFloatHolder.onDestroy();
        QaMsgQueue.getIns().setOnQaHolderListener(null);
        // exit sets the status to 0, so the exception exit runs only when the activity is
        // destroyed without going through exit and the status is 1.
        if (nExitStatus == 1) {
            exceptionExit();
        }
    }

    /**
     * Removes every screen-size listener on relRoot. initView, switchPublishMode and onDestroy all
     * call it.
     */
    private void releaseScreenSizeChangeListener() {
        CustomRelativeLayout relRoot = (CustomRelativeLayout) findViewById(R.id.relRoot);
        relRoot.clearScreenSizeChangeListener();
    }

    @Override
    public void onVideoTop(boolean isVideo) {
        // The label is the opposite of the view on top: when video is on top, tab 1 is labelled
        // "doc", and when it is not, tab 1 is labelled "video".
        midTabsHolder.updateTabText(1, getString(isVideo ? R.string.doc
                : R.string.video));
    }

    @Override
    public void exit() {
        // The status is reset before teardown so onDestroy will not take the exception-exit path.
        nExitStatus = 0;
        removeCache();
        super.exit();
    }

    @Override
    public void ongradeAppFailure() {
        // When an upgrade fails, the SDK is released, RTLive is set idle and the screen exits.
        if (null != simpleImpl) {
            simpleImpl.getRtSdk().release(null);
        }
        RTLive.getIns().setIdleStatus();
        exit();
    }

    @Override
    public void onInstallApk() {
        killProcess();
    }

    @Override
    protected void killProcess() {
        removeCache();
        super.killProcess();
    }

    @Override
    public int getUIMode() {
        return mFloatHolder.getUIMode();
    }

    protected LiveTopFloatHolder getFloatHolder() {
        return mFloatHolder;
    }

    protected MedalImpl getMedalImpl() {
        return medalImpl;
    }

    /**
     * Holds a photo path until a presenter doc holder exists to publish it.
     */
    private String sPath = null;

    @Override
    protected void onPhotoCopy(String path) {
        GenseeLog.d("onPhotoCopy", "onPhotoCopy path" + path);
        sPath = path;
        publicDoc();
    }

    /**
     * Publishes the path and clears it. In viewer mode the path is kept, and switchPublishMode
     * publishes it later.
     */
    private void publicDoc() {
        if (null != mDocHolder && mDocHolder instanceof PublishLiveDocHolder && sPath != null) {
            GenseeLog.d("kld", "onPhotoCopy path1" + sPath);
            ((PublishLiveDocHolder) mDocHolder).onResult(sPath);
            sPath = null;
        }
    }

    public void dismissVideoFloatButtons() {
        if (mVideoHolder != null) {
            mVideoHolder.dismisssFloatBtns();
        }
    }

    public void dismissDocFloatButtons() {
        if (mDocHolder != null) {
            mDocHolder.dismisssFloatBtns();
        }
    }

    /**
     * The local viewer video is placed just below the mid-tab bar, using that bar's bottom edge as
     * its top.
     */
    public int getReceiveLocalVideoTop() {
        return midTabsHolder.getRootView().getBottom();
    }

    @Override
    protected void onDismissClick(String id) {
        mFloatHolder.showAutoCloseTip(id, false);
    }

    public void showInputDialog() {
        new CustomInputDialog.Builder(this)
                .create()
                .show();
    }

    public ChatImpl getChatImpl() {
        return chatImpl;
    }

    public PublicChatHolder getPublicChatHolder() {
        return mChatHolder;
    }

    public void showDanmaku(boolean isShow) {
        mDanmaku.showDanmaku(isShow, lyDanmakuView);
    }

    @Override
    public RewardHolder getRewardHolder() {
        return rewardHolder;
    }

    public void pauseDanmaku() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    /**
     * Only a paused view is resumed. Items still on screen are cleared first, so they are not left
     * over when scrolling starts again.
     */
    public void resumeDanmaku() {
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.clearDanmakusOnScreen();
            mDanmakuView.resume();
        }
    }

    /**
     * Holders added here are passed to the float holder's skin-switch list, which doSkinSwitch
     * uses.
     */
    public void addToSkinSwitchList(BaseHolder holder) {
        mFloatHolder.getSkinSwitchList().add(holder);
    }

    /**
     * Flips the stored day flag. With no stored value the default false is read, so the first call
     * stores true and switches to the day skin, and the next call switches back.
     */
    public void skinSwitch() {
        boolean isDay = !GLiveSharePreferences.getIns().getBoolean(
                "key_skin_is_day", false);
        GLiveSharePreferences.getIns().putBoolean(
                "key_skin_is_day", isDay);
        ResManager.switchSkin(isDay);
        relRootView.setBackgroundResource(ResManager.getColorId("mid_tab_bg_nor"));
        mFloatHolder.doSkinSwitch();
    }

    @Override
    public void onSwitchMobile(int netClass) {
        GenseeLog.d(TAG, "onSwitchMobile int netClass = " + netClass + " netStatus = " + netStatus);
        // The new class is compared with netStatus before super.onSwitchMobile runs. Only on a
        // change does a presenter video holder get its network tip: turned on for class 5 and
        // turned off for any other class.
        if (netClass != netStatus) {
            if (netClass == 5) {
                if (mVideoHolder instanceof PublishLiveVideoHolder) {
                    ((PublishLiveVideoHolder) mVideoHolder).asFloatNetTip(true);
                }
            } else {
                if (mVideoHolder instanceof PublishLiveVideoHolder) {
                    ((PublishLiveVideoHolder) mVideoHolder).asFloatNetTip(false);
                }
            }
        }
        super.onSwitchMobile(netClass);
        // After the base handling, both holders refresh their disconnected view.
        mDocHolder.showLinDocLoadNetDisconnected();
        mVideoHolder.showLinDocLoadNetDisconnected();
    }

    @Override
    public void onRewardBtnOnclick() {
        rewardHolder.init();
        rewardHolder.show(true);
    }

    @Override
    public void onDashangAlipay(boolean enable) {
        GenseeLog.i("LiveAcitivity", "onDashangAlipay enable=" + enable);
        // The enable change is applied to the holders only in full screen. In normal screen the
        // state is read again from RTLive when showFullScreen runs.
        boolean isFullScreen = (1 & getUIMode()) == 1;
        if (isFullScreen) {
            mVideoHolder.onDashangEnable(enable);
            mDocHolder.onDashangEnable(enable);
        }
    }


    public void videoNetDisconnectVisible(boolean isVisible) {
        // Passing true hides the disconnected view. Passing false shows the loading view again,
        // but only while netStatus is 5.
        if (isVisible) {
            mLoadingViewHolder.setLinLoadNetDisconnectedVisible(false);
        } else {
            if (netStatus == 5) {
                showLinLoadPbView(5);
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.live_layout;
    }

    @Override
    public View onGetRelateAnimationView() {
        // Returns null when the count holder has not been built, so callers must allow for no
        // animation view.
        return countHolder != null ? countHolder.getAnimationView() : null;
    }

    @Override
    public void onNotifyMedalCountHolderViewVisible(boolean visibel) {
        int uiMode = getUIMode();
        // Acts only in normal screen. For uiMode 4, 4 & 1 is 0, so the animation follows the
        // request; if the request is to show but the count holder may not be shown, the holder is
        // hidden as well.
        if ((uiMode & 1) != 1) {
            //通知MedalPraiseCountHolder显示或则隐藏，小屏生效
            countHolder.setAnimationVisible(visibel && canShowCountHolder());
            if (visibel && !canShowCountHolder()) {
                countHolder.show(false);
            }
        }
    }

    /**
     * Sets the animation first and then the icon. Full screen passes true and true, and normal
     * screen passes false and false.
     */
    public void setMedalPraiseCountStatus(boolean isShowIcon, boolean isAnimationVisible) {
        countHolder.setAnimationVisible(isAnimationVisible);
        countHolder.show(isShowIcon);
    }

    /**
     * 主持人需开启直播才可以显示
     */
    private boolean canShowCountHolder() {
        // Returns false only for a host whose broadcast is not playing. Every viewer, and a host
        // who is playing, may see the count holder.
        if (RTLive.getIns().isHost() && !RTLive.getIns().isLodPlaying()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isFullScreen() {
        return (getUIMode() & 1) == 1;
    }

    @Override
    public boolean isDocFullScreen() {
        // True only for full screen with the video bit clear. For uiMode 5, bit 1 is set and bit 2
        // is clear, so the result is true; for uiMode 3 the result is false.
        return (getUIMode() & 1) == 1
                && (getUIMode() & 2) != 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, and then the video holder gets it when it
        // exists.
        if (mVideoHolder != null)
            mVideoHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDashangEnable(boolean enable) {
    }
}
