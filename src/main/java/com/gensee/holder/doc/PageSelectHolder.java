/*
 * Lists the pages of the doc module's current document and turns to the tapped one, with true
 * passed to gotoPage. As in the doc panel, pages and the adapter's labels are cleared and refilled
 * together each time the panel opens, so a row position indexes pages directly.
 */
package com.gensee.holder.doc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gensee.core.RTLive;
import com.gensee.doc.IDocModule;
import com.gensee.holder.BaseHolder;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The publisher's page panel: the pages of the doc on show; a tap turns to that page for everyone.
 */
public class PageSelectHolder extends BaseHolder implements AdapterView.OnItemClickListener {
    private ListView pageLv;
    private ArrayAdapter<String> adapter;
    private final List<PduPage> pages = new ArrayList<>();

    public PageSelectHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        pageLv = (ListView) findViewById(R.id.page_select_lv);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        pageLv.setAdapter(adapter);
        pageLv.setOnItemClickListener(this);
        findViewById(R.id.page_select_close_iv).setOnClickListener(this);
        // Hidden at start; show(true) fills the list before it appears.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_select_close_iv) {
            show(false);
        }
    }

    @Override
    public void show(boolean isShow) {
        if (isShow) {
            refresh();
        }
        super.show(isShow);
    }

    private void refresh() {
        pages.clear();
        adapter.clear();
        IDocModule docModule = RTLive.getIns().getRtSdk().getDocModule();
        PduDoc doc = docModule == null ? null : docModule.getCurrentDoc();
        // No module or no current document leaves both lists empty.
        List<PduPage> list = doc == null ? null : doc.getPages();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                pages.add(list.get(i));
                // Labels count from one: the page at i = 0 gets argument 1, the third page gets 3.
                adapter.add(getString(R.string.doc_page_index, i + 1));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes pages because refresh added each page and its label in the same
        // step.
        RTLive.getIns().getRtSdk().getDocModule().gotoPage(pages.get(position), true, null);
        show(false);
    }
}
