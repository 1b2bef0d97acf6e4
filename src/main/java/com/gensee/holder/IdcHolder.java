/*
 * Shows a data-centre picker inside rootView and applies the choice through RTLive. selectIdc
 * fills lyIdcContent with one text item per IDCInfo from roomIDCGetList and preselects the item
 * whose id matches roomIDCGetCurrent. When the list is null or empty, it shows a no-data panel and
 * hides the confirm button instead. A click marks only that item and records its id, and
 * confirming then applies it and hides the panel. initComp must have bound the views before
 * selectIdc is called.
 */
package com.gensee.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.routine.IDCInfo;
import com.gensee.webcast.R;

public class IdcHolder extends BaseHolder {
    private ImageView ivClose;
    private LinearLayout lyIdcContent;
    private LinearLayout lyIdcNoData;
    private Button btnSure;
    /**
     * Id of the chosen data centre. An empty value means nothing is chosen, and sure() then leaves
     * RTLive unchanged.
     */
    private String selectIdc = "";
    public IdcHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.idc_close_iv:
                close();
                break;
            case R.id.idc_sure_btn:
                sure();
                break;
            default:
                break;
        }
    }

    private void sure() {
        // Skips the set call when nothing is chosen or when the choice equals the current IDC, so
        // confirming an unchanged choice only closes the panel.
        if (!"".equals(selectIdc) && !selectIdc.equals(RTLive.getIns().roomIDCGetCurrent()))
            RTLive.getIns().roomIDCSetCurrent(selectIdc);
        close();
    }

    private void close() {
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void selectIdc() {
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }

        final IDCInfo[] idcs = RTLive.getIns().roomIDCGetList();
        // Old items are cleared first, so reopening the picker does not append a second copy of
        // the list.
        lyIdcContent.removeAllViews();
        if (idcs != null && idcs.length > 0) {
            lyIdcNoData.setVisibility(View.GONE);
            btnSure.setVisibility(View.VISIBLE);
            String sCurIdc = RTLive.getIns().roomIDCGetCurrent();
            // A null current IDC is treated as empty, so no item starts selected and confirming
            // does nothing until an item is clicked.
            sCurIdc = (sCurIdc == null ? "" : sCurIdc);
            selectIdc = sCurIdc;
            int nsize = idcs.length;
            for(int i = 0; i < nsize; i++) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.idc_item_layout, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only items after the first get a top margin, which spaces them apart without
                // adding a gap above the list.
                if(i > 0)
                    lp.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.idc_content_item);
                tv.setText(idcs[i].getName());
                tv.setTag(i);
                // An item is selected only when selectIdc is non-empty and equals that item's id.
                tv.setSelected("".equals(selectIdc) || !selectIdc.equals(idcs[i].getId()) ? false : true);
                // Item position copied into a final variable so the listener can use it later. It
                // equals child index j because the items are added in list order after
                // removeAllViews.
                final int nItemIndex = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int nChildView = lyIdcContent.getChildCount();
                        for(int j = 0; j < nChildView; j++) {
                            TextView itemView = (TextView) lyIdcContent.getChildAt(j);
                            if(nItemIndex == j) {
                                itemView.setSelected(true);
                                // Reads the id from the idcs array captured when the list was
                                // built, so a click maps to the list fetched by this call.
                                selectIdc = idcs[j].getId();
                            } else
                                itemView.setSelected(false);
                        }
                    }
                });
                lyIdcContent.addView(tv, lp);
            }
        } else {
            lyIdcNoData.setVisibility(View.VISIBLE);
            btnSure.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        ivClose = (ImageView) findViewById(R.id.idc_close_iv);
        ivClose.setOnClickListener(this);
        lyIdcContent = (LinearLayout) findViewById(R.id.idc_content_ly);
        lyIdcNoData = (LinearLayout) findViewById(R.id.idc_no_data_ly);
        btnSure = (Button) findViewById(R.id.idc_sure_btn);
        btnSure.setOnClickListener(this);
    }

}
