/*
 * Lists the documents the doc module holds when the panel opens, and turns to a document's current
 * page when its row is tapped. The two lists, the PduDoc entries and the names in the adapter, are
 * refilled together on each show(true), so a row position in the list view is also an index into
 * docs. The album and camera buttons close the panel and hand over to ImageBaseActivity to pick or
 * take a picture.
 */
package com.gensee.holder.doc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gensee.core.RTLive;
import com.gensee.doc.IDocModule;
import com.gensee.glive.ImageBaseActivity;
import com.gensee.holder.BaseHolder;
import com.gensee.pdu.PduDoc;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The publisher's doc panel: the docs open in the room (a tap shows one) and the two ways to add
 * a picture as a new doc, from the gallery or the camera.
 */
public class DocSelectHolder extends BaseHolder implements AdapterView.OnItemClickListener {
    private ListView docLv;
    private ArrayAdapter<String> adapter;
    /**
     * Same order and length as the adapter's names; onItemClick reads it by row position.
     */
    private final List<PduDoc> docs = new ArrayList<>();

    public DocSelectHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        docLv = (ListView) findViewById(R.id.doc_select_lv);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        docLv.setAdapter(adapter);
        docLv.setOnItemClickListener(this);
        findViewById(R.id.doc_select_album_tv).setOnClickListener(this);
        findViewById(R.id.doc_select_camera_tv).setOnClickListener(this);
        findViewById(R.id.doc_select_close_iv).setOnClickListener(this);
        // Starts hidden; it only appears through show(true), which rebuilds the list first.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doc_select_album_tv:
                // The panel is closed before the activity starts picking, so it is not left open
                // behind the gallery or camera.
                show(false);
                ((ImageBaseActivity) getContext()).selectPhoto();
                break;
            case R.id.doc_select_camera_tv:
                show(false);
                ((ImageBaseActivity) getContext()).takePhoto();
                break;
            case R.id.doc_select_close_iv:
                show(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void show(boolean isShow) {
        if (isShow) {
            // Refreshing on every opening means the list matches the module at that moment, not
            // when the holder was built.
            refresh();
        }
        super.show(isShow);
    }

    private void refresh() {
        docs.clear();
        adapter.clear();
        IDocModule docModule = RTLive.getIns().getRtSdk().getDocModule();
        // With no doc module, or no list from it, both lists stay empty and the panel shows no
        // rows.
        List<PduDoc> list = docModule == null ? null : docModule.getDocs();
        if (list != null) {
            for (PduDoc doc : list) {
                docs.add(doc);
                adapter.add(doc.getDocName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PduDoc doc = docs.get(position);
        // A document without a current page is not turned to, but the panel still closes below.
        if (doc.getCurPage() != null) {
            RTLive.getIns().getRtSdk().getDocModule().gotoPage(doc.getCurPage(), true, null);
        }
        show(false);
    }
}
