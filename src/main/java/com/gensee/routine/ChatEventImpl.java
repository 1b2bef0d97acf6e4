/*
 * Bridges the chat module's events to an optional IChatCallBack, and sends chat through the
 * routine returned by getRoutine. Incoming join, private, public and enable events are logged and
 * then handed to postPool for the callback. Panelist and emotion events are only logged. A public
 * message that is sent successfully is fed back through OnChatWithPublic as the user's own
 * message, while a successful private message is reported with onChatToPersion straight from the
 * task callback.
 */
package com.gensee.routine;

import com.gensee.callback.IChatCallBack;
import com.gensee.room.AbsModule;
import com.gensee.taskret.OnTaskRet;
import com.gensee.user.UserManager;
import com.gensee.utils.RTLog;
import com.gensee.utils.StringUtil;

public class ChatEventImpl extends AbsModule implements IRTEvent.IChatEvent {
	private final static String TAG = ChatEventImpl.class.getSimpleName();
	/**
	 * Null means events are logged but not forwarded.
	 */
	private IChatCallBack chatCallBack;

	public void setChatCallBack(IChatCallBack chatCallBack) {
		this.chatCallBack = chatCallBack;
	}

	@Override
	public void OnChatJoinConfirm(final boolean bRet) {
        RTLog.d(TAG, "OnChatJoinConfirm " + bRet);
        if (null != chatCallBack) {
            postPool(new Runnable() {

                @Override
                public void run() {
                    chatCallBack.onChatJoinConfirm(bRet);
                }
            });
        }
    }

	@Override
	public void OnChatWithPersion(final UserInfo userInfo, final String msg, final String rich) {
		// userInfo must not be null, because the log line reads its name before anything else.
		RTLog.d(TAG, "OnChatWithPersion " + userInfo.getName() + " : msg = " + msg + " rich = " + rich);
		if (null != chatCallBack) {
            postPool(new Runnable() {

                @Override
                public void run() {
					String richContext;
					// An empty rich part is replaced by the plain text; e.g. msg "hi" with rich ""
					// reaches the callback as ("hi", "hi").
					if (StringUtil.isEmpty(rich)) {
						richContext = msg;
					} else {
						richContext = rich;
					}
                    chatCallBack.onChatWithPersion(userInfo, msg, richContext);
                }
            });
        }
	}

	@Override
	public void OnChatWithPanelist(final UserInfo userInfo, final String msg, final String rich) {
		RTLog.d(TAG, "OnChatWithPanelist " + userInfo.getName() + " : " + msg);
	}

	@Override
	public void OnChatWithPublic(final UserInfo userInfo, final String msg, final String rich) {
		RTLog.d(TAG, "OnChatWithPublic " + userInfo.getName() + " : msg = " + msg + "  rich :" + rich);
        if (null != chatCallBack) {
            postPool(new Runnable() {

                @Override
                public void run() {
					String richContext;
					// Same fallback as in private chat: an empty rich part is replaced by msg.
					if (StringUtil.isEmpty(rich)) {
						richContext = msg;
					} else {
						richContext = rich;
					}
                    chatCallBack.onChatWithPublic(userInfo, msg, richContext);
                }
            });
        }
	}

	@Override
	public void OnChatMyselfEnable(final boolean bEnable) {
		RTLog.d(TAG, "OnChatEnable " + bEnable);
        if (null != chatCallBack) {
            postPool(new Runnable() {

                @Override
                public void run() {
                    chatCallBack.onChatEnable(bEnable);
                }
            });
        }
	}

	@Override
	public void OnChatEmotionIconUpdate(String iconUrl) {
		RTLog.d(TAG, "OnChatEmotionIconUpdate iconUrl = " + iconUrl);
	}

	@Override
	protected String onGetLogTag() {
		return TAG;
	}

    /**
     * 公聊
     */
    public void chatWithPublic(final String sText, final String sRich, final OnTaskRet taskRet) {
	    // On success, the message is replayed as an incoming public chat from UserManager's own
	    // user before taskRet hears the result; a failure skips the replay and only reports back.
	    getRoutine().chatWithPublic(sText, sRich, new OnTaskRet() {
			@Override
			public void onTaskRet(boolean ret, int id, String desc) {
				if (ret) {
					OnChatWithPublic(UserManager.getIns().getMyUserInfo(), sText, sRich);
				}
				if (null != taskRet) {
					taskRet.onTaskRet(ret, id, desc);
				}
			}
		});
    }

	/**
	 * 私聊
	 */
	public void chatWithPersion(final long receiveUserId, final String sText, final String sRich, final OnTaskRet taskRet) {
		// The routine takes the text, the rich part and then the receiver, an order unlike this
		// method's. The success report goes to chatCallBack directly inside the task callback, not
		// through postPool.
		getRoutine().chatWithPersion(sText, sRich, receiveUserId, new OnTaskRet() {

			@Override
			public void onTaskRet(boolean ret, int id, String desc) {
				if (ret && null != chatCallBack) {
					chatCallBack.onChatToPersion(receiveUserId, sText, sRich);
                }
				if (null != taskRet) {
					taskRet.onTaskRet(ret, id, desc);
				}
			}
		});
	}
}
