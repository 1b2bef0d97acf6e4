/*
 * Shows one private conversation on top of the shared chat list logic. setToUser chooses the
 * partner, switches the input bar to index 1, sets an online or offline title, clears the list and
 * asks MsgQueue on a pool thread for the latest messages. The OnPrivateChatHolderListener
 * callbacks pack lists into coded Messages tagged with an owner id, and onMessage drops any whose
 * owner is not the current partner, including everything after close. close reverses setToUser:
 * index 0, panel hidden, queue list reset, leave listener removed and partner cleared.
 */
package com.gensee.holder.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.RTLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.holder.InputBottomHolder;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.ThreadPool;
import com.gensee.view.MyTextViewEx;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊界面
 */
public class PrivateChatHolder extends ChatHolder implements
        InputBottomHolder.OnPrivateChatBottomListener, MsgQueue.OnPrivateChatHolderListener, RTLive.OnUserLeaveListener {

    private TextView tvTitle;
    private ImageView ivClose;
    private LinearLayout lyToChat;
    /**
     * The current partner, or null while the panel is closed. Pool-thread runnables copy it into a
     * local before reading it.
     */
    private UserInfo toUser;
    private InputBottomHolder mInputBottomHolder;

    /**
     * Registers this holder as the bar's OnPrivateChatBottomListener. A null holder is stored
     * without registering, and later calls that need the bar are then skipped.
     */
    public void setInputBottomHolder(InputBottomHolder inputBottomHolder) {
        this.mInputBottomHolder = inputBottomHolder;
        if (null != this.mInputBottomHolder) {
            this.mInputBottomHolder.setOnPrivateChatBottomListener(this);
        }

    }

    /**
     * 构造函数，传入控制器
     */
    public PrivateChatHolder(View parentView, Object value) {
        super(parentView, value);

        // MsgQueue holds this holder as its private-chat listener from construction onward. Which
        // replies are used is decided later in onMessage.
        MsgQueue.getIns().setOnPrivateChatHolderListener(this);
    }

    @Override
    public void onMessage(int what, Object value, Bundle data) {
        // A missing OWNERID reads as 0. Example: with a partner id of 42, an ownerId of 42 passes,
        // while 7 or -1 is dropped.
        long ownerId = data.getLong("OWNERID");
        if (null == toUser || -1 == ownerId || toUser.getId() != ownerId) {
            return;
        }

        super.onMessage(what, value, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.private_chat_close:
                close();
                break;

            default:
                break;
        }
    }

    /**
     * 关闭私聊
     */
    private void close() {
        // Restores selection index 0, the opposite of the 1 set in setToUser. Chat mode is
        // reapplied after the index change.
        if (null != mInputBottomHolder) {
            mInputBottomHolder.setCurSelectIndex(0);
            if(null != chatImpl){
                mInputBottomHolder.onChatMode(chatImpl.getChatMode());
            }
        }

        if (null != lyToChat) {
            lyToChat.setVisibility(View.GONE);
        }

        // The queue's private list and the leave listener are cleared before toUser goes null.
        // After this, onMessage and onUserLeave both return early.
        MsgQueue.getIns().resetToUserList();
        RTLive.getIns().setOnUserLeaveListener(null);
        toUser = null;
        if (null != mInputBottomHolder) {
            mInputBottomHolder.showChatEdt();
        }
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        adapter = new PrivateChatAdapter();
        lvChat.setAdapter(adapter);
        tvTitle = (TextView) findViewById(R.id.private_chat_to_title_tv);
        ivClose = (ImageView) findViewById(R.id.private_chat_close);
        // Close-button taps reach onClick, which handles only this id.
        ivClose.setOnClickListener(this);
        lyToChat = (LinearLayout) findViewById(R.id.private_chat_ly);

    }

    /**
     * 设置私聊对象
     */
    public void setToUser(UserInfo toUser) {
        // A null user leaves the open conversation and its title unchanged.
        if (null == toUser) {
            return;
        }

        if (null != mInputBottomHolder) {
            mInputBottomHolder.setCurSelectIndex(1);
            if(null != chatImpl){
                mInputBottomHolder.onChatMode(chatImpl.getChatMode());
            }
        }
        // Lets the title switch to offline while this chat is open. close sets the listener back
        // to null.
        RTLive.getIns().setOnUserLeaveListener(this);
        this.toUser = toUser;

        lyToChat.setVisibility(View.VISIBLE);

        if (null != tvTitle && null != this.toUser) {
            // A user RTLive can no longer find by id is shown as offline.
            UserInfo userInfo = RTLive.getIns().getUserById(this.toUser.getId());
            if (null == userInfo) {
                offlineTitle();
            } else {
                onlineTitle();
            }

        }

        // Notifying an empty list wipes the previous partner's rows at once. The list is then
        // marked as at the bottom before the fetch is requested.
        List<AbsChatMessage> msgList = new ArrayList<AbsChatMessage>();

        notifyData(msgList);

        setLvBottom(true);

        // The fetch uses a snapshot of toUser taken on the pool thread. If close cleared it first,
        // no request is made.
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                UserInfo self = RTLive.getIns().getSelf();
                UserInfo user = PrivateChatHolder.this.toUser;
                if (null != self && null != user) {
                    MsgQueue.getIns().getPrivateLatestMsg(self.getId(), user.getId());
                }
            }
        });
    }

    @Override
    public void sendPrivateMsg(String mi, String rich) {

        // The message is dropped when no partner or controller exists. The partner's id and name
        // are sent with it.
        if (null != chatImpl && null != this.toUser) {
            chatImpl.sendPrivateMsg(mi, rich, this.toUser.getId(), this.toUser.getName());
        }
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> msgList, boolean bLatest, long ownerId) {
        // The three MsgQueue callbacks differ only in their code: 30000 for new messages, 30002
        // for a pull refresh and 30003 for load more.
        refreshMsg(30000, msgList, bLatest, ownerId);
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> msgList, boolean bLatest, long ownerId) {
        refreshMsg(30002, msgList, bLatest, ownerId);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> msgList, boolean bLatest, long ownerId) {
        refreshMsg(30003, msgList, bLatest, ownerId);
    }

    /**
     * Packs the list, the LATEST flag and the owner id into a Message with one of the codes
     * ChatHolder.onMessage handles. onMessage here compares OWNERID against the partner.
     */
    private void refreshMsg(int what, List<AbsChatMessage> msgList, boolean bLatest, long ownerId) {
        Message msg = new Message();
        msg.obj = msgList;
        msg.what = what;
        Bundle data = new Bundle();
        data.putBoolean("LATEST", bLatest);
        data.putLong("OWNERID", ownerId);
        msg.setData(data);
        sendMessage(msg);
    }

    /**
     * 刷新
     */
    @Override
    public void refresh() {
        // With no partner the owner id is -1, and without self the requester id is -1. The request
        // is still sent, but a reply tagged -1 is dropped by onMessage.
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                UserInfo user = toUser;
                long ownerId = null == user ? -1 : user.getId();
                UserInfo self = RTLive.getIns().getSelf();
                long byUserId = null == self ? -1 : self.getId();
                MsgQueue.getIns().onPrivateMessageFresh(byUserId, ownerId);
            }
        });
    }

    /**
     * 加载更多
     */
    @Override
    public void loadMore() {
        // Uses the same id rules as refresh, but asks for older history.
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                UserInfo user = toUser;
                long ownerId = null == user ? -1 : user.getId();
                UserInfo self = RTLive.getIns().getSelf();
                long byUserId = null == self ? -1 : self.getId();
                MsgQueue.getIns().onPrivateMessageLoadMore(byUserId, ownerId);
            }
        });
    }

    @Override
    public void onUserLeave(UserInfo userInfo) {
        UserInfo user = this.toUser;
        if (null == user) {
            return;
        }

        if (user.getId() == userInfo.getId()) {
            post(new Runnable() {

                @Override
                public void run() {
                    offlineTitle();
                }
            });
        }
    }

    /**
     * The offline title is the filtered nickname plus the offline suffix, shown in the offline
     * color and pixel size.
     */
    private void offlineTitle() {
        if (null != tvTitle && null != this.toUser) {
            String sTitle = GenseeUtils.filterNickName(toUser.getName()) + getContext().getResources().getString(R.string.user_offline);
            tvTitle.setText(sTitle);
            tvTitle.setTextColor(getContext().getResources().getColor(R.color.private_chat_offline_title));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimensionPixelSize(R.dimen.private_chat_title_offline_text));
        }
    }

    /**
     * Formats the filtered nickname into chat_to_user_tip and restores the normal color and size,
     * undoing offlineTitle.
     */
    private void onlineTitle() {
        if (null != tvTitle && null != this.toUser) {
            String sTitle = String.format(getString(R.string.chat_to_user_tip),
                    GenseeUtils.filterNickName(this.toUser.getName()));
            tvTitle.setText(sTitle);
            tvTitle.setTextColor(getContext().getResources().getColor(R.color.private_chat_title));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimensionPixelSize(R.dimen.private_chat_title_text));
        }
    }

    @Override
    public long getToUserId() {
        // Returns -1 when no partner is set, the same value refresh and loadMore send as the owner
        // id.
        return null != toUser ? toUser.getId() : -1;
    }

    /**
     * 私聊adapter
     */
    private class PrivateChatAdapter extends AbstractAdapter {

        @Override
        protected View createView(Context context) {
            // The row layout holds both a partner block and a self block. initValue shows exactly
            // one of them for each message.
            return LayoutInflater.from(PrivateChatHolder.this.getContext()).inflate(R.layout.private_chat_item_layout, null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new PrivateChatViewHolder(view);
        }

        private class PrivateChatViewHolder extends AbstractViewHolder {

            private LinearLayout lyChatTo;
            private TextView tvChatToName;
            private TextView tvChatToTime;
            private MyTextViewEx tvChatToContent;

            private LinearLayout lyChatMe;
            private TextView tvChatMeName;
            private TextView tvChatMeTime;
            private MyTextViewEx tvChatMeContent;

            public PrivateChatViewHolder(View convertView) {
                super(convertView);

            }

            @Override
            public void initView(View convertView) {
                lyChatTo = (LinearLayout) convertView
                        .findViewById(R.id.private_chat_to_lay);
                tvChatToName = (TextView) convertView
                        .findViewById(R.id.privat_chat_to_name_tv);
                tvChatToTime = (TextView) convertView
                        .findViewById(R.id.private_chat_to_time_tv);
                tvChatToContent = (MyTextViewEx) convertView
                        .findViewById(R.id.private_chat_to_content_tv);

                lyChatMe = (LinearLayout) convertView
                        .findViewById(R.id.private_chat_me_lay);
                tvChatMeName = (TextView) convertView
                        .findViewById(R.id.privat_chat_me_name_tv);
                tvChatMeTime = (TextView) convertView
                        .findViewById(R.id.private_chat_me_time_tv);
                tvChatMeContent = (MyTextViewEx) convertView
                        .findViewById(R.id.private_chat_me_content_tv);
            }

            @Override
            public void initValue(int positon) {
                // Every item is cast to PrivateMessage.
                PrivateMessage privateMessage = (PrivateMessage) PrivateChatAdapter.this.getItem(positon);

                // getTime is divided by 1000 as milliseconds. The hour is shifted by 8 and wrapped
                // at 24, and minutes and seconds come from the remainder within the hour. Example:
                // 3,723,000 ms is 3723 s, giving hour 1+8=9, minute 2 and second 3, so "09:02:03".
                long mCurrentTime = privateMessage.getTime() / 1000;
                String sTime = String.format("%02d",
                        (((mCurrentTime / 3600) % 24 + 8) % 24))
                        + ":"
                        + String.format("%02d", (mCurrentTime % 3600) / 60)
                        + ":"
                        + String.format("%02d", (mCurrentTime % 3600) % 60);

                // If self is unknown, the recycled row keeps whatever visibility and text it had
                // before.
                UserInfo self = RTLive.getIns().getSelf();
                if (null != self) {
                    if (self.getId() == privateMessage.getSendUserId()) { // 自己发的

                        lyChatMe.setVisibility(View.VISIBLE);
                        lyChatTo.setVisibility(View.GONE);
                        tvChatMeName.setText(R.string.chat_me);
                        tvChatMeTime.setText(sTime);
                        tvChatMeContent.setRichText(privateMessage.getRich());
                    } else {
                        lyChatMe.setVisibility(View.GONE);
                        lyChatTo.setVisibility(View.VISIBLE);
                        tvChatToName.setText(GenseeUtils
                                .filterNickName(privateMessage.getSendUserName()));
                        tvChatToTime.setText(sTime);
                        tvChatToContent.setRichText(privateMessage.getRich());
                    }
                }
            }

        }
    }
}
