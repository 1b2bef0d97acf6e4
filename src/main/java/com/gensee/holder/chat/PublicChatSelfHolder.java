/*
 * Holder for the public-chat view built around the current user's own messages. It puts a
 * PublicChatAdapter on the inherited list and passes item taps to an optional listener as a
 * private-chat target. Data is requested from MsgQueue on a ThreadPool thread, keyed by the
 * current user's id, either as a refresh or as an older page. Message lists are handed in through
 * refreshMsg, which wraps them in a Message for the inherited sendMessage.
 */
package com.gensee.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.gensee.core.RTLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.chat.impl.PublicChatAdapter;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * 公聊显示自己的holder
 */
public class PublicChatSelfHolder extends ChatHolder {
    /**
     * Optional listener; while it is null, item taps do nothing beyond onChatItemClick.
     */
    private OnChatSelfHolderListener onChatSelfHolderListener;

    public void setOnChatSelfHolderListener(OnChatSelfHolderListener onChatSelfHolderListener) {
        this.onChatSelfHolderListener = onChatSelfHolderListener;
    }

    public PublicChatSelfHolder(View rootView, Object obj) {
        super(rootView, obj);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    protected void initComp(Object obj) {
        super.initComp(obj);
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The UserInfo from onChatItemClick is passed to the listener as returned, with no
                // check of its own.
                UserInfo userInfo = onChatItemClick(position, id);
                if (onChatSelfHolderListener != null) {
                    onChatSelfHolderListener.privateToUser(userInfo);
                }
            }
        });
        adapter = new PublicChatAdapter();
        lvChat.setAdapter(adapter);
    }

    /**
     * The what code becomes Message.what, and bLatest is stored under the "LATEST" key, so whoever
     * handles the message can tell which request the list answers.
     */
    public void refreshMsg(int what, final List<AbsChatMessage> msgs, boolean bLatest) {
        Message msg = new Message();
        msg.obj = msgs;
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", bLatest);
        msg.setData(bundle);
        sendMessage(msg);
    }

    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, not the caller's. With no self user, -1 is sent as the
                // id.
                UserInfo userInfo = RTLive.getIns().getSelf();
                MsgQueue.getIns().onSelfMessageFresh(userInfo == null ? -1L : userInfo.getId());
            }
        });
    }

    @Override
    public void show(boolean bShow) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        rootView.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if (bShow) { // 显示自己的视图，指定位置在底部
            setLvBottom(true);
        }
    }

    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = RTLive.getIns().getSelf();
                // Same id lookup as refresh, but asks MsgQueue to load more self messages.
                MsgQueue.getIns().onSelfMessageLoadMore(userInfo == null ? -1L : userInfo.getId());
            }
        });
    }

    /**
     * 公聊自己监听接口
     */
    public interface OnChatSelfHolderListener {
        void privateToUser(UserInfo userInfo);
    }
}
