/*
 * A variant of the tab strip that also wires the fourth tab through its own lyTab4 and tab4
 * fields, which hide the inherited fields of the same names. After restoring state, it hands the
 * active tab's layout to the listener.
 */
package com.gensee.holder.midtab;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gensee.webcast.R;

public class VodMidTabsHolder extends MidTabsHolder {

    private RelativeLayout lyTab4;
    protected Button tab4;

    public VodMidTabsHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object listener) {
        super.initComp(listener);
        tab4 = (Button) findViewById(R.id.btnTab4);
        lyTab4 = (RelativeLayout) findViewById(R.id.lyTab4);
        lyTab4.setOnClickListener(this);
    }


    @Override
    public void layout(Bundle bundle) {
        // The base restore runs first and sets activeTabId; a restored fourth tab is then
        // reselected by number as well.
        super.layout(bundle);
        if (null != bundle) {
            if (activeTabId == R.id.lyTab4) {
                activeTab(ACTIVE_TAB4, null);
            }
        }
        // Each branch passes the layout reference held by this class that matches activeTabId to
        // the listener; nothing is sent when mListener is null or the id matches no tab.
        if (activeTabId == R.id.lyTab1) {
            if (null != mListener) {
                mListener.onClick(lyTab1);
            }
        } else if (activeTabId == R.id.lyTab2) {
            if (null != mListener) {
                mListener.onClick(lyTab2);
            }
        } else if (activeTabId == R.id.lyTab3) {
            if (null != mListener) {
                mListener.onClick(lyTab3);
            }
        } else if (activeTabId == R.id.lyTab4) {
            if (null != mListener) {
                mListener.onClick(lyTab4);
            }
        }
    }

    @Override
    protected void activeTab(View view) {
        // After the base class updates its four layouts, the same selection rule is applied to
        // this class's own lyTab4 reference.
        super.activeTab(view);
        activeTab(view, lyTab4);
    }
}
