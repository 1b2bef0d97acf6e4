/*
 * Builds one page of the expression picker from the shared expression set. The constructor walks
 * SpanResource's key-to-picture map in insertion order and copies the entries whose running index
 * falls in [start, end) into two parallel lists, so grid position n shows drawables.get(n) and
 * stands for keys.get(n). getView only sets the picture and wires the tap, and the listener gets
 * both values of that position.
 */
package com.gensee.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gensee.chat.gif.SpanResource;
import com.gensee.holder.bottom.QcInputBottomHolder;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the expression grid: at most QcInputBottomHolder.MEXPRESSIONNUM expressions from
 * the given start. A tap hands the expression's key and picture to the listener.
 */
public class GridViewAvatarAdapter extends BaseAdapter {

    public interface SelectAvatarInterface {
        void selectAvatar(String sAvatar, Drawable drawable);
    }

    private Context context;
    private SelectAvatarInterface selectAvatarInterface;
    private List<String> keys = new ArrayList<String>();
    private List<Drawable> drawables = new ArrayList<Drawable>();

    /**
     * end is start plus the smaller of count and the page size; e.g. start 40 and count 3 keep the
     * entries at indexes 40, 41 and 42 when the page size is above 3. A start past the map's size
     * leaves the page empty.
     */
    public GridViewAvatarAdapter(Context context, SelectAvatarInterface selectAvatarInterface, int start, int count) {
        this.context = context;
        this.selectAvatarInterface = selectAvatarInterface;
        int end = start + Math.min(count, QcInputBottomHolder.MEXPRESSIONNUM);
        int index = 0;
        // The lists are filled once here, so expressions added to SpanResource afterwards do not
        // reach this adapter.
        for (Map.Entry<String, Drawable> entry : SpanResource.getBrowMap(context).entrySet()) {
            if (index >= start && index < end) {
                keys.add(entry.getKey());
                drawables.add(entry.getValue());
            }
            index++;
        }
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.single_expression_layout, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        imageView.setImageDrawable(drawables.get(position));
        // A new listener is set on every bind, so a recycled cell reports the position it shows
        // now rather than the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAvatarInterface != null) {
                    selectAvatarInterface.selectAvatar(keys.get(position), drawables.get(position));
                }
            }
        });
        return convertView;
    }
}
