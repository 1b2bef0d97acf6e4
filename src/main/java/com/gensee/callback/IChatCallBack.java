/*
 * Defines what a chat listener receives: whether chat is enabled, the join confirmation, and
 * public and private messages, with int codes for private-chat toggles and chat modes.
 */
package com.gensee.callback;

import com.gensee.routine.UserInfo;

public interface IChatCallBack {
	public static final int CHAT_DISABLE_ATTENDEE_PRIVATE = 100;
	public static final int CHAT_ENABLE_ATTENDEE_PRIVATE = 101;

	public static final int CHAT_MODE_DENY = 0;
	public static final int CHAT_MODE_ALLOW_ALL = 1;
	public static final int CHAT_MODE_ALLOW_PUBLIC = 2;
	public static final int CHAT_MODE_ALLOW_PRIVATE = 3;

	public void onChatEnable(boolean enableChat);

	public void onChatJoinConfirm(boolean bRet);

	public void onChatWithPublic(UserInfo with, String content, String time);

	public void onChatWithPersion(UserInfo with, String content, String time);

	/**
	 * The sender comes as a bare id here, not as a UserInfo like the two methods above.
	 */
	public void onChatToPersion(long from, String content, String time);
}
