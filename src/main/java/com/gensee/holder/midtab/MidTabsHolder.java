/*
 * Drives a strip of up to four tabs, each a RelativeLayout whose first child is a Button and whose
 * second child is an indicator view. A click on any tab layout records that layout's view id in
 * activeTabId, marks that tab selected and the others unselected, then forwards the click to the
 * listener given at construction. layout restores the active tab from a Bundle written by
 * onSaveInstence, or opens tab 1 when there is no Bundle, by replaying a click. Tabs are addressed
 * either by the ACTIVE_TAB numbers 1–4 or by their layout view ids, and the two kinds of value are
 * not interchangeable.
 */
package com.gensee.holder.midtab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gensee.holder.BaseHolder;
import com.gensee.webcast.R;

public class MidTabsHolder extends BaseHolder {
    /**
     * Tab numbers taken by activeTab(int, String) and updateTabText; they are not the view ids
     * stored in activeTabId.
     */
    public static final byte ACTIVE_TAB1 = 1;
    public static final byte ACTIVE_TAB2 = 2;
    public static final byte ACTIVE_TAB3 = 3;
    public static final byte ACTIVE_TAB4 = 4;
    protected static final String ACTIVE_ID = "activeid_key";
    protected Button tab1;
    protected Button tab2;
    protected Button tab3;
    protected Button tab4;

    protected OnClickListener mListener;
    protected RelativeLayout lyTab1;
    protected RelativeLayout lyTab2;
    protected RelativeLayout lyTab3;
    protected RelativeLayout lyTab4;

    /**
     * Holds the view id of the last clicked tab layout (for example R.id.lyTab2), not an
     * ACTIVE_TAB number; this is the value onSaveInstence persists and getAcitiveId returns.
     */
    protected int activeTabId;

    public MidTabsHolder(View rootView, Object data) {
        super(rootView, data);
    }

    public MidTabsHolder(LayoutInflater inflater, int layout, Object data) {
        super(inflater, layout, data);
    }

    @Override
    public void onClick(View v) {
        // The id is recorded before the selection changes, so the listener called below already
        // sees the new tab through getAcitiveId.
        activeTabId = v.getId();
        activeTab(v);
        if (null != mListener) {
            mListener.onClick(v);
        }
    }

    @Override
    protected void initData(Object data) {
    }

    @Override
    protected void initComp(Object listener) {
        // Any other listener type is ignored, leaving mListener null so that clicks only switch
        // tabs.
        if (listener instanceof OnClickListener) {
            mListener = (OnClickListener) listener;
        }

        tab1 = (Button) findViewById(R.id.btnTab1);
        tab2 = (Button) findViewById(R.id.btnTab2);
        tab3 = (Button) findViewById(R.id.btnTab3);
        tab4 = (Button) findViewById(R.id.btnTab4);

        lyTab1 = (RelativeLayout) findViewById(R.id.lyTab1);
        lyTab2 = (RelativeLayout) findViewById(R.id.lyTab2);
        lyTab3 = (RelativeLayout) findViewById(R.id.lyTab3);
        lyTab4 = (RelativeLayout) findViewById(R.id.lyTab4);

        // Clicks are registered on the containing layouts rather than on the buttons, so v.getId()
        // in onClick is always a lyTab id.
        lyTab1.setOnClickListener(this);
        lyTab2.setOnClickListener(this);
        lyTab3.setOnClickListener(this);
        lyTab4.setOnClickListener(this);
    }

