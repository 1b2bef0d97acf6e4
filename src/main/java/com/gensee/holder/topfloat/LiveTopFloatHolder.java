/*
 * Drives the title bar, mic bar and auto-close tip above the live room, and arranges the video and
 * doc holders by a bit mask, uimode, of full screen, full screen showing video, and normal layout
 * with video on top. Setters hand in the other holders; the video and doc holders must be set
 * before room messages or switch callbacks arrive, since most paths use them without a null check.
 * onMessage turns numeric room messages into UI changes: it starts the hand-raise countdown, the
 * speaking timer and a single-thread executor for mic levels, all of which onDestroy stops. The
 * layout methods, isTop and the float-button callbacks all read uimode, which onSaveInstence saves
 * and layout restores.
 */
package com.gensee.holder.topfloat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.glive.live.BaseLiveActivity;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.hongbao.ReceivedHBHolder;
import com.gensee.holder.IVDClickListener;
import com.gensee.holder.doc.AbstractLiveDocHolder;
import com.gensee.holder.doc.VideoDocLabelHolder;
import com.gensee.holder.introduction.IntrodutionHolder;
import com.gensee.holder.medalpraise.MedalPraiseCountHolder;
import com.gensee.holder.midtab.LiveMidTabsHolder;
import com.gensee.holder.more.MoreIdcHolder;
import com.gensee.holder.more.MorePageHolder;
import com.gensee.holder.more.PhoneMoreSettingHolder;
import com.gensee.holder.reward.TipBoardHolder;
import com.gensee.holder.video.AbstractLiveVideoHolder;
import com.gensee.holder.video.PublishLiveVideoHolder;
import com.gensee.routine.LiveodItem;
import com.gensee.util.GenseeToast;
import com.gensee.util.ResManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.MicVolumeView;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上半层界面Holder: the title bar and mic bar over the video/doc room. It keeps the UI mode bits,
 * lays out the video and doc holders for them, and is the handler that RTLive's UI messages reach.
 */
public class LiveTopFloatHolder extends BaseHolder implements MorePageHolder.MorePageItemClick,IVDClickListener{
	protected static final String TAG = "LiveTopFloatHolder";
	/**
	 * Bundle key under which onSaveInstence stores uimode and from which layout reads it back.
	 */
	private static final String UI_MODE_KEY = "ui.mode.key";
	/** 全屏 */
	public static final int UI_FULLSCREEN = 1;
	/** 全屏视频 */
	public static final int UI_FULLSCREEN_SHOW_VIDEO = 1<<1;
	/** 非全屏视频在上 */
	public static final int UI_NORSCREEN_TOP_VIDEO = 1<<2;
	/** 布局参数 全屏 */
	private RelativeLayout.LayoutParams fullParam;
	/** 小屏置顶布局参数 */
	private LayoutParams topFloatParam;
	private View titleBar;
	private ImageView imgBack;
	private ImageView imgMore;
	private ImageView imgMic;
	private TextView txtTitle;
	private TextView txtStatus;
	/** 电量 */
	private View linPower;
	private ImageView imgPower;
	private TextView txtPower;
	/**
	 * Taken from the value in initComp and told after each swap in onItemSwitch; it may be null.
	 */
	private IVideoDocSwitcher switcher;
	/** 界面状态位 UI_FULLSCREEN UI_FULLSCREEN_SHOW_VIDEO UI_NORSCREEN_TOP_VIDEO */
	private int uimode = 0;
	/** 视频 文档 管理器 */
	private AbstractLiveVideoHolder mVideoHolder;
	/**
	 * The doc holder; onMessage and the switch methods call it without a null check, as they do
	 * the video holder.
	 */
	private AbstractLiveDocHolder mdDocHolder;
	private MoreIdcHolder mIdcHolder;
	private LiveMidTabsHolder midTabsHolder;
	private VideoDocLabelHolder videoDocLabelHolder;
	/**
	 * Kept as a plain BaseHolder; isHaveNewHongbao answers true only when it is a
	 * ReceivedHBHolder.
	 */
	private BaseHolder receivedHBHolder;
	private IntrodutionHolder introdutionHolder;
	private MedalPraiseCountHolder medalPraiseCountHolder;
	private TipBoardHolder tipBoardHolder;
	private MorePageHolder morePageHolder;
	private PhoneMoreSettingHolder phoneMoreSettingHolder;
	/** Holders re-skinned by doSkinSwitch */
	private List<BaseHolder> skinSwitchList = new ArrayList<>();
	/**
	 * Seconds left in the hand-raise countdown. Message 1004 sets it to 60 and message 1005 clears
	 * it, and handUpdateRunnable counts it down. A nonzero value also decides whether the hand
	 * text shows when the content switches.
	 */
	private int handCount = 0;
	private View autoCloseTipLy;
	private TextView autoCloseTipTv;
	private View autoCloseTipIv;
	/**
	 * Hides the tip layout. One instance is shared so that a newer tip, or the close button, can
	 * cancel a pending hide.
	 */
	private Runnable autoCloseTipRunnable;
	/**电量广播*/
	private BroadcastReceiver powerReceiver;
	private MicVolumeView volumeView;
	private TextView txtSpeekTime;
	/**
	 * A single runnable reused for every mic level; message 3002 overwrites its intTmp each time.
	 */
	private MyRunnable micVlolumeRun;
	private View linMicBar;
	/**
	 * RTLive instance that the speaking-time runnable fetches on its first tick and caches.
	 */
	private RTLive live;
	/**
	 * Exists only while the mic is open: message 3000 creates it, and message 3001 or onDestroy
	 * shuts it down and nulls it. Mic level updates are submitted to it.
	 */
	private ExecutorService threadPool;
	private Runnable micTimeRunnable;
	private Runnable handUpdateRunnable;

