/*
 * Shows the chapters of a recording and keeps the one being played checked. The player, given as
 * the holder's value, reports the chapter list and the active index through OnVodChapterListener;
 * both updates are posted to the UI thread. A tap seeks the player to that chapter's time and
 * resumes it if it was not playing.
 */
package com.gensee.holder.doc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gensee.core.VodPlayerImp;
import com.gensee.holder.BaseHolder;
import com.gensee.vod.VodItemAdapter;
import com.gensee.webcast.R;

import java.util.List;

/**
 * The chapter list of a recording. The chapter playing is checked; a tap plays from a chapter.
 */
public class VodChapterHolder extends BaseHolder implements VodPlayerImp.OnVodChapterListener,
        AdapterView.OnItemClickListener {

    private VodPlayerImp mPlayer;
    private ListView lvChapter;
    private VodItemAdapter mAdapter;

    public VodChapterHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        mPlayer = (VodPlayerImp) value;
        lvChapter = (ListView) findViewById(R.id.vod_chapter_lv);
        lvChapter.setEmptyView(findViewById(R.id.vod_chapter_empty));
        // Single choice, so checking the active chapter unchecks the one before it.
        lvChapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new VodItemAdapter(getContext(), new VodItemAdapter.ItemBinder() {
            @Override
            public String getTitle(VodPlayerImp.VodItem item) {
                // A row reads as the chapter time from VodPlayerImp.formatTime, two spaces, then
                // the chapter text.
                return VodPlayerImp.formatTime(item.getTime()) + "  " + item.getText();
            }

            @Override
            public String getContent(VodPlayerImp.VodItem item) {
                return null;
            }
        });
        lvChapter.setAdapter(mAdapter);
        lvChapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    public void onVodChapters(final List<VodPlayerImp.VodItem> chapters) {
        post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setItems(chapters);
            }
        });
    }

    @Override
    public void onVodChapterActive(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                // The index is checked against the rows now in the adapter; -1 or any index at or
                // past the count clears the check instead.
                if (index >= 0 && index < mAdapter.getCount()) {
                    lvChapter.setItemChecked(index, true);
                } else {
                    lvChapter.clearChoices();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Seek comes first, so a paused player resumes at the chapter, not where it stopped.
        mPlayer.seekTo(mAdapter.getItem(position).getTime());
        if (!mPlayer.isOnPlaying()) {
            mPlayer.resume();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