    public void showTab4(boolean isShow) {
        // GONE removes the fourth tab from the layout instead of only making it invisible.
        lyTab4.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void layout(Bundle bundle) {
        // With no saved state, tab 1 gets the R.string.doc label and is selected, and the replayed
        // click then notifies the listener.
        if (null == bundle) {
            activeTabId = R.id.lyTab1;
            activeTab(ACTIVE_TAB1, getString(R.string.doc));
            onClick(lyTab1);
        } else {
            // Falls back to tab 1 when the key is absent; an id that matches none of the four
            // cases selects nothing and notifies no one.
            activeTabId = bundle.getInt(ACTIVE_ID, R.id.lyTab1);
            switch (activeTabId) {
                case R.id.lyTab1:
                    onClick(lyTab1);
                    break;
                case R.id.lyTab2:
                    onClick(lyTab2);
                    break;
                case R.id.lyTab3:
                    onClick(lyTab3);
                    break;
                case R.id.lyTab4:
                    onClick(lyTab4);
                    break;
            }
        }
    }

    @Override
    public void onSaveInstence(Bundle outState) {
        // Stores the view id, which layout later matches against the lyTab ids.
        outState.putInt(ACTIVE_ID, activeTabId);
    }

    /**
     * tabId is an ACTIVE_TAB number; values outside 1–4 change no text, but cancelAnimation still
     * runs.
     */
    public void updateTabText(int tabId, String string){
        switch (tabId){
            case ACTIVE_TAB1:
                tab1.setText(string);
                break;
            case ACTIVE_TAB2:
                tab2.setText(string);
                break;
            case ACTIVE_TAB3:
                tab3.setText(string);
                break;
            case ACTIVE_TAB4:
                tab4.setText(string);
                break;
        }
        cancelAnimation();
    }

    /**
     * Selects the tab for an ACTIVE_TAB number and relabels its button only when tabsName is
     * non-null and non-empty; unlike onClick, it neither updates activeTabId nor calls the
     * listener.
     */
    protected void activeTab(int tabId, String tabsName) {
        if (tabId == ACTIVE_TAB1) {
            activeTab(lyTab1);
            if (tabsName != null && !"".equals(tabsName)) {
                tab1.setText(tabsName);
            }
        } else if (tabId == ACTIVE_TAB2) {
            activeTab(lyTab2);
            if (tabsName != null && !"".equals(tabsName)) {
                tab2.setText(tabsName);
            }
        } else if (tabId == ACTIVE_TAB3) {
            if (tabsName != null && !"".equals(tabsName)) {
                tab3.setText(tabsName);
            }
            activeTab(lyTab3);
        } else if (tabId == ACTIVE_TAB4) {
            if (tabsName != null && !"".equals(tabsName)) {
                tab4.setText(tabsName);
            }
            activeTab(lyTab4);
        }
    }

    /**
     * cancelAnimation is an overridable hook, empty here, that runs before each selection change;
     * each of the four layouts is then switched on or off against the chosen view.
     */
    protected void activeTab(View view) {
        cancelAnimation();
        activeTab(view, lyTab1);
        activeTab(view, lyTab2);
        activeTab(view, lyTab3);
        activeTab(view, lyTab4);
    }

    /**
     * Expects child 0 of the layout to be the tab Button and child 1 its indicator. The matching
     * layout and its button are selected and the indicator is shown, while any other layout is
     * cleared and its indicator hidden. A match that is already selected is left untouched.
     */
    protected void activeTab(View view, RelativeLayout layout) {
        int enableColor = getContext().getResources().getColor(
                R.color.mid_tab_text_nor);
        int disableColor = getContext().getResources().getColor(
                R.color.white);
        if (view.equals(layout)) {
            if (!layout.isSelected()) {
                layout.setSelected(true);
                ((Button) layout.getChildAt(0)).setSelected(true);
                layout.getChildAt(1).setVisibility(View.VISIBLE);
            }
        } else {
            layout.setSelected(false);
            ((Button) layout.getChildAt(0)).setSelected(false);
            layout.getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * Clears only the layouts' selected state; the buttons, indicators and activeTabId keep their
     * values.
     */
    public void setTabsDefault() {
        lyTab1.setSelected(false);
        lyTab2.setSelected(false);
        lyTab3.setSelected(false);
        lyTab4.setSelected(false);
    }

    @Override
    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected void cancelAnimation() {
    }

    /**
     * Returns a lyTab view id, or 0 before any click or layout call.
     */
    public int getAcitiveId() {
        return activeTabId;
    }
}
