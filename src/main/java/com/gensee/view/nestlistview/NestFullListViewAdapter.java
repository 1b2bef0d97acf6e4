/*
 * Holds the row layout id and the item list for a NestFullListView. The two-argument onBind looks
 * up the item by position and passes it to the subclass's onBind.
 */
package com.gensee.view.nestlistview;

import java.util.List;

/**
 * Rows of a NestFullListView: one layout per item, bound by onBind.
 */
public abstract class NestFullListViewAdapter<T> {
    private final int itemLayoutId;
    private final List<T> datas;

    public NestFullListViewAdapter(int itemLayoutId, List<T> datas) {
        this.itemLayoutId = itemLayoutId;
        this.datas = datas;
    }

    public abstract void onBind(int pos, T t, NestFullViewHolder holder);

    public int getItemLayoutId() {
        return itemLayoutId;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void onBind(int pos, NestFullViewHolder holder) {
        // pos must be a valid index into datas.
        onBind(pos, datas.get(pos), holder);
    }
}
