/*
 * Main list screen, with a ViewPager holding two pages backed by fragments in listFragment: live
 * sessions on page 0 and recordings on page 1. Tapping a tab header switches pages, and setTab
 * recolors the headers. Tapping the live header while that page is current opens a dropdown over a
 * shade view. The dropdown picks all or living-only sessions, stores the choice in liveListType
 * and makes the live fragment reload. The title bar opens settings, whose OK result closes this
 * screen, and pressing back twice within two seconds logs out through ExitHolder.
 */
package com.gensee.glive.manage.activity;

import android.content.Intent;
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

import com.gensee.glive.BackgroudLoginActivity;
import com.gensee.glive.manage.fragment.WebcastLiveListFragment;
import com.gensee.glive.manage.fragment.WebcastVodListFragment;
import com.gensee.glive.manage.holder.ExitHolder;
import com.gensee.glive.manage.view.TopBar;
import com.gensee.holder.NewShareHolder;
import com.gensee.util.GenseeToast;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GsTitleBar;
import com.gensee.view.refreshview.XRefreshView;
import com.gensee.webcast.R;

import java.util.ArrayList;
import java.util.Calendar;

public class LiveListActivity extends BackgroudLoginActivity {

    private GsTitleBar gsTitleBar;
    /**
     * Request code for SetActivity; onActivityResult closes this screen only for this code
     * together with RESULT_OK.
     */
    public static final int REQUEST_SETTING = 8;
    /**
     * Page indexes, matching the order in which fragments are added to listFragment.
     */
    private static int LIST_TYPE_LIVE = 0;
    private static int LIST_TYPE_VOD = 1;
    private LinearLayout llShare;


    private ViewPager viewpager;
    ArrayList<Fragment> listFragment;
    private TextView tvLive, tvVod;
    private View rlVod, rlLive;
    private View ivCreate;
    private View llLiveDialog;
    private View vShade;
    private TextView tvSelectLive, tvSelectLiveAll;
    private ImageView ivLiewDown;


    /**
     * Values of liveListType; the click handler writes 0 and 1 directly, which match these.
     */
    private static final int liveListTypeAll = 0;
    private static final int liveListTypeLiving = 1;
    public int liveListType = liveListTypeAll;

    /**
     * Set by setTab: false on the live page, true on the recordings page. It starts false because
     * the pager opens on page 0.
     */
    private boolean isFirst = false;

