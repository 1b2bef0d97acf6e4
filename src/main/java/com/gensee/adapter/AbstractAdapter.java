package com.gensee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are made by createView and bound by an AbstractViewHolder kept in the
 * row's tag.
 */
public abstract class AbstractAdapter extends BaseAdapter {
    protected List<Object> mList = new ArrayList<Object>();

    protected abstract View createView(Context context);

    protected abstract AbstractViewHolder createViewHolder(View view);

    /**
     * Shows a copy of the given list, so later changes to the caller's list reach the rows only
     * through the next call. Null clears the rows.
     */
    public void notifyData(List<?> list) {
        List<Object> data = new ArrayList<Object>();
        if (list != null) {
            data.addAll(list);
        }
        mList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractViewHolder holder;
        if (convertView == null) {
            convertView = createView(parent.getContext());
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AbstractViewHolder) convertView.getTag();
        }
        holder.initValue(position);
        return convertView;
    }
}