	public LiveTopFloatHolder(LayoutInflater inflater, int layoutID, Object value) {
		super(inflater, layoutID, value);
	}

	public LiveTopFloatHolder(View rootView,Object value) {
		super(rootView, value);
	}
	/**
	 * 设置视频特有的Holder
	 */
	public void setVideoHolder(AbstractLiveVideoHolder holder) {
		mVideoHolder = holder;
		// This holder becomes the video holder's listener, so its float-button and full-screen
		// callbacks come back here.
		mVideoHolder.setVDListener(this);
	}
	/**
	 * 设置文档 共享 白板特有的Holder
	 */
	public void setDocHolder(AbstractLiveDocHolder holder) {
		mdDocHolder = holder;
		mdDocHolder.setVDListener(this);
	}

	public void setIdcHolder(MoreIdcHolder idcHolder) {
		mIdcHolder = idcHolder;
	}

	public void setMidTabsHolder(LiveMidTabsHolder midTabsHolder) {
		this.midTabsHolder = midTabsHolder;
	}

	public void setVideoDocLabelHolder(VideoDocLabelHolder videoDocLabelHolder) {
		this.videoDocLabelHolder = videoDocLabelHolder;
	}

	public void setReceivedHBHolder(BaseHolder receivedHBHolder) {
		this.receivedHBHolder = receivedHBHolder;
	}

	public void setIntrodutionHolder(IntrodutionHolder introdutionHolder) {
		this.introdutionHolder = introdutionHolder;
	}

	public void setMedalPraiseCountHolder(MedalPraiseCountHolder medalPraiseCountHolder) {
		this.medalPraiseCountHolder = medalPraiseCountHolder;
	}

	public void setTipBoardHolder(TipBoardHolder tipBoardHolder) {
		this.tipBoardHolder = tipBoardHolder;
	}

	public void setMorePageHolder(MorePageHolder morePageHolder) {
		this.morePageHolder = morePageHolder;
	}

	public void setPhoneMoreSettingHolder(PhoneMoreSettingHolder phoneMoreSettingHolder) {
		this.phoneMoreSettingHolder = phoneMoreSettingHolder;
	}

	/**
	 * Returns the live list rather than a copy of it, so callers add holders directly;
	 * doSkinSwitch re-skins them in the order they were added.
	 */
	public List<BaseHolder> getSkinSwitchList() {
		return skinSwitchList;
	}

	/**
	 * Re-skins this bar and every holder in the skin list after the day/night switch.
	 */
	public void doSkinSwitch() {
		onSwitchSkin();
		for (BaseHolder holder : skinSwitchList) {
			holder.onSwitchSkin();
		}
	}

	@Override
	protected void initData(Object value) {}

	@Override
	protected void initComp(Object value) {
		// Any value that is not an IVideoDocSwitcher fails this cast; a null value leaves switcher
		// null, which onItemSwitch tolerates.
		switcher = (IVideoDocSwitcher) value;
		titleBar = findViewById(R.id.titleLayout);
		imgBack = (ImageView) titleBar.findViewById(R.id.imgBack);
		imgMore = (ImageView) titleBar.findViewById(R.id.imgMore);
		linPower = titleBar.findViewById(R.id.linPower);
		// The battery views sit inside linPower, which onSwitchToFull shows and onBackNorScreen
		// hides.
		imgPower = (ImageView) linPower.findViewById(R.id.imgPower);
		txtPower = (TextView) linPower.findViewById(R.id.txtPowerPercent);
		txtTitle = (TextView) titleBar.findViewById(R.id.txtTitle);
		txtStatus = (TextView) titleBar.findViewById(R.id.txtStatus);
		linMicBar = findViewById(R.id.linMicBar);
		imgMic = (ImageView) linMicBar.findViewById(R.id.imgMic);
		txtSpeekTime = (TextView) linMicBar.findViewById(R.id.txtSpeekTime);
		volumeView = (MicVolumeView) linMicBar.findViewById(R.id.volumeView);
		imgBack.setOnClickListener(this);
		imgMore.setOnClickListener(this);
		imgMic.setOnClickListener(this);
		autoCloseTipLy = findViewById(R.id.autoCloseTipLy);
		autoCloseTipTv = (TextView) autoCloseTipLy.findViewById(R.id.autoCloseTipTv);
		autoCloseTipIv = autoCloseTipLy.findViewById(R.id.autoCloseTipIv);
		autoCloseTipIv.setOnClickListener(this);
		// Starts the badge as not started; status 0 shows no hand.
		updateStatus(0);
	}

