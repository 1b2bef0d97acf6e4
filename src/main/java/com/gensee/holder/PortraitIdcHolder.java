package com.gensee.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.routine.IDCInfo;
import com.gensee.webcast.R;

/**
 * IDC chooser over the room. A tap on a line switches to it at once; a tap beside the list closes
 * the panel.
 */
public class PortraitIdcHolder extends BaseHolder {

    protected LinearLayout lyIdcContent;
    protected View lyIdcNoData;
    /**
     * The chosen IDC id. An empty string means nothing is chosen, and sure() then changes nothing.
     */
    protected String selectIdc = "";

    public PortraitIdcHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {
        lyIdcContent = (LinearLayout) findViewById(R.id.idc_content_ly);
        lyIdcNoData = findViewById(R.id.idc_no_data_ly);
        rootView.setOnClickListener(this);
    }

    public void selectIdc() {
        final IDCInfo[] idcs = RTLive.getIns().roomIDCGetList();
        lyIdcContent.removeAllViews();
        if (idcs != null && idcs.length > 0) {
            lyIdcNoData.setVisibility(View.GONE);
            String curIdc = RTLive.getIns().roomIDCGetCurrent();
            selectIdc = curIdc == null ? "" : curIdc;
            for (final IDCInfo idc : idcs) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.idc_item_layout, lyIdcContent, false);
                tv.setText(idc.getName());
                tv.setSelected(!"".equals(selectIdc) && selectIdc.equals(idc.getId()));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectIdc = idc.getId();
                        sure();
                    }
                });
                lyIdcContent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            lyIdcNoData.setVisibility(View.VISIBLE);
        }
        show(true);
    }

    /**
     * Switches only when a choice exists and differs from the current IDC, then closes.
     */
    protected void sure() {
        if (!"".equals(selectIdc) && !selectIdc.equals(RTLive.getIns().roomIDCGetCurrent())) {
            RTLive.getIns().roomIDCSetCurrent(selectIdc);
        }
        show(false);
    }

    @Override
    public void onClick(View v) {
        if (v == rootView) {
            show(false);
        }
    }
}