    /**
     * Returns null until assignViews has run during onCreate.
     */
    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    private ExitHolder exitHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        setStatusBar(-1);
        assignViews();
    }

    private RecyclerView recyclerView;
    private TopBar topBar;
    private XRefreshView xRefreshView;
    WebcastLiveListFragment webcastLiveListFragment;
    WebcastVodListFragment webcastVodListFragment;

    private void assignViews() {

        rlLive = findViewById(R.id.rl_live);
        tvLive = findViewById(R.id.tv_live);
        rlVod = findViewById(R.id.rl_vod);
        tvVod = findViewById(R.id.tv_vod);
        viewpager = findViewById(R.id.viewpager);
        ivCreate = findViewById(R.id.iv_create);
        llShare = findViewById(R.id.new_share_layout);
        vShade = findViewById(R.id.v_shape);
        tvSelectLive = findViewById(R.id.tv_select_live);
        tvSelectLiveAll = findViewById(R.id.tv_select_live_all);
        llLiveDialog =  findViewById(R.id.ll_live_dialog);
        ivLiewDown = findViewById(R.id.iv_live_arrows);
        rlLive.setOnClickListener(onClickListener);
        rlVod.setOnClickListener(onClickListener);
        ivCreate.setOnClickListener(onClickListener);
        tvSelectLive.setOnClickListener(onClickListener);
        tvSelectLiveAll.setOnClickListener(onClickListener);
        llLiveDialog.setOnClickListener(onClickListener);
        vShade.setOnClickListener(onClickListener);


        gsTitleBar = findViewById(R.id.gsTitleBar);
        // Started for a result so that onActivityResult can close this screen after settings.
        gsTitleBar.setRightBtnClickListener(()
                -> startActivityForResult(new Intent(this, SetActivity.class), REQUEST_SETTING));



        // Syncs the dropdown's selected options with the initial liveListType before the dropdown
        // is ever shown.
        setLiveDialog();


        listFragment = new ArrayList<>();
        webcastLiveListFragment = new WebcastLiveListFragment();
        webcastVodListFragment = new WebcastVodListFragment();
        listFragment.add(webcastLiveListFragment);
        listFragment.add(webcastVodListFragment);
        // listFragment is filled first, because the adapter takes its page count and pages from
        // it.
        viewpager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab taps both end here, so the header colors, the arrow and isFirst
                // stay in step with the visible page.
                setTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Within this class only its logout is used, in onBackPressed.
        exitHolder = new ExitHolder(rlLive, null);
        appBarLayout = findViewById(R.id.appBarLayout);
    }

    private AppBarLayout appBarLayout;

    private void setLiveDialog() {
        // Marks exactly one option: all when liveListType is 0, living for any other value.
        if (liveListType == liveListTypeAll) {
            tvSelectLive.setSelected(false);
            tvSelectLiveAll.setSelected(true);
        } else {
            tvSelectLive.setSelected(true);
            tvSelectLiveAll.setSelected(false);
        }
    }

    private void setTab(int index) {
        if (index == LIST_TYPE_LIVE) {
            tvLive.setTextColor(getResources().getColor(R.color.title_color));
            tvVod.setTextColor(getResources().getColor(R.color.text_color_black4));
            // The dropdown arrow shows only on the live page, since the filter reloads only the
            // live fragment.
            ivLiewDown.setVisibility(View.VISIBLE);
            isFirst = false;
        } else {
            tvLive.setTextColor(getResources().getColor(R.color.text_color_black4));
            tvVod.setTextColor(getResources().getColor(R.color.title_color));
            ivLiewDown.setVisibility(View.GONE);
            isFirst = true;
        }
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_select_live:
                    // The header text shows the chosen filter and the dropdown and shade close.
                    // The live fragment then reloads with true as its second argument, while the
                    // all option below passes false.
                    tvLive.setText(getString(R.string.list_type_living));
                    liveListType = 1;
                    setLiveDialog();
                    llLiveDialog.setVisibility(View.GONE);
                    vShade.setVisibility(View.GONE);
                    webcastLiveListFragment.getRemoteData(true,true);
                    break;
                case R.id.tv_select_live_all:
                    tvLive.setText(getString(R.string.list_type_live));
                    liveListType = 0;
                    setLiveDialog();
                    llLiveDialog.setVisibility(View.GONE);
                    vShade.setVisibility(View.GONE);
                    webcastLiveListFragment.getRemoteData(true,false);
                    break;
                // Tapping the shade outside the dropdown closes it without changing the filter.
                case R.id.v_shape:
                    llLiveDialog.setVisibility(View.GONE);
                    vShade.setVisibility(View.GONE);
                    break;

                case R.id.iv_create:
                    startActivity(new Intent(LiveListActivity.this, CreateLiveActivity.class));
                    break;
                case R.id.rl_vod:
                    viewpager.setCurrentItem(LIST_TYPE_VOD);
                    break;
                case R.id.rl_live:
                    // For example, on the recordings page isFirst is true, so tapping the live
                    // header only moves to page 0. A second tap, now with isFirst false, opens the
                    // dropdown.
                    if (!isFirst){
                        llLiveDialog.setVisibility(View.VISIBLE);
                        vShade.setVisibility(View.VISIBLE);
                        setLiveDialog();
                    }
                    viewpager.setCurrentItem(LIST_TYPE_LIVE);
                    break;
            }
        }
    };


    public void showShareLayout(String format, String audience) {
        llShare.setVisibility(View.VISIBLE);
        // The holder is built over llShare with the given format and audience, and no reference to
        // it is kept here.
        new NewShareHolder(llShare, null, format, audience);
    }


    /**
     * Overridden with an empty body, so no instance state is written to outState here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLogService();
        GenseeLog.d(TAG, "onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings returning RESULT_OK closes this list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SETTING) {
            finish();
        }
    }

    /**
     * Time of the previous back press in milliseconds. It starts at 0, so the first press always
     * shows the toast.
     */
    long nLastTimeStamp = 0;
    private int nExitInterval = 2000;
    private boolean bExitFlag = false;

    @Override
    public void onBackPressed() {
        // Example: presses at 10000 and 11500 ms differ by 1500 ≤ 2000, so the toast is cancelled
        // and logout(2) runs. Presses at 10000 and 12500 differ by 2500, so the toast shows again
        // and the window restarts. Once bExitFlag is true, later presses do nothing.
        // super.onBackPressed is never called, so back never simply closes the screen.
        if (!bExitFlag) {
            Calendar instance = Calendar.getInstance();
            long nCurrTimeStamp = instance.getTimeInMillis();
            if (nCurrTimeStamp - nLastTimeStamp <= nExitInterval) {
                GenseeToast.cancelToast();
                bExitFlag = true;
                exitHolder.logout(2);
                return;
            }
            // The toast lasts the same 2000 ms as the exit window.
            GenseeToast.showToast(this, getString(R.string.live_list_exit), nExitInterval, false, R.drawable.exit_bg, 0);
            nLastTimeStamp = nCurrTimeStamp;
        }
    }


    /**
     * Serves the fragments from listFragment, one per page, so the page index maps straight to a
     * list position.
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
