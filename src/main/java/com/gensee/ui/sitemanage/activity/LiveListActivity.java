/*
 * Hosts a two-page ViewPager of live and on-demand webcast lists. The tab header colours follow
 * the selected page, and a filter popup over the live page switches between all sessions and
 * currently living ones. assignViews builds both fragments once and hands them to an inner
 * FragmentPagerAdapter, so page index 0 must stay the live list and 1 the VOD list. One shared
 * click listener handles tab switching, the filter popup, creating a live and the filter choice,
 * which reloads the live fragment. Back needs two presses within the exit interval to log out, and
 * an OK result from the settings screen closes the activity.
 */
package com.gensee.ui.sitemanage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.holder.NewShareHolder;
import com.gensee.util.GenseeToast;
import com.gensee.view.GsTitleBar;
import com.gensee.ui.sitemanage.fragment.WebcastLiveListFragment;
import com.gensee.ui.sitemanage.fragment.WebcastVodListFragment;
import com.gensee.ui.sitemanage.holder.ExitHolder;
import com.gensee.ui.sitemanage.view.TopBar;
import com.gensee.ui.sitemanage.view.refreshview.XRefreshView;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.Calendar;

public class LiveListActivity extends BackgroudLoginActivity {

    private View rlLive;
    private TextView tvLive;
    private View rlVod;
    private TextView tvVod;
    private ViewPager viewpager;
    /**
     * Filled in assignViews in page order; PagerAdapter serves these same instances rather than
     * creating new fragments.
     */
    ArrayList<Fragment> listFragment;
    WebcastVodListFragment webcastVodListFragment;
    WebcastLiveListFragment webcastLiveListFragment;

    /**
     * Values for liveListType; setLiveDialog highlights the matching filter entry from whichever
     * one is current.
     */
    private static final int liveListTypeAll = 0;
    private static final int liveListTypeLiving = 1;
    public int liveListType = liveListTypeAll;
    /**
     * Page indices passed to setCurrentItem and compared in setTab; they must match the insertion
     * order of listFragment.
     */
    private static int LIST_TYPE_LIVE = 0;
    private static int LIST_TYPE_VOD = 1;

    private View ivCreate;
    private View vShade;
    private View llLiveDialog;
    private TextView tvSelectLiveAll;
    private TextView tvSelectLive;
    private ImageView ivLiewDown;
    /**
     * False while the live page is showing, true on the VOD page. The live tab click opens the
     * filter popup only when it is false, so a tap from the VOD page just switches pages.
     */
    private boolean isFirst = false;
    private ExitHolder exitHolder;
    private GsTitleBar gsTitleBar;
    private LinearLayout llShare;
    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private XRefreshView xRefreshView;
    private TopBar topBar;
    /**
     * Request code for the settings screen; onActivityResult closes this activity when that screen
     * returns RESULT_OK.
     */
    public static final int REQUEST_SETTING = 8;

