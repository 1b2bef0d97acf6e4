/*
 * Fills a vertical list with one entry per IDC returned by RTLive, highlights the current one and
 * slides the panel in. Tapping an entry stores its id in selectIdc and calls sure(). When the list
 * is null or empty, a no-data view is shown instead. Showing the panel animates it in from the
 * right, and hiding it plays the left-to-right animation.
 */
package com.gensee.holder.more;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.holder.PortraitIdcHolder;
import com.gensee.routine.IDCInfo;
import com.gensee.util.AnimationUtils;
import com.gensee.webcast.R;

public class MoreIdcHolder extends PortraitIdcHolder {


    public MoreIdcHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);
        if (isShow){
            AnimationUtils.enterRight2LeftWithAll(rootView);
        }else {
            AnimationUtils.enterLeft2Right(rootView);
        }
    }

    @Override
    public void selectIdc(){
        final IDCInfo[] idcs = RTLive.getIns().roomIDCGetList();
        // Old entries are cleared first, so repeated calls rebuild the list instead of appending
        // to it.
        lyIdcContent.removeAllViews();
        if (null != idcs && idcs.length > 0){
            lyIdcNoData.setVisibility(View.GONE);
            String selIdc = RTLive.getIns().roomIDCGetCurrent();
            // A null current id becomes empty, and the match check below skips highlighting when
            // the id is empty.
            if (null == selIdc){
                selIdc = "";
            }
            selectIdc = selIdc;

            int idcLen = idcs.length;
            for (int i=0; i<idcLen; i++){
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.idc_item_text_size_16));
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getContext().getResources().getDimensionPixelSize(R.dimen.idc_item_height));
                tv.setText(idcs[i].getName());
                if (!"".equals(selectIdc) && selectIdc.equals(idcs[i].getId())){
                    tv.setTextColor(Color.parseColor("#e43e36"));
                }else {
                    tv.setTextColor(Color.WHITE);
                }
                // Captures the loop index for the click handler, which reads the entry's id from
                // the captured array when tapped.
                final int nItemIndex = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectIdc = idcs[nItemIndex].getId();
                        sure();
                    }
                });
                // A 2-pixel divider goes before every entry except the first, so 3 IDCs give 5
                // children: entry, line, entry, line, entry.
                if (i != 0){
                    View vLine = new View(getContext());
                    vLine.setBackgroundResource(R.color.pure_idc_line_color);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    lyIdcContent.addView(vLine, lp2);
                }
                lyIdcContent.addView(tv, lp);
            }
        }else{
            lyIdcNoData.setVisibility(View.VISIBLE);
        }
        // The panel is shown whether or not any IDC was found.
        show(true);
    }
}
