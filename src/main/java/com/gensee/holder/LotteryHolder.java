/*
 * Shows a lottery panel driven by lottery events from the live-session core. The constructor
 * registers this holder as the RTLive lottery listener, and each event is posted before it touches
 * the views. Each event brings the panel to the front and makes it visible. A recognised type code
 * then shows exactly one of three sections: in progress, winners list or aborted. Winners arrive
 * as one string that is split into rows for the inner list adapter, and the close button only
 * hides the panel, so the next event shows it again.
 */
package com.gensee.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.RTLive;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.util.Arrays;

public class LotteryHolder extends BaseHolder implements RTLive.OnLotteryListener {
    
    private TextView tvLotteryTitle;
    private ImageView ivLotteryClose;
    
    private RelativeLayout rlLotteryGoing;
    
    private RelativeLayout rlLotteryFinish;
    private ListView lvLotteryFinish;
    private LotteryFinishAdapter mFinishAdapter;
    
    private RelativeLayout rlLotteryAbort;
    private TextView tvLotteryAbort;
    
    /**
     * Compared with the byte passed to onLottery; any other value still shows the panel but leaves
     * the section visibility and title as they were.
     */
    private static final int LOTTERY_BEGIN = 0x01;
    private static final int LOTTERY_FINISH = 0X02;
    private static final int LOTTERY_ABORT = 0x03;
    
    public LotteryHolder(View rootView, Object value) {
        super(rootView, value);
        // Lottery events only reach this holder after this registration.
        RTLive.getIns().setOnLotteryListener(this);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lottery_close_iv:
                close();
                break;
                
            default:
                break;
        }
    }
    
    private void close() {
        // Checking first skips a redundant visibility change when the panel is already hidden.
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void initData(Object value) {
        
    }
    
    @Override
    protected void initComp(Object value) {
        tvLotteryTitle = (TextView) findViewById(R.id.lottery_title_tv);
        ivLotteryClose = (ImageView) findViewById(R.id.lottery_close_iv);
        ivLotteryClose.setOnClickListener(this);
        
        rlLotteryGoing = (RelativeLayout) findViewById(R.id.lottery_going_ly);
        
        rlLotteryFinish = (RelativeLayout) findViewById(R.id.lottery_finish_ly);
        lvLotteryFinish = (ListView) findViewById(R.id.lottery_finish_lv);
        mFinishAdapter = new LotteryFinishAdapter();
        lvLotteryFinish.setAdapter(mFinishAdapter);
        
        rlLotteryAbort = (RelativeLayout) findViewById(R.id.lottery_abort_ly);
        tvLotteryAbort = (TextView) findViewById(R.id.lottery_abort_tv);
    }
    
    @Override
    public void onLottery(final byte type, final String sUserlist) {
        // The parameters are final so the Runnable can capture them, and the view updates run
        // later through post rather than inside the callback.
        post(new Runnable() {
            @Override
            public void run() {
                lottery(type, sUserlist);
            }
        });
    }
    
    private void lottery(byte type, String sUserlist) {
        // Raises the panel above its sibling views so a new event is not drawn underneath other
        // content.
        rootView.bringToFront();
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        
        if (type == LOTTERY_BEGIN) {
            lotteryBegin(sUserlist);
        } else if (type == LOTTERY_FINISH) {
            lotteryFinish(sUserlist);
        } else if (type == LOTTERY_ABORT) {
            lotteryAbort();
        }
    }
    
    private void lotteryBegin(String sUserList) {
        tvLotteryTitle.setText(getString(R.string.lottery_going));
        rlLotteryGoing.setVisibility(View.VISIBLE);
        rlLotteryFinish.setVisibility(View.GONE);
        rlLotteryAbort.setVisibility(View.GONE);
    }
    
    private void lotteryFinish(String sUserList) {

        tvLotteryTitle.setText(getString(R.string.lottery_name_list));
        rlLotteryGoing.setVisibility(View.GONE);
        rlLotteryFinish.setVisibility(View.VISIBLE);
        rlLotteryAbort.setVisibility(View.GONE);
        
        // split takes a regex and drops trailing empty strings, so "amy\r\nbob\r\n" gives two
        // rows, while an empty list string gives one empty row.
        String[] users = sUserList.split("\r\n");
        // The adapter is created in initComp, so this check only matters if an event is handled
        // before the views are set up.
        if (mFinishAdapter != null) {
            mFinishAdapter.notifyData(Arrays.asList(users));
        }
    }
    
    private void lotteryAbort() {
        tvLotteryTitle.setText(getString(R.string.lottery_pause));
        rlLotteryGoing.setVisibility(View.GONE);
        rlLotteryFinish.setVisibility(View.GONE);
        rlLotteryAbort.setVisibility(View.VISIBLE);
        tvLotteryAbort.setText(getString(R.string.lottery_pause_tip));
    }
    
    private class LotteryFinishAdapter extends AbstractAdapter {
        
        @Override
        protected View createView(Context context) {
            // Inflates with no parent, so the row's root layout params from the XML are not
            // applied.
            return LayoutInflater.from(LotteryHolder.this.getContext()).inflate(
                    R.layout.lottery_finish_item_layout, null);
        }
        
        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new LotteryViewHolder(view);
        }
        
        private class LotteryViewHolder extends AbstractViewHolder {
            private TextView tvName;
            
            public LotteryViewHolder(View view) {
                super(view);
                // Rows only show text when the inflated row root is itself a TextView; otherwise
                // tvName stays null and initValue leaves the row empty.
                if (view instanceof TextView) {
                    tvName = (TextView) view;
                }
                
            }
            
            @Override
            public void initView(View view) {
                
            }
            
            @Override
            public void initValue(int position) {
                if (tvName != null) {
                    // The cast relies on the adapter holding the Strings that lotteryFinish passes
                    // in; each name is filtered before display.
                    tvName.setText(GenseeUtils.filterNickName((String) LotteryFinishAdapter.this.getItem(position)));
                }
            }
            
        }
    }
    
}
