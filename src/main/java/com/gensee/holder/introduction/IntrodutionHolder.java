/*
 * Fills the introduction tab each time it is shown, with the title from RTLive and the web address
 * from RTSharedPref, and hides the address row when there is no address. A skin switch recolors
 * the background and the texts by resource name through ResManager.
 */
package com.gensee.holder.introduction;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gensee.common.RTSharedPref;
import com.gensee.core.RTLive;
import com.gensee.holder.BaseHolder;
import com.gensee.util.ResManager;
import com.gensee.webcast.R;

/**
 * The introduction tab: the live's title and, when the room has one, its web address.
 */
public class IntrodutionHolder extends BaseHolder {
    private TextView tvTitle;
    private TextView tvUrlLabel;
    private TextView tvUrl;
    private View lyUrl;

    public IntrodutionHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        tvTitle = (TextView) findViewById(R.id.intro_title_tv);
        tvUrl = (TextView) findViewById(R.id.intro_url_tv);
        tvUrlLabel = (TextView) findViewById(R.id.intro_url_label_tv);
        lyUrl = findViewById(R.id.intro_url_ly);
    }

    @Override
    public void onClick(View v) {
    }

    /** Shows the room title; called when the title arrives and each time the tab opens. */
    public void setTitle(String title) {
        // An empty or null title leaves the previous text in place rather than blanking it.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void show(boolean isShow) {
        if (isShow) {
            setTitle(RTLive.getIns().getRoomTitle());
            // A missing key yields the empty default, and the address row is then hidden.
            String url = RTSharedPref.getIns().getString("class.info.web.url", "");
            tvUrl.setText(url);
            lyUrl.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        }
        // The views are filled before the base show call, and nothing is refreshed on hide.
        super.show(isShow);
    }

    @Override
    public void onSwitchSkin() {
        ResManager.setBackgroundColorResource(rootView, "mid_tab_bg_nor");
        ResManager.setTextColor(tvTitle, "intro_title_color");
        ResManager.setTextColor(tvUrlLabel, "intro_content_color");
        ResManager.setTextColor(tvUrl, "intro_content_color");
    }
}
