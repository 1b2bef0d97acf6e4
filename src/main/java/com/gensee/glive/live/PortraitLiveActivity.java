/*
 * Hosts the portrait live room. It wires the RTLive singleton's callbacks for red packets, Q&A and
 * upgrades to local handlers, and forwards room, audio, camera and screen-share events to
 * PortraitLiveHolder. The setup runs in order: initView builds the holders, joinInitUI hands
 * mHandler to RTLive so SDK events arrive as Message codes, and onRoomJoinSuccess notifies the
 * holder. Leaving goes through the back-press dialog or exit(), which sets nExitStatus to 0 and
 * clears chat, timer and camera/mic state. onDestroy repeats that cleanup and calls exceptionExit
 * when nExitStatus is 1.
 */
package com.gensee.glive.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.gensee.app.GLiveApplication;
import com.gensee.core.RTLive;
import com.gensee.holder.PortraitLiveHolder;
import com.gensee.holder.UpgradeAppHoler;
import com.gensee.holder.as.PublishRecevierAsHolder;
import com.gensee.holder.chat.PortraitChatHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.hongbao.impl.HongbaoImpl;
import com.gensee.holder.qa.impl.QaSimpleImpl;
import com.gensee.hongbao.GrabInfo;
import com.gensee.routine.LiveodItem;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

/**竖屏直播间的activity
 */

