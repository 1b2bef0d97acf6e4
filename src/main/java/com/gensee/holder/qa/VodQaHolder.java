/*
 * Lists a recording's questions, each as a title of asker and text over its answer or an
 * unanswered note. refreshQaHistory asks the player, the rows arrive through onVodQaHistory, and
 * release empties the list.
 */
package com.gensee.holder.qa;

import android.view.View;
import android.widget.ListView;

import com.gensee.core.VodPlayerImp;
import com.gensee.holder.BaseHolder;
import com.gensee.vod.VodItemAdapter;
import com.gensee.webcast.R;

import java.util.List;

/**
 * The questions of a recording with their answers, all at once.
 */
public class VodQaHolder extends BaseHolder implements VodPlayerImp.OnVodQaHistoryListener {

    private VodPlayerImp mPlayer;
    private VodItemAdapter mAdapter;

    public VodQaHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        // refreshQaHistory uses this player, so it works only after initComp has run.
        mPlayer = (VodPlayerImp) value;
        ListView lvQa = (ListView) findViewById(R.id.vod_qa_lv);
        // The empty view shows whenever the adapter has no rows, including after release.
        lvQa.setEmptyView(findViewById(R.id.vod_qa_empty));
        mAdapter = new VodItemAdapter(getContext(), new VodItemAdapter.ItemBinder() {
            @Override
            public String getTitle(VodPlayerImp.VodItem item) {
                return getString(R.string.vod_qa_question, item.getSender(), item.getText());
            }

            @Override
            public String getContent(VodPlayerImp.VodItem item) {
                // Only a null answer counts as unanswered; an empty one is still shown as an
                // answer.
                if (item.getAnswer() == null) {
                    return getString(R.string.vod_qa_unanswered);
                }
                return getString(R.string.vod_qa_answer, item.getAnswerer(), item.getAnswer());
            }
        });
        lvQa.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Object value) {
    }

    /**
     * Asks the player for the questions again.
     */
    public void refreshQaHistory() {
        mPlayer.getQaHistory();
    }

    @Override
    public void onVodQaHistory(final List<VodPlayerImp.VodItem> qas) {
        // The adapter is changed on the UI thread through post, whatever thread the player calls
        // from.
        post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setItems(qas);
            }
        });
    }

    public void release() {
        mAdapter.setItems(null);
    }

    @Override
    public void onClick(View v) {
    }
}
