/*
 * Lists the recording's chat as VodPlayerImp reports it through onVodChatMsgs, one row per item
 * with a title of sender and formatted time above the text. Each report replaces the adapter's
 * items on the holder's post queue and scrolls to the last row. release empties the list.
 */
package com.gensee.holder.chat;

import android.view.View;
import android.widget.ListView;

import com.gensee.core.VodPlayerImp;
import com.gensee.holder.BaseHolder;
import com.gensee.vod.VodItemAdapter;
import com.gensee.webcast.R;

import java.util.List;

/**
 * The chat of a recording, as far as it has played: each message under its sender and time.
 */
public class VodChatHolder extends BaseHolder implements VodPlayerImp.OnVodChatListener {

    private ListView lvChat;
    private VodItemAdapter mAdapter;

    public VodChatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        lvChat = (ListView) findViewById(R.id.vod_chat_lv);
        // The empty view shows whenever the adapter has no rows, including after release.
        lvChat.setEmptyView(findViewById(R.id.vod_chat_empty));
        mAdapter = new VodItemAdapter(getContext(), new VodItemAdapter.ItemBinder() {
            @Override
            public String getTitle(VodPlayerImp.VodItem item) {
                // The sender, two spaces, then the item's time as VodPlayerImp.formatTime renders
                // it.
                return item.getSender() + "  " + VodPlayerImp.formatTime(item.getTime());
            }

            @Override
            public String getContent(VodPlayerImp.VodItem item) {
                return item.getText();
            }
        });
        lvChat.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    public void onVodChatMsgs(final List<VodPlayerImp.VodItem> msgs) {
        post(new Runnable() {
            @Override
            public void run() {
                // The list is handed over as received and the selection then jumps to the last
                // row, keeping the newest played message in view.
                mAdapter.setItems(msgs);
                lvChat.setSelection(mAdapter.getCount() - 1);
            }
        });
    }

    public void release() {
        // Passing null to setItems is how the rows are cleared here.
        mAdapter.setItems(null);
    }

    @Override
    public void onClick(View v) {
    }
}