	@Override
	public void layout(Bundle savedInstenceState) {
		// A fresh start sets the video-on-top bit in the normal layout. A restore replaces all the
		// bits with the saved ones, and a missing key gives 0, which is normal layout with the doc
		// on top.
		if(null == savedInstenceState){
			uimode |= UI_NORSCREEN_TOP_VIDEO;
		}else{
			uimode = savedInstenceState.getInt(UI_MODE_KEY,0);
		}
		// Only the full-screen bit picks the root's params here; the video and doc holders are
		// arranged later by layoutRestore.
		if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
			rootView.setLayoutParams(getFullParam());
		} else {
			rootView.setLayoutParams(getTopLayoutParam());
		}
		GenseeLog.i(TAG+" layout uimode = "+uimode);
	}

	/**
	 * 更新Ui状态
	 * 
	 * @param uiMode
	 *            状态位
	 * @param isAdd
	 *            true添加 false移除
	 */
	public void updateUIMode(int uiMode, boolean isAdd) {
		// OR sets bits and AND NOT clears them. For example, uimode 5 (full screen plus top video)
		// with UI_FULLSCREEN cleared gives 4. No relayout happens here.
		if(isAdd){
			uimode = uimode | uiMode;
		}else{
			uimode = uimode &(~uiMode);
		}
	}
	/**
	 * 获取Ui状态
	 */
	@Override
	public int getUIMode(){
		return uimode;
	}
	/**
	 * 获取小屏布局参数
	 */
	public LayoutParams getTopLayoutParam() {
		// Built once by copying the root's current RelativeLayout params, which keeps their rules,
		// with width equal to the screen width and height 3/4 of it; a 1080 px wide screen gives
		// 810 px. The size is fixed by the display metrics of the first call.
		if (topFloatParam == null) {
			topFloatParam = new LayoutParams((LayoutParams) rootView.getLayoutParams());
			topFloatParam.width = getContext().getResources().getDisplayMetrics().widthPixels;
			topFloatParam.height = topFloatParam.width * 3 / 4;
		}

		return topFloatParam;
	}

	/**
	 * 根据当前屏的实际像素计算全屏布局参数
	 */
	public LayoutParams getFullParam() {
		// Recomputed on every call because the screen size differs between orientations; the same
		// object is reused.
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		if (fullParam == null) {
			fullParam = new LayoutParams(dm.widthPixels, dm.heightPixels);
		} else {
			fullParam.width = dm.widthPixels;
			fullParam.height = dm.heightPixels;
		}
		return fullParam;
	}

	@Override
	public void onSaveInstence(Bundle outState) {
		super.onSaveInstence(outState);
		// Saved so that layout can restore the mode after the activity is recreated.
		outState.putInt(UI_MODE_KEY, uimode);
	}
	/**
	 * 更新标题显示
	 * 
	 * @param title
	 *            标题
	 * @param model
	 *            模式
	 */
	public void updateTitle(String title, int model) {
		txtTitle.setText(title);
	}

	/**
	 * 更新状态显示
	 */
	public void updateStatus(int status) {
		// Status 0 is not started, 1 is live and 3 is paused; 1 and 3 also show the hand. Any
		// other value leaves the badge unchanged.
		if (status == 0) {
			txtStatus.setBackgroundResource(R.drawable.icon_uncast);
			txtStatus.setTextColor(getContext().getResources().getColor(R.color.white));
			txtStatus.setText(R.string.cast_status_unstart);
		} else if (status == 1) {
			txtStatus.setBackgroundResource(R.drawable.icon_casting);
			txtStatus.setTextColor(getContext().getResources().getColor(R.color.status_ing));
			txtStatus.setText(R.string.cast_status_ing);
			showHand();
		} else if (status == 3) {
			txtStatus.setBackgroundResource(R.drawable.icon_uncast);
			txtStatus.setTextColor(getContext().getResources().getColor(R.color.white));
			txtStatus.setText(R.string.cast_status_pause);
			showHand();
		}
	}

	private void showHand(){
		// In full screen both holders show the hand; in the normal layout only the holder on top
		// does.
		int uiMode = getUIMode();
		if ((uiMode & UI_FULLSCREEN) == UI_FULLSCREEN) {
			if (mVideoHolder != null) {
				mVideoHolder.setImageHandVisible(true);
			}
			if (mdDocHolder != null) {
				mdDocHolder.setImageHandVisible(true);
			}
		} else {
			if ((uiMode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
				if (mVideoHolder != null) {
					mVideoHolder.setImageHandVisible(true);
				}
			} else {
				if (mdDocHolder != null) {
					mdDocHolder.setImageHandVisible(true);
				}
			}
		}
	}

	/**
	 * 显示全屏模式状态
	 * 
	 * @param isFull
	 *            true全屏
	 */
	public void showFullScreen(boolean isFull) {
		// Full screen fills the screen with the root and gives the selected mic bar a fixed
		// landscape width. The normal layout returns the root to the top params and the mic bar to
		// full width.
		if (isFull) {
			rootView.setLayoutParams(getFullParam());
			linMicBar.setSelected(true);
			LayoutParams rllinMicBar = (LayoutParams) linMicBar.getLayoutParams();
			rllinMicBar.width = getContext().getResources().getDimensionPixelSize(R.dimen.line_mic_land_width);
			linMicBar.setLayoutParams(rllinMicBar);
		} else {
			// The tip board is opened from the full-screen bar and closes with it.
			if (tipBoardHolder != null && tipBoardHolder.isShow()) {
				tipBoardHolder.show(false);
			}
			rootView.setLayoutParams(getTopLayoutParam());
			linMicBar.setSelected(false);
			LayoutParams rllinMicBar = (LayoutParams) linMicBar.getLayoutParams();
			rllinMicBar.width = LayoutParams.MATCH_PARENT;
			linMicBar.setLayoutParams(rllinMicBar);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			((Activity)getContext()).onBackPressed();
			break;
		case R.id.imgMore:
			showMoreWindow(v);
			break;
		// Only closes the mic through RTLive; the mic bar itself is hidden only by message 3001.
		case R.id.imgMic:
			RTLive.getIns().audioCloseMic();
			break;
		case R.id.autoCloseTipIv:
			// Cancels the pending hide so that it cannot fire later against a newer tip.
			removeCallbacks(autoCloseTipRunnable);
			autoCloseTipLy.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Shows the more page; the float buttons of the top holder stay while it shows.
	 */
	public void showMoreWindow(View v) {
		// Nothing happens without a page, or when it is already showing.
		if (morePageHolder == null || morePageHolder.isShow()) {
			return;
		}
		morePageHolder.show(true);
		// UI_FULLSCREEN equals 1, so this asks isTop for type 1, the video; the float buttons are
		// kept on whichever holder is on top.
		if (isTop(UI_FULLSCREEN)) {
			mVideoHolder.continueShowBtn();
		} else {
			mdDocHolder.continueShowBtn();
		}
	}

	/**
	 * A tip under the title bar. With bClose it hides itself after 5 seconds and offers its close
	 * button; otherwise it stays until replaced.
	 */
	public void showAutoCloseTip(final String msg, final boolean bClose) {
		// Made once and reused so that removeCallbacks can find the same instance.
		if (autoCloseTipRunnable == null) {
			autoCloseTipRunnable = new Runnable() {
				@Override
				public void run() {
					autoCloseTipLy.setVisibility(View.GONE);
				}
			};
		}
		post(new Runnable() {
			@Override
			public void run() {
				// Cancels the previous tip's hide. For example, tip A with close at 0 s and tip B
				// at 3 s: without this, A's hide at 5 s would remove B after only 2 s.
				removeCallbacks(autoCloseTipRunnable);
				autoCloseTipTv.setText(msg);
				autoCloseTipLy.setVisibility(View.VISIBLE);
				autoCloseTipIv.setVisibility(bClose ? View.VISIBLE : View.GONE);
				if (bClose) {
					postDelayed(autoCloseTipRunnable, 5000);
				}
			}
		});
	}

	@Override
	public void onMessage(int what, Object param, Bundle bundle) {
		switch (what) {
		// Join result. An Integer 0 is success and tells the video and label holders. The float
		// buttons are scheduled to hide unless the more page is open, and an automatic log upload
		// follows.
		case 1000:
			mVideoHolder.showVideoDefTxt(true);
			// A null or non-Integer param fails this equals and counts as a failed join.
			if (Integer.valueOf(0).equals(param)) {
				mVideoHolder.onRoomJoinSuccess();
				if (videoDocLabelHolder != null) {
					videoDocLabelHolder.onRoomJoinSuccess();
					processShowDocLabel();
				}
			}
			// The more page is open, so the float buttons are left showing.
			if(null != morePageHolder && morePageHolder.isShow()){
				
			}else{
				mVideoHolder.delayDismissFloatBtns();				
				mdDocHolder.delayDismissFloatBtns();
			}
			sendLog(true);
			break;
		case 1006:
			updateTitle((String) param, 0);
			if (introdutionHolder != null) {
				introdutionHolder.setTitle((String) param);
			}
			break;
		case 1007:
			// The param must be a Byte; the same status goes to the badge and to the video holder.
			updateStatus(((Byte) param).byteValue());
			mVideoHolder.onRoomPublish(((Byte) param).byteValue());
			break;
		case 1004:
			// Hand raised: the countdown restarts from 60 with no delay. Removing the runnable
			// first keeps two chains from ticking at double speed.
			handCount = 60;
			removeCallbacks(handUpdateRunnable);
			updateHandTime(0);
			break;
		case 1005:
			// Hand down: stops the countdown and clears the hand text on both holders.
			removeCallbacks(handUpdateRunnable);
			handCount = 0;
			mVideoHolder.updateHand("", false);
			mdDocHolder.updateHand("", false);
			break;
		case 1009:
			if (videoDocLabelHolder != null) {
				// Reconnect: the title bar is forced visible, the layout is rebuilt from uimode,
				// and the video falls back to its default view.
				videoDocLabelHolder.onRoomReconnect();
			}
			mVideoHolder.showVideoDefTxt(false);
			titleBar.setVisibility(View.VISIBLE);
			layoutRestore();
			mVideoHolder.showVideoSwitchBtn(false);
			mVideoHolder.showDefView(true);
			break;
		case 2000:
			// Video appeared: the switch button shows only outside full screen. Message 2001 is
			// the reverse.
			mVideoHolder.showVideoSwitchBtn((getUIMode() & UI_FULLSCREEN) == UI_FULLSCREEN?false:true);
			mVideoHolder.showDefView(false);
			((LiveAcitivity) getContext()).setImgOpenVideoStatus();
			break;
		case 2001:
			mVideoHolder.showVideoSwitchBtn(false);
			mVideoHolder.showDefView(true);
			((LiveAcitivity) getContext()).setImgOpenVideoStatus();
			break;
		case 2002:
			mVideoHolder.onCameraClose();
			break;
		case 2003:
			mVideoHolder.onCameraOpen();
			break;
		case 3000:
			// Mic opened: a new executor is made if none exists or the old one is shut down, and
			// the speaking timer restarts from 00:00.
			if(threadPool == null || threadPool.isShutdown()){
				threadPool = Executors.newSingleThreadExecutor();
			}
			txtSpeekTime.setText("00:00");
			linMicBar.setVisibility(View.VISIBLE);
			updateSpeekTime();
			mVideoHolder.onMicOpen();
			break;
		case 3001:
			// Mic closed: shutdownNow drops queued level updates. The null lets the next 3000
			// create a fresh executor.
			if(threadPool!=null && !threadPool.isShutdown()){
				threadPool.shutdownNow();
				threadPool = null;
			}
			removeCallbacks(micTimeRunnable);
			linMicBar.setVisibility(View.GONE);
			GenseeToast.showToast(getContext(), getString(R.string.audio_closed),true,R.drawable.warming_bg,0);
			mVideoHolder.onMicClose();
			break;
		case 3002:
			// Mic level; the param must be an Integer. Because the runnable is shared, a queued
			// run draws the newest level, not the one it had when submitted. Levels are dropped
			// while no executor exists.
			if(micVlolumeRun==null){
				micVlolumeRun = new MyRunnable() {
					@Override
					public void run() {
						volumeView.onLevel(intTmp);
					}
				};
			}
			micVlolumeRun.intTmp = (Integer) param;
			if(threadPool != null && !threadPool.isShutdown()) {
				threadPool.submit(micVlolumeRun);				
			}
			break;
		case 5000:
			// Closes the more page if it is open.
			if(morePageHolder!=null && morePageHolder.isShow()){
				morePageHolder.show(false);
			}
			break;
		case 7000:
			// A host is asked whether to end the live-on-demand item that is playing.
			if (RTLive.getIns().isHost() && param instanceof LiveodItem) {
				((BaseLiveActivity) getContext()).showDialogByLOD((LiveodItem) param,
						getString(R.string.lod_playing_tip));
			}
			break;
		}
	}

	/**
	 * The first tick comes after 1 s. Each tick takes whole seconds since getSpeekStart and
	 * formats them as mm:ss, so 125 s gives "02:05". Minutes are not capped, so 6000 s gives
	 * "100:00". Each tick reposts itself until 3001 or onDestroy removes it.
	 */
	private void updateSpeekTime(){
		if(micTimeRunnable == null){
			micTimeRunnable = new Runnable() {
				
				@Override
				public void run() {
					if(live == null){
						live = RTLive.getIns();
					}
					long time = (System.currentTimeMillis()-live.getSpeekStart())/1000;
					txtSpeekTime.setText(String.format("%02d:%02d", time/60,time%60));
					postDelayed(this, 1000);
				}
			};
		}
		postDelayed(micTimeRunnable, 1000);
	}
	
	/**
	 * Each tick shows handCount on the video holder if isTop(1), else on the doc holder, then
	 * decrements the count and reposts after 1 s. At 0 it puts the hand down through the SDK
	 * instead of reposting. From 60 that is 61 ticks, showing 60 down to 0, with the hand down at
	 * about 60 s.
	 */
	private void updateHandTime(long delay){
		if(handUpdateRunnable == null){
			handUpdateRunnable  = new Runnable() {
				
				@Override
				public void run() {
					GenseeLog.d(TAG, "updateHandTime "+handCount);
					if (isTop(UI_FULLSCREEN)) {
						mVideoHolder.updateHand(String.valueOf(handCount), true);
					} else {
						mdDocHolder.updateHand(String.valueOf(handCount), true);
					}
					if(handCount>0){
						handCount--;
						postDelayed(this,1000);
					}else{
						RTLive.getIns().getRtSdk().roomHanddown(false,null);
					}
				}
			};							
		}
		postDelayed(handUpdateRunnable, delay);
	}

	/**
	 * Swaps video and doc between the top area and the tab area of the normal layout.
	 */
	public void onItemSwitch() {
		// The same params object goes to whichever holder moves to the tab area; it is read before
		// either holder is relaid out.
		RelativeLayout.LayoutParams bottomParam = mdDocHolder.getLayoutParam();
		boolean isVidoeTop = (uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO;
		if (isVidoeTop) {
			// 视频置顶 变 文档置顶
			mVideoHolder.layout(bottomParam);
			mVideoHolder.showVideoFloatBtn(2);
			mdDocHolder.show(true);
			mdDocHolder.layout(getTopLayoutParam());
			mdDocHolder.showDocFloatBtn(1);
			mdDocHolder.continueShowBtn();
			// The bit changes only after both layouts, and before showTabAreaHolder reads it.
			uimode = uimode & (~UI_NORSCREEN_TOP_VIDEO);
		} else {
			// 文档置顶 变 视频置顶
			mVideoHolder.show(true);
			mVideoHolder.showVideoFloatBtn(1);
			mVideoHolder.continueShowBtn();
			mVideoHolder.layout(getTopLayoutParam());
			mdDocHolder.layout(bottomParam);
			mdDocHolder.showDocFloatBtn(2);
			uimode = uimode | UI_NORSCREEN_TOP_VIDEO;
		}
		if (switcher != null)
			switcher.onVideoTop(!isVidoeTop);
		showTabAreaHolder();
		((LiveAcitivity) getContext()).setImgOpenVideoStatus();
	}

	/**
	 * In the normal layout the holder in the tab area shows only while tab 1 is open.
	 */
	private void showTabAreaHolder() {
		// Skipped in full screen and when no tab holder is set. The tab-area holder is the doc
		// while the video is on top, otherwise the video; any active tab other than lyTab1 hides
		// it.
		if (midTabsHolder == null || (uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
			return;
		}
		boolean isTab1 = midTabsHolder.getAcitiveId() == R.id.lyTab1;
		if ((uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
			mdDocHolder.show(isTab1);
		} else {
			mVideoHolder.show(isTab1);
		}
	}

	/**
	 * 按当前Ui状态恢复视频与文档布局
	 */
	public void layoutRestore() {
		// Does nothing until the doc holder is set; the video holder is used unchecked below.
		if(mdDocHolder == null){
			return;
		}
		LayoutParams bottomParam = mdDocHolder.getLayoutParam();
		// In full screen both holders take full-screen layout with float mode 3, and the
		// SHOW_VIDEO bit picks which one shows. In the normal layout the top holder gets float
		// mode 1 and the top params, and the other gets mode 2 and the bottom params.
		if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
			// 全屏模式
			mVideoHolder.showFullScreen();
			mVideoHolder.showVideoFloatBtn(3);
			mdDocHolder.showFullScreen();
			mdDocHolder.showDocFloatBtn(3);
			if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
				mVideoHolder.show(true);
				mdDocHolder.show(false);
			} else {
				mVideoHolder.show(false);
				mdDocHolder.show(true);
			}
		} else {
			// 非全屏
			if ((uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
				mVideoHolder.show(true);
				mVideoHolder.layout(getTopLayoutParam());
				mVideoHolder.showVideoFloatBtn(1);
				mdDocHolder.layout(bottomParam);
				mdDocHolder.showDocFloatBtn(2);
			} else {
				mVideoHolder.layout(bottomParam);
				mVideoHolder.showVideoFloatBtn(2);
				mdDocHolder.show(true);
				mdDocHolder.showDocFloatBtn(1);
				mdDocHolder.layout(getTopLayoutParam());
			}
			showTabAreaHolder();
		}
	}

	/**
	 * Desk share from the more page: only the publisher's video holder shares.
	 */
	@Override
	public void onItemAsStart() {
		// Other video holder types ignore the item.
		if (mVideoHolder instanceof PublishLiveVideoHolder) {
			((PublishLiveVideoHolder) mVideoHolder).onAsItemClick();
		}
	}

	@Override
	public void onItemSendErrorMsg() {
		// A user-started upload shows a progress dialog and a result toast.
		sendLog(false);
	}

	@Override
	public void onItemSkinSwitch() {
		((LiveAcitivity) getContext()).skinSwitch();
	}

	/** A red envelope arrived that the user has not looked at; the more page marks its record. */
	@Override
	public boolean isHaveNewHongbao() {
		return receivedHBHolder instanceof ReceivedHBHolder && ((ReceivedHBHolder) receivedHBHolder).isHaveNewHongbao();
	}

	@Override
	public void onItemHongbao() {
		if (receivedHBHolder != null) {
			receivedHBHolder.show(true);
		}
	}

	@Override
	public void onItemSetting() {
		if (phoneMoreSettingHolder != null) {
			phoneMoreSettingHolder.show(true);
		}
	}

	@Override
	public void onItemBeauty() {
		if (mVideoHolder instanceof PublishLiveVideoHolder) {
			((PublishLiveVideoHolder) mVideoHolder).switchBeauty();
		}
	}
	
	private void preSendLog(boolean isAuto){
		// Only user uploads show the dialog; automatic ones are silent.
		if(!isAuto){
			post(new Runnable() {
				
				@Override
				public void run() {
					((BaseActivity)getContext()).showProgressDialog(R.string.diagnosis_ing);
				}
			});
		}
	}
	
	private void endSendLog(boolean isAuto, final String reportRet){
		if(!isAuto){
			post(new Runnable() {
				
				@Override
				public void run() {
					((BaseActivity)getContext()).dismissProgressDialog();
					// Success is the reply text containing "<result>ok</result>"; a null reply,
					// when nothing was sent, counts as failure.
					boolean isOk = reportRet!=null && reportRet.contains("<result>ok</result>");
					GenseeToast.showToast(getContext(), getString(isOk? R.string.diagnosis_end:R.string.diagnosis_fail), true, R.drawable.warming_bg, isOk? R.drawable.diagnose_ok:R.drawable.diagnose_failure);
				}
			});
		}
	}
	
	/**
	 * Runs on a new thread, where the zip and the report calls happen. A user upload zips the
	 * current log and always reports. An automatic upload reports only when a zipped stack file
	 * exists; otherwise reportRet stays null.
	 */
	private void sendLog(final boolean isAuto){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				preSendLog(isAuto);
				// True only for user uploads; it goes to both zipFile and reportDiagonse.
				boolean isZipCurLog = !isAuto;
				GenseeLog.zipFile(isZipCurLog);
				String desc = null;
				if(isAuto){
					if(GenseeLog.containsZipStackFile()){
						desc = "Android GLive 1.2 stack log auto upload";
					}
				}else{
					desc = "Android GLive 1.2 upload by user"; 
				}
				String reportRet = null;
				if(desc != null){
					reportRet= RTLive.getIns().getRtSdk().reportDiagonse(desc, false, isZipCurLog);
				}
				endSendLog(isAuto,reportRet);
			}
		}).start();
	}

	@Override
	public void onFloatBtnShow(int type, int visibility) {
		// The title bar follows the float buttons only of the holder on top (type 1 video, 2 doc).
		if(isTop(type)){
			titleBar.setVisibility(visibility);
		}
	}

	@Override
	public void onFullContentSwitch(int type) {
		// A local copy that shadows the field and is read once.
		int uimode = getUIMode();
		if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
			// 当前显示视频 切换至显示文档
			mVideoHolder.show(false);
			// The hand text moves to the holder now shown and is hidden when the count is 0.
			mdDocHolder.updateHand(""+handCount, handCount == 0?false:true);
			mdDocHolder.showFullScreen();
			mdDocHolder.show(true);
			mdDocHolder.continueShowBtn();
			mdDocHolder.delayDismissFloatBtns();
			updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, false);
		} else {
			// 当前显示文档 切换至显示视频
			mdDocHolder.show(false);
			mVideoHolder.updateHand(""+handCount, handCount == 0?false:true);
			mVideoHolder.showFullScreen();
			mVideoHolder.show(true);
			mVideoHolder.continueShowBtn();
			mVideoHolder.delayDismissFloatBtns();
			updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, true);
		}
		// Label bars are re-evaluated after the doc was shown or hidden.
		processShowDocLabel();
		// The medal and praise counts belong to the video and go while the doc fills the screen.
		if (medalPraiseCountHolder != null) {
			medalPraiseCountHolder.show(true);
		}
	}

	@Override
	public void onSwitchToFull(int type) {
			// The full-screen button of a full-screen bar leaves full screen.
			if ((getUIMode() & UI_FULLSCREEN) == UI_FULLSCREEN) {
				onBackNorScreen();
				return;
			}
			// Type 1 (video) sets SHOW_VIDEO and any other type clears it; UI_FULLSCREEN itself is
			// not set here.
			updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, type==1);
			if(type==1){
				mVideoHolder.updateHand(""+handCount, handCount == 0?false:true);
			}else{
				mdDocHolder.updateHand(""+handCount, handCount == 0?false:true);
			}
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			linPower.setVisibility(View.VISIBLE);
			imgMore.setVisibility(View.GONE);
			// The title bar is made visible when the content going full screen is not the one on
			// top in the normal layout.
			if (type== 2) {
				if ((getUIMode() & LiveTopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == LiveTopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
					titleBar.setVisibility(View.VISIBLE);
				}
			} else {
				if ((getUIMode() & LiveTopFloatHolder.UI_NORSCREEN_TOP_VIDEO) != LiveTopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
					titleBar.setVisibility(View.VISIBLE);
				}
			}
	}

	/**
	 * Returns true only when a landscape orientation was requested, meaning full screen was left;
	 * false tells the caller that back was not used.
	 */
	public boolean onBackNorScreen() {
		Activity act = (Activity) getContext();
		int orientation = act.getRequestedOrientation();
		if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation
				|| ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == orientation) {
			// Cleared before the turn, so the room lays out the normal screen for portrait.
			updateUIMode(UI_FULLSCREEN, false);
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The float buttons reappear on both holders, then are scheduled to hide.
			mVideoHolder.continueShowBtn();
			mVideoHolder.delayDismissFloatBtns();
			mdDocHolder.continueShowBtn();
			mdDocHolder.delayDismissFloatBtns();
			linPower.setVisibility(View.GONE);
			imgMore.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * A Runnable with one int slot, set before each submit.
	 */
	abstract class MyRunnable implements Runnable{
		protected int intTmp;
	}

	@Override
	public boolean isTop(int type) {
		int uimode = getUIMode();
		if(type==2){
			if ((uimode & LiveTopFloatHolder.UI_FULLSCREEN) == LiveTopFloatHolder.UI_FULLSCREEN) {
				return (uimode & LiveTopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) != LiveTopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO;
			} else {
				return (uimode & LiveTopFloatHolder.UI_NORSCREEN_TOP_VIDEO) != LiveTopFloatHolder.UI_NORSCREEN_TOP_VIDEO;
			}
		}else if(type==1){
			if ((uimode & LiveTopFloatHolder.UI_FULLSCREEN) == LiveTopFloatHolder.UI_FULLSCREEN) {
				return (uimode & LiveTopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == LiveTopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO;
			} else {
				return (uimode & LiveTopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == LiveTopFloatHolder.UI_NORSCREEN_TOP_VIDEO;
			}
		}
		return false;
	}

	public interface IVideoDocSwitcher {
		/**
		 * 视频或者文档置顶回调
		 * 
		 * @param top
		 *            true视频置顶 false文档置顶
		 */
		public void onVideoTop(boolean top);
	}

	@Override
	public void onSelectIdc() {
		// Ignored until an IDC holder is set.
		if(mIdcHolder != null){
			mIdcHolder.show(true);
			mIdcHolder.selectIdc();
		}
	}
	
	/**
	 * Shows or hides the doc annotation bars for the current UI mode; they go while the room is
	 * not joined or the doc is not on show (as in full screen showing the video).
	 */
	public void processShowDocLabel() {
		if (videoDocLabelHolder != null) {
			// When not joined or the doc is hidden, mode 3 (full screen showing video) is passed
			// in place of the real mode.
			boolean isDocShown = RTLive.getIns().isJoin() && mdDocHolder != null && mdDocHolder.isShow();
			videoDocLabelHolder.processShowDocLabel(isDocShown ? getUIMode()
					: UI_FULLSCREEN | UI_FULLSCREEN_SHOW_VIDEO);
		}
	}

	/** Registered in onResume and unregistered in onPause; the two must stay paired. */
	public void registerPowerReceiver(Context context) {
		// Both calls use the same cached receiver, which unregisterReceiver needs. Battery-changed
		// is a sticky broadcast, so the current level arrives on registration.
		context.registerReceiver(getPowerReceiver(), getPowerFilter());
	}

	public void unregisterPowerReceiver(Context context) {
		context.unregisterReceiver(getPowerReceiver());
	}

	@Override
	public void onSwitchSkin() {
		ResManager.setBackgroundColorResource(titleBar, "top_float_title_bg");
	}

	/**
	 * Stops the hand count down, the speaking time and the mic level executor.
	 */
	public void onDestroy() {
		// Stops all three posted runnables and the mic level executor.
		removeCallbacks(handUpdateRunnable);
		removeCallbacks(micTimeRunnable);
		removeCallbacks(autoCloseTipRunnable);
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdownNow();
			threadPool = null;
		}
	}

	public IntentFilter getPowerFilter(){
		IntentFilter powerFilter = new IntentFilter();
		powerFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		return powerFilter;
	}
	
	public BroadcastReceiver getPowerReceiver(){
		if(powerReceiver == null){
			powerReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					// The percent is level/scale truncated, so 45/100 gives 45% and 7/8 gives 87%.
					// The icon uses the raw level: charging has its own icon, otherwise below 12,
					// 12–36, 37–61, 62–87 and above 87 give icons 1 to 5.
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
					txtPower.setText((int)(((float)level / scale) * 100)+"%");
					if(status == BatteryManager.BATTERY_STATUS_CHARGING){
						imgPower.setImageResource(R.drawable.icon_battery_charging);
					}else{
						if(level < 12){
							imgPower.setImageResource(R.drawable.icon_battery1);
							}
						else if(level >= 12 && level < 37)
							{imgPower.setImageResource(R.drawable.icon_battery2);}
						else if(level >= 37 && level <62 ){
							imgPower.setImageResource(R.drawable.icon_battery3);
							}
						else if(level >= 62 && level <= 87)
							{imgPower.setImageResource(R.drawable.icon_battery4);}
						else{
							imgPower.setImageResource(R.drawable.icon_battery5);
						}
					}
				}
			};
		}
		return powerReceiver;
	}



}
