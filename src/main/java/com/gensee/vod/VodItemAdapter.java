/*
 * Adapts a list of VodItems to rows made of a title and an optional content line. The ItemBinder
 * passed in decides the text of each line, so one adapter serves lists of different item kinds.
 * setItems replaces all rows and refreshes the list.
 */
package com.gensee.vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gensee.core.VodPlayerImp;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the playback lists (chapters, chat, questions): a title line and a content line,
 * which the list's holder fills from one VodItem.
 */
public class VodItemAdapter extends BaseAdapter {

    public interface ItemBinder {
        String getTitle(VodPlayerImp.VodItem item);

        /** null hides the content line. */
        String getContent(VodPlayerImp.VodItem item);
    }

    private final LayoutInflater inflater;
    private final ItemBinder binder;
    /**
     * The adapter's own list: setItems copies into it, so later changes to the caller's list do
     * not reach the adapter.
     */
    private final List<VodPlayerImp.VodItem> items = new ArrayList<VodPlayerImp.VodItem>();

    public VodItemAdapter(Context context, ItemBinder binder) {
        this.inflater = LayoutInflater.from(context);
        this.binder = binder;
    }

    public void setItems(List<VodPlayerImp.VodItem> list) {
        items.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public VodPlayerImp.VodItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent so it gets that parent's layout parameters, but not attached
            // to it; the list attaches it.
            convertView = inflater.inflate(R.layout.vod_item_layout, parent, false);
        }
        VodPlayerImp.VodItem item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.vod_item_title);
        TextView content = (TextView) convertView.findViewById(R.id.vod_item_content);
        title.setText(binder.getTitle(item));
        String text = binder.getContent(item);
        // Set on every bind because a recycled row may still carry the visibility of an earlier
        // item.
        content.setVisibility(text == null ? View.GONE : View.VISIBLE);
        content.setText(text);
        return convertView;
    }
}
