/*
 * Shared base for chat list screens. It casts the constructor value to the ChatImpl controller and
 * keeps the adapter a subclass assigns. It turns coded messages carrying a LATEST flag into list
 * updates: the rows are swapped in the adapter, the pull-to-refresh state is updated, and after a
 * delay the list scrolls to its end if it sits at the bottom. onChatItemClick maps a tapped row to
 * the other user for a private chat.
 */
package com.gensee.holder.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.core.RTLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.holder.LvHolder;
import com.gensee.holder.chat.impl.ChatImpl;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.view.xlistview.XListView;

import java.util.List;

public abstract class ChatHolder extends LvHolder implements XListView.IXListViewListener,
    AbsListView.OnScrollListener {

    protected String TAG = getClass().getSimpleName();
    protected ChatImpl chatImpl;
    protected AbstractAdapter adapter;

    public ChatHolder(View parentView, Object value) {
        super(parentView, value);

        chatImpl = (ChatImpl) value;
    }

    /**
     * Does nothing until a subclass sets the adapter. The bottom check runs 200 ms after the data
     * change. Selecting index msgList.size() targets the position just past the last item.
     */
    protected void notifyData(final List<AbsChatMessage> msgList) {
        if (null != adapter) {
            adapter.notifyData(msgList);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getLvBottom()) {
                        lvChat.setSelection(msgList.size());
                    }

                }
            }, 200);

        }
    }

    @Override
    public void onMessage(int what, Object value, Bundle data) {
        super.onMessage(what, value, data);
        switch (what) {

        // Handles new-message codes for the public list (10000), the self-only list (10004) and a
        // private chat (30000). The rows are refreshed first, then the LATEST flag is applied.
        case 10000:
        case 10004:
        case 30000:
            boolean bLatestNewMsg = data.getBoolean("LATEST");
            notifyData((List<AbsChatMessage>) value);
            updateXListViewUi(bLatestNewMsg);
            break;
        // Handles load-more replies. The list's load-more indicator stops before the rows change,
        // and bRefreshing is cleared at the end.
        case 10003:
        case 10006:
        case 30003:
            lvChat.stopLoadMore();
            notifyData((List<AbsChatMessage>) value);
            boolean bLatest = data.getBoolean("LATEST");
            updateXListViewUi(bLatest);
            bRefreshing = false;
            break;
        // Handles pull-refresh replies. The order here is LATEST first, then the rows, then
        // onLvReLoad, and bRefreshing is cleared last.
        case 10002:
        case 10005:
        case 30002:
            boolean bLatest1 = data.getBoolean("LATEST");
            updateXListViewUi(bLatest1);
            notifyData((List<AbsChatMessage>) value);
            onLvReLoad();
            bRefreshing = false;
            break;
        default:
            break;
        }

    }

    /**
     * 根据点击的聊天项找出私聊对象，找不到时返回null
     */
    protected UserInfo onChatItemClick(int position, long id) {
        if (null == adapter || null == chatImpl) {
            return null;
        }

        UserInfo user = null;

        // The tapped position is shifted down by one before the adapter lookup, so list position 1
        // reads adapter item 0.
        AbsChatMessage absChatMessage = (AbsChatMessage) adapter.getItem(position - 1);
        // For a private message, the partner is the receiver when self sent it and the sender when
        // self received it. If self is neither side, no user is built and null is returned.
        if (absChatMessage instanceof PrivateMessage) {

            UserInfo self = RTLive.getIns().getSelf();
            if (null != self) {

                // 自己发的
                if (absChatMessage.getSendUserId() == self.getId()) {
                    user = new UserInfo();
                    user.setId(absChatMessage.getReceiveUserId());
                    user.setName(((PrivateMessage) absChatMessage).getReceiveName());
                } else if (absChatMessage.getReceiveUserId() == self.getId()) { // 别人发的
                    user = new UserInfo();
                    user.setId(absChatMessage.getSendUserId());
                    user.setName(absChatMessage.getSendUserName());
                }
            }else {
                GenseeLog.e(TAG, "onChatItemClick self is null abschatmessage = " + absChatMessage);
            }
        } else  if (absChatMessage instanceof PublicMessage) {
            UserInfo self = RTLive.getIns().getSelf();
            if (null != self) {
                if (absChatMessage.getSendUserId() != self.getId()) {
                    user = new UserInfo();
                    user.setId(absChatMessage.getSendUserId());
                    user.setName(absChatMessage.getSendUserName());
                }
            }else {
                GenseeLog.e(TAG, "onChatItemClick self is null abschatmessage = " + absChatMessage);
            }
        }

        if (null == user) {
            GenseeLog.e(TAG, "onChatItemClick to user is null abschatmessage = " + absChatMessage);
            return null;
        }

        return user;
    }

}