public class PortraitLiveActivity extends BaseLiveActivity implements
		View.OnClickListener, UpgradeAppHoler.OngradeAppDownloadListener,
		HongbaoImpl.OnHongbaoGrabbedNotifyListener, PublishRecevierAsHolder.OnPublishReceiverAsListener{

	private View rootView;
	private PortraitLiveHolder portraitLiveHolder;
	private PortraitChatHolder portraitChatHolder;
	private UpgradeAppHoler mUpgradeAppHoler;
	private ChatImpl chatImpl;
	private QaSimpleImpl qaSimpleImpl;
	
	private PublishRecevierAsHolder mPublishRecevierAsHolder;

	public PortraitChatHolder getPortraitChatHolder() {
		return portraitChatHolder;
	}

	public void setPortraitChatHolder(PortraitChatHolder portraitChatHolder) {
		this.portraitChatHolder = portraitChatHolder;
	}

	public ChatImpl getChatImpl() {
		return chatImpl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keep-screen-on flag is set on the window before super.onCreate, so the screen stays
		// awake for the whole session.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		GenseeLog.i(TAG, "onCreate");
		// A new red-packet handler is registered on each create, and this activity receives its
		// grab notices through onHongbaoGrabbedNotify.
		HongbaoImpl hongbaoImpl = new HongbaoImpl();
		RTLive.getIns().setHongbaoCallback(hongbaoImpl);
		hongbaoImpl.setOnHongbaoGrabbedNotifyListener(this);
	}
	
	@Override
	protected void reCreateDatabase() {
		// Rebuilds the chat message store through the MsgQueue singleton using the application
		// context rather than this activity.
		MsgQueue.getIns().initMsgDb(getApplicationContext());
	}

	public void setChatImpl(ChatImpl chatImpl) {
		this.chatImpl = chatImpl;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		rootView = findViewById(R.id.relRoot);
		// 升级用
		mUpgradeAppHoler = new UpgradeAppHoler(rootView, null);
		RTLive.getIns().setOnUpgradeListener(mUpgradeAppHoler);
		mUpgradeAppHoler.setOngradeAppDownloadListener(this);

		// 问答
		qaSimpleImpl = new QaSimpleImpl();
		RTLive.getIns().setQaCallBack(qaSimpleImpl);

		portraitLiveHolder = new PortraitLiveHolder(
				findViewById(R.id.portait_layout_root), null);
	}

	@Override
	protected void joinInitUI(RTLive rtLive) {
		super.joinInitUI(rtLive);
		// mHandler is given to RTLive here, which is how the Message codes handled below reach
		// this activity; the document callback is then cleared.
		rtLive.initResource(getApplicationContext(), mHandler);
		rtLive.getRtSdk().setDocCallback(null);
	}

	@Override
	public void onRoleHostDowngrade() {
		// Shows the exit overlay before the base class handles the role downgrade.
		relExit.setVisibility(View.VISIBLE);
		super.onRoleHostDowngrade();
	}

	@Override
	protected void onRoomJoinSuccess() {
		if (portraitLiveHolder != null) {
			portraitLiveHolder.onRoomJoinSuccess();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDismissClick(String msg) {
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_portrait_live;
	}

	@Override
	public void onBackPressed() {
		// The first button only dismisses the dialog; the second releases the session and raises
		// the exit overlay above the other views.
		showErrMsg("", getString(R.string.end_webcast),
				getString(R.string.continues),
				getResources().getColor(R.color.dialog_btn_text2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.end), getResources()
						.getColor(R.color.dialog_btn_text1),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						release();
						relExit.setVisibility(View.VISIBLE);
						relExit.bringToFront();
					}

				}, null);
	}

	@Override
	protected void initStatusBar() {
	}

	@Override
	public void exit() {
		// Marking the exit as normal keeps onDestroy from calling exceptionExit.
		this.nExitStatus = 0;
		removeCache();
		super.exit();
	}

	private void removeCache() {
		if (chatImpl != null)
			chatImpl.release();
		// Expects portraitLiveHolder to exist, so it must run after initView; a null chatImpl is
		// simply skipped.
		portraitLiveHolder.showTime(false);
		((GLiveApplication) getApplicationContext())
				.clearCameraAndMicStatus();
	}

	@Override
	public void ongradeAppFailure() {
		// On a failed upgrade, the SDK is released when simpleImpl exists, RTLive is set idle, and
		// the activity exits through the normal path.
		if (simpleImpl != null) {
			simpleImpl.getRtSdk().release(null);
		}
		RTLive.getIns().setIdleStatus();
		exit();
	}

	@Override
	public void onInstallApk() {
		killProcess();
	}

	public void beginEndReceiverAs() {

	}

	public void continueReceiverAs() {

	}

	/**
	 * 设置隐藏接收他人共享操作工具状态
	 */
	@Override
	public void finishEndReceiverAs() {
		if (portraitLiveHolder != null) {
			portraitLiveHolder.receiverAsStatus(true);
		}
	}

	@Override
	public void onHongbaoGrabbedNotify(String hongbaoId, GrabInfo grabInfo,
			int type) {
		// Builds "name word money", where type 3 picks the direct-send word and any other type
		// picks the grab word; e.g. user "A" with money "5" and type 3 gives "A <hb_direct_word>
		// 5".
		String showMsg = grabInfo.getUserName() + " ";
		if (type == 3) {
			showMsg += getString(R.string.hb_direct_word) + " ";
		} else {
			showMsg += getString(R.string.hb_grab_word) + " ";
		}
		showMsg += grabInfo.getMoney();
		// The line is dropped when no chat is attached.
		if (chatImpl != null) {
			chatImpl.addHongbaoMsg(showMsg);
		}
	}

	public void showReceiverAs() {
		// The receiver holder is created once, on first use, and reused for later shares.
		if (mPublishRecevierAsHolder == null) {
			mPublishRecevierAsHolder = new PublishRecevierAsHolder(findViewById(R.id.publish_as_receiver_layout),null);
			mPublishRecevierAsHolder.setOnPublishReceiverAsListener(this);
		}
		// Disables the holder's clicks and hides the live holder's share tools before the dialog
		// is shown; finishEndReceiverAs passes true to show them again.
		mPublishRecevierAsHolder.unEnabelClick();
		if (portraitLiveHolder != null) {
			portraitLiveHolder.receiverAsStatus(false);
		}
		
		mPublishRecevierAsHolder.showDialogByAS(getString(R.string.as_other_begin));
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries each event's payload, and its type depends on the code, e.g. an
			// Integer for room join and leave and a String for the title.
			Object message = msg.obj;
			switch (msg.what) {

			case 1008:
				GenseeLog.d(TAG,
						"UIMsg.ROOM_ON_ROOM_LEAVE");
				onRoomLeave((Integer) message);
				break;
			case 1009:
				GenseeLog.d(TAG,
						"UIMsg.ROOM_ON_ROOM_RECONNENT");
				portraitLiveHolder.onRoomReconnect();
				break;
			case 1000:
				GenseeLog.d(TAG,
						"UIMsg.publish UIMsg.ROOM_ON_ROOM_JOIN");

				onRoomJoin((Integer) message);
				GenseeUtils.autoSendCrashLog(PortraitLiveActivity.this);
				break;

			case 1007:
				// The publish payload is passed on unchanged.
				portraitLiveHolder.onRoomPublish(message);
				break;

			case 3000:
				GenseeLog.i(TAG,
						"UIMsg.AUDIO_ON_AUDIO_MIC_OPEN");
				portraitLiveHolder.onAudioOpen();
				break;
			case 3001:
				GenseeLog.i(TAG,
						"UIMsg.AUDIO_ON_AUDIO_MIC_CLOSE");
				portraitLiveHolder.onAudioClose();
				break;
			case 2003:
				GenseeLog.i(TAG,
						"UIMsg.VIDEO_ON_CAMERA_OPEN");
				portraitLiveHolder.onCameraOpen();
				break;
			case 2002:
				GenseeLog.i(TAG,
						"UIMsg.VIDEO_ON_CAMERA_CLOSE");
				portraitLiveHolder.onCameraClose();
				break;
			case 6005:
				onRoleHostDowngrade();
				break;
			case 3002:
				portraitLiveHolder.showAudioLevel((Integer) message);
				break;
			case 1006 :
				// A null title leaves the current one in place.
				if (message != null) {
					portraitLiveHolder.updateTitle((String) message);
				}
				break;
			case 7000 :
				// Stops, through the SDK, the item whose id arrives in the message.
				LiveodItem liveodItem = (LiveodItem) message;
				RTLive.getIns().getRtSdk().lodStop(liveodItem.getId(), null);
				break;
			case 8000:
				portraitLiveHolder.onAsStart();
				break;
			case 8001:
				// Ending the share also closes any open custom dialog and receiver panel, and
				// restores the share tools through finishEndReceiverAs.
				portraitLiveHolder.onAsEnd();
				cancelCustomDialog();
				if (mPublishRecevierAsHolder != null) {
					mPublishRecevierAsHolder.show(false);
				}
				finishEndReceiverAs();
				break;
			}

		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the holder first, then clears the shared state; exceptionExit runs only when
		// exit() did not mark the exit as normal.
		portraitLiveHolder.onDestroy();
		removeCache();
		if (nExitStatus == 1) {
			exceptionExit();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		portraitLiveHolder.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		portraitLiveHolder.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		portraitLiveHolder.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also forwarded to the holder, whatever the request code.
		portraitLiveHolder.onActivityResult(requestCode, resultCode, data);
	}

}
