package com.gensee.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.chat.impl.PublicChatAdapter;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * The public chat laid over the publisher's camera in the portrait room: one list (chat_lv)
 * under the given root, fed by MsgQueue. The room has no "only me" list, so self-only results,
 * if asked for, show in the same list.
 * Being a Handler on the main looper, it also runs the room's timed work.
 */
public class PortraitChatHolder extends ChatHolder implements MsgQueue.OnPublicChatHolderListener {

    public PortraitChatHolder(View rootView, Object chatImpl) {
        super(rootView, chatImpl);
        MsgQueue.getIns().setOnPublicChatHolderListener(this);
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        adapter = new PublicChatAdapter();
        lvChat.setAdapter(adapter);
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public boolean isSelfLvBottom() {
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

    @Override
    public void refreshSelfMsg(List<AbsChatMessage> msgList, boolean bLatest) {
        refreshMsg(10004, msgList, bLatest);
    }

    @Override
    public void onPullSelfMsg(List<AbsChatMessage> msgList, boolean bLatest) {
        refreshMsg(10005, msgList, bLatest);
    }

    @Override
    public void onLoadSelfMsg(List<AbsChatMessage> msgList, boolean bLatest) {
        refreshMsg(10006, msgList, bLatest);
    }

    /**
     * Queue callbacks come from any thread; the rows are applied on the main looper.
     */
    private void refreshMsg(int what, List<AbsChatMessage> msgList, boolean bLatest) {
        Message msg = obtainMessage(what, msgList);
        Bundle data = new Bundle();
        data.putBoolean("LATEST", bLatest);
        msg.setData(data);
        sendMessage(msg);
    }

    @Override
    protected void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageLoadMore();
            }
        });
    }
}