    /**
     * Assigned at the end of assignViews, so this returns null if called before onCreate has run.
     */
    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        setStatusBar(Color.WHITE);
        assignViews();
    }

    private void assignViews() {
        rlLive = findViewById(R.id.rl_live);
        tvLive = (TextView) findViewById(R.id.tv_live);
        rlVod = findViewById(R.id.rl_vod);
        tvVod = (TextView) findViewById(R.id.tv_vod);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        ivCreate = findViewById(R.id.iv_create);
        llShare = (LinearLayout) findViewById(R.id.new_share_layout);

        vShade = findViewById(R.id.v_shape);
        tvSelectLive = (TextView) findViewById(R.id.tv_select_live);
        tvSelectLiveAll = (TextView) findViewById(R.id.tv_select_live_all);
        llLiveDialog = findViewById(R.id.ll_live_dialog);
        ivLiewDown = (ImageView) findViewById(R.id.iv_live_arrows);

        rlLive.setOnClickListener(onClickListener);
        rlVod.setOnClickListener(onClickListener);
        ivCreate.setOnClickListener(onClickListener);
        tvSelectLive.setOnClickListener(onClickListener);
        tvSelectLiveAll.setOnClickListener(onClickListener);
        llLiveDialog.setOnClickListener(onClickListener);
        vShade.setOnClickListener(onClickListener);


        gsTitleBar = findViewById(R.id.gsTitleBar);
        gsTitleBar.setRightBtnClickListener(() ->
            startActivityForResult(new Intent(LiveListActivity.this, SetActivity.class), REQUEST_SETTING)
        );

        // Syncs the popup highlight with the initial liveListType (all) before any click can open
        // it.
        setLiveDialog();
        listFragment = new ArrayList<>();
        webcastLiveListFragment = new WebcastLiveListFragment();
        webcastVodListFragment = new WebcastVodListFragment();
        listFragment.add(webcastLiveListFragment);
        listFragment.add(webcastVodListFragment);
        viewpager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recolours the tabs and updates isFirst for both swipes and setCurrentItem calls,
                // so the click handlers need not do it themselves.
                setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        exitHolder = new ExitHolder(rlLive, null);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
    }

    private void setLiveDialog() {
        if (liveListType == liveListTypeAll) {
            tvSelectLive.setSelected(false);
            tvSelectLiveAll.setSelected(true);
        } else {
            tvSelectLive.setSelected(true);
            tvSelectLiveAll.setSelected(false);
        }
    }


    /**
     * Any position other than LIST_TYPE_LIVE is treated as the VOD page. The down arrow beside the
     * live tab shows only on the live page, where a tap opens the filter popup.
     */
    private void setTab(int position) {
        if (position == LIST_TYPE_LIVE) {
            tvLive.setTextColor(getResources().getColor(R.color.gl_title_color));
            tvVod.setTextColor(getResources().getColor(R.color.gl_text_color_black4));
            ivLiewDown.setVisibility(View.VISIBLE);
            isFirst = false;
        } else {
            tvLive.setTextColor(getResources().getColor(R.color.gl_text_color_black4));
            tvVod.setTextColor(getResources().getColor(R.color.gl_title_color));
            ivLiewDown.setVisibility(View.GONE);
            isFirst = true;
        }
    }

    /**
     * A new NewShareHolder is built on llShare on every call, fed the given subject and join URL.
     */
    public void showShareLayout(String joinUrl, String subject) {
        llShare.setVisibility(View.VISIBLE);
        new NewShareHolder(llShare, null, subject, joinUrl);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_live:
                    // Already on the live page: open the popup and shade and refresh its
                    // highlight. From the VOD page the tap only switches pages.
                    if (!isFirst) {
                        llLiveDialog.setVisibility(View.VISIBLE);
                        vShade.setVisibility(View.VISIBLE);
                        setLiveDialog();
                    }
                    viewpager.setCurrentItem(LIST_TYPE_LIVE);
                    break;
                case R.id.rl_vod:
                    viewpager.setCurrentItem(LIST_TYPE_VOD);
                    break;
                case R.id.iv_create:
                    startActivity(new Intent(LiveListActivity.this, CreateLiveActivity.class));
                    break;
                // Filter to living sessions: relabel the tab, close the popup and reload the live
                // fragment. This branch passes true as the second getRemoteData argument; the all
                // branch below passes false.
                case R.id.tv_select_live:
                    tvLive.setText(getString(R.string.list_type_living));
                    liveListType = liveListTypeLiving;
                    setLiveDialog();
                    llLiveDialog.setVisibility(View.GONE);
                    vShade.setVisibility(View.GONE);
                    webcastLiveListFragment.getRemoteData(true, true);
                    break;
                case R.id.tv_select_live_all:
                    tvLive.setText(getString(R.string.list_type_live));
                    liveListType = liveListTypeAll;
                    setLiveDialog();
                    llLiveDialog.setVisibility(View.GONE);
                    vShade.setVisibility(View.GONE);
                    webcastLiveListFragment.getRemoteData(true, false);
                    break;
                // Tapping the shade dismisses the popup without changing the filter.
                case R.id.v_shape:
                    llLiveDialog.setVisibility(View.GONE);
                    vShade.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    long nLastTimeStamp = 0;
    private int nExitInterval = 2000;
    /**
     * Set once the logout has been started, after which further back presses do nothing.
     */
    private boolean bExitFlag = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLogService();
        GenseeLog.d(TAG, "onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SETTING:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Double press to exit. A press at t=10000 ms shows the toast; another at t=11500 (1500 ≤
     * 2000) cancels the toast and logs out. A second press at t=12500 instead (2500 > 2000) shows
     * the toast again and restarts the window from 12500.
     */
    @Override
    public void onBackPressed() {
        if (!bExitFlag) {
            long nCurTimeStamp = Calendar.getInstance().getTimeInMillis();
            if (nCurTimeStamp - nLastTimeStamp <= nExitInterval) {
                GenseeToast.cancelToast();
                bExitFlag = true;
                exitHolder.logout(2);
                return;
            }
            GenseeToast.showToast(this, getString(R.string.live_list_exit), nExitInterval, false, R.drawable.exit_bg, 0);
            nLastTimeStamp = nCurTimeStamp;
        }
    }

    /**
     * Returns the prebuilt fragments by index, so the page count is always the size of
     * listFragment.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }

        @Override
        public Fragment getItem(int position) {
            return listFragment.get(position);
        }
    }

}
