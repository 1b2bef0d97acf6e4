/*
 * Defines the listener a room client implements: it inherits the join-result and leave-reason
 * constants from IRTEvent.IRoomEvent and receives init, join, leave, user, publish, record, lock,
 * hand-raise, lottery, roll-call and chat-mode notifications. It also answers the module,
 * supplying the Android Context, the service type and settings through the query and set
 * overloads.
 */
package com.gensee.callback;

import android.content.Context;

import com.gensee.common.ServiceType;
import com.gensee.routine.IRTEvent;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;

public interface IRoomCallBack extends IRTEvent.IRoomEvent.JoinResult, IRTEvent.IRoomEvent.LeaveReason {
	/**
	 * Byte codes, matching the type of onLottery's state argument.
	 */
	public static final byte LOTTERY_BEGIN = 1;
	public static final byte LOTTERY_END = 2;
	public static final byte LOTTERY_CANCEL = 3;

	public void onInit(boolean ret);

	void onJoin(boolean ret);


	public void onRoomLeave(int reason);

	public void onRoomData(String key, long value1);


	public void onRoomPublish(State state);

	public void onRoomRecord(State state);

	public void onRoomReconnecting();

	public void onRoomUserUpdate(UserInfo user);

	public void onRoomLock(boolean isLock);

	public void onFreeMode(boolean isFreemode);

	public void onRoomHandup(long userId, String userName);

	public void onRoomBroadcastMsg(String msg);

	public void onLottery(byte state, String lotteryName);


	public void onRoomRollcall(int secs);

	public void onRoomRollcallAck(long nPos);

	
	
	public void onRoomHanddown(long userId);
	
	public void onRoomUserJoin(UserInfo user);
	public void onRoomUserLeave(UserInfo user);
	
	public void onRoomJoin(int quitCode, UserInfo userInfo);
	
	public void onChatMode(int chatMode);
	
	public Context onGetContext();
	
	public void OnUpgradeNotify(String upgradeUrl);
	
	/**
	 * Query and set come in int and String overloads so one listener serves both kinds of setting.
	 */
	public int onSettingQuery(String query, int value);
	public String onSettingQuery(String query);
	public void onSettingSet(String set, int flag);
	public void onSettingSet(String set, String text);
	
	public ServiceType getServiceType();

	/**
	 * Network quality from the engine, as OnNetworkReport gives it.
	 */
	public void onNetworkReport(byte level);

}
