/*
 * Drives the public chat list and the panels around it. MsgQueue callbacks become coded Messages
 * handled by ChatHolder.onMessage: 10000 for new messages, 10002 for a pull and 10003 for load
 * more. Self-only callbacks go to a PublicChatSelfHolder with codes 10004 to 10006. Tapping a row
 * resolves a partner through onChatItemClick and opens a lazily created PrivateChatHolder that
 * shares the controller and input bar, while refresh and load-more requests run on the thread
 * pool.
 */
package com.gensee.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.gensee.core.RTLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.holder.InputBottomHolder;
import com.gensee.holder.bottom.QcInputBottomHolder;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.chat.impl.PublicChatAdapter;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;
import com.gensee.webcast.R;

import java.util.List;

/**
 * 聊天界面
 */
public class PublicChatHolder extends ChatHolder implements MsgQueue.OnPublicChatHolderListener,
        InputBottomHolder.OnPublicChatBottomListener, PublicChatSelfHolder.OnChatSelfHolderListener {

    private PublicChatSelfHolder mSelfLvHolder;
    private QcInputBottomHolder mInputBottomHolder;
    private RelativeLayout lyPublicChat;
    /**
     * Created on the first private tap and reused afterward. setToUser switches its partner.
     */
    private PrivateChatHolder privateChatHolder;

    /**
     * 构造函数，传入根布局
     */
    public PublicChatHolder(View parentView, Object value) {
        super(parentView, value);

        MsgQueue.getIns().setOnPublicChatHolderListener(this);
    }

    /**
     * Should be set before the first private tap, because the PrivateChatHolder receives the bar
     * only when it is created.
     */
    public void setQcInputBottomHolder(QcInputBottomHolder inputBottomHolder) {
        this.mInputBottomHolder = inputBottomHolder;
        if (null != mInputBottomHolder) {
            mInputBottomHolder.setOnPublicChatBottomListener(this);
        }
    }


    @Override
    public void onClick(View v) {


    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        lyPublicChat = (RelativeLayout) findViewById(R.id.public_chat_ly);
        super.initComp(value);
        // A row with no resolvable partner, such as your own public message, gives null, and
        // privateToUser ignores it.
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo userInfo = onChatItemClick(position, id);
                PublicChatHolder.this.privateToUser(userInfo);
            }
        });
        adapter = new PublicChatAdapter();
        lvChat.setAdapter(adapter);

        // The self-only list is a separate holder on its own layout, using the same controller
        // value.
        mSelfLvHolder = new PublicChatSelfHolder(findViewById(R.id.public_chat_my_ly), value);
        mSelfLvHolder.setOnChatSelfHolderListener(this);

    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> msgList, boolean bLatest) {
        refreshMsg(10000, msgList, bLatest);
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> msgList, boolean bLatest) {
        refreshMsg(10002, msgList, bLatest);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> msgList, boolean bLatest) {
        refreshMsg(10003, msgList, bLatest);
    }

    private void refreshMsg(int what, List<AbsChatMessage> msgList, boolean bLatest) {
        Message msg = new Message();

        msg.obj = msgList;
        msg.what = what;
        Bundle data = new Bundle();
        data.putBoolean("LATEST", bLatest);
        msg.setData(data);
        sendMessage(msg);
    }

    @Override
    public void querySelfMsg(boolean bSelected) {
        // Turning the filter on shows the self list and fetches self's latest messages on the
        // pool. Turning it off calls getMsgList and resetSelfList on the calling thread.
        if (null != mSelfLvHolder) {
            mSelfLvHolder.show(bSelected);
        }

        if (bSelected) {
            final UserInfo self = RTLive.getIns().getSelf();
            if (null != self) {
                ThreadPool.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        MsgQueue.getIns().getSelfLatestMsg(self.getId());
                    }
                });
            }
        } else {
            MsgQueue.getIns().getMsgList();
            MsgQueue.getIns().resetSelfList();
        }

    }

    @Override
    public void sendPublicMsg(String mi, String rich) {
        if (null != chatImpl) {
            chatImpl.sendPublicMsg(mi, rich);
        }
    }

    @Override
    public void refreshSelfMsg(final List<AbsChatMessage> msgList, boolean bLater) {
        // An empty result posts a hint to the input bar, and the empty list is still forwarded
        // with code 10004.
        post(new Runnable() {
            @Override
            public void run() {
                if (msgList.size() <= 0 && null != mInputBottomHolder) {
                    mInputBottomHolder.onlyMeMsg(getString(R.string.chat_only_me));
                }
            }
        });
        if (null != mSelfLvHolder) {
            mSelfLvHolder.refreshMsg(10004, msgList, bLater);

        }
    }

    @Override
    public void onPullSelfMsg(List<AbsChatMessage> msgList, boolean bLater) {
        if (null != mSelfLvHolder) {
            mSelfLvHolder.refreshMsg(10005, msgList, bLater);
        }
    }

    @Override
    public void onLoadSelfMsg(List<AbsChatMessage> msgList, boolean bLatest) {
        if (null != mSelfLvHolder) {
            mSelfLvHolder.refreshMsg(10006, msgList, bLatest);
        }

    }

    /**
     * 显示聊天列表
     */
    @Override
    public void show(boolean isShow) {
        lyPublicChat.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 只看自己的聊天列表是否滚动到底部
     */
    @Override
    public boolean isSelfLvBottom() {
        // Returns false while no self holder exists.
        return null == mSelfLvHolder ? false : mSelfLvHolder.getLvBottom();
    }

    /**
     * 刷新
     */
    @Override
    protected void refresh() {
        // Both refresh here and loadMore below hand their MsgQueue call to the pool, for newer and
        // older history respectively.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageFresh();
            }
        });
    }

    /**
     * 加载更多
     */
    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                MsgQueue.getIns().onMessageLoadMore();
            }
        });
    }

    @Override
    public void privateToUser(UserInfo userInfo) {
        // Null means the tapped row had no partner, so nothing opens.
        if (null == userInfo) {
            return;
        }

        if (null == privateChatHolder) {
            // Gets the private panel from rootView and the same ChatImpl, so private sends go
            // through the shared controller.
            privateChatHolder = new PrivateChatHolder(rootView.findViewById(R.id.private_chat_ly), chatImpl);
            privateChatHolder.setInputBottomHolder(mInputBottomHolder);
        }

        privateChatHolder.setToUser(userInfo);
    }

}
