/*
 * Shows a slide-in page listing the red packets the user received. Each show(true) clears the
 * new-packet mark through HongbaoImpl, which also restores the more button in the popup holder,
 * and then asks the SDK for the user's grab list. The answer arrives in onSelfGrabList, which
 * fills the list or shows the empty view. The back button slides the page out again.
 */
package com.gensee.holder.hongbao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.hongbao.impl.HongbaoImpl;
import com.gensee.hongbao.UserGrabInfo;
import com.gensee.util.AnimationUtils;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

import java.util.Arrays;

/**
 * The red packets the user grabbed, fetched each time the page opens.
 */
public class ReceivedHBHolder extends BaseHolder implements HongbaoImpl.OnSelfGrabListListener {

    private HongbaoImpl hongbaoImpl;
    private View lyEmpty;
    private ReceivedAdapter adapter;

    public ReceivedHBHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        findViewById(R.id.hongbao_received_back_iv).setOnClickListener(this);
        // The empty view stands in for rows whenever the list comes back null or empty.
        lyEmpty = findViewById(R.id.hongbao_received_empty_tv);
        ListView listView = (ListView) findViewById(R.id.hongbao_received_lv);
        adapter = new ReceivedAdapter();
        listView.setAdapter(adapter);
        // The page stays hidden until show(true) slides it in.
        rootView.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Object value) {

    }

    /**
     * Registers for the user's grab list. Without this call, show(true) fetches nothing and the
     * list keeps its last contents.
     */
    public void setHongbaoImpl(HongbaoImpl hongbaoImpl) {
        this.hongbaoImpl = hongbaoImpl;
        hongbaoImpl.setOnSelfGrabListListener(this);
    }

    /**
     * False while no HongbaoImpl has been set.
     */
    public boolean isHaveNewHongbao() {
        return hongbaoImpl != null && hongbaoImpl.isHaveNewHongbao();
    }

    /**
     * Opening the page fetches the records and clears the new mark.
     */
    @Override
    public void show(boolean isShow) {
        // The base visibility change comes first, then the slide animation for that direction.
        super.show(isShow);
        if (isShow) {
            AnimationUtils.enterRight2LeftWithAll(rootView);
            if (hongbaoImpl != null) {
                // Clearing the mark before the query means a grab that gets money while the page
                // is open raises the mark again.
                hongbaoImpl.setHaveNewHongbao(false);
                hongbaoImpl.querySelfGrabList();
            }
        } else {
            AnimationUtils.enterLeft2Right(rootView);
        }
    }

    @Override
    public void onSelfGrabList(final UserGrabInfo[] userGrabInfos) {
        post(() -> {
            boolean isEmpty = userGrabInfos == null || userGrabInfos.length == 0;
            // Passing null clears the adapter, so old rows don't linger under the empty view.
            adapter.notifyData(isEmpty ? null : Arrays.asList(userGrabInfos));
            lyEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hongbao_received_back_iv) {
            show(false);
        }
    }

    private class ReceivedAdapter extends AbstractAdapter {

        @Override
        protected View createView(Context context) {
            return LayoutInflater.from(context).inflate(R.layout.hongbao_received_item, null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new ReceivedViewHolder(view);
        }

        private class ReceivedViewHolder extends AbstractViewHolder {
            private TextView tvFrom;
            private TextView tvTime;
            private TextView tvMoney;

            ReceivedViewHolder(View view) {
                super(view);
            }

            @Override
            public void initView(View view) {
                tvFrom = (TextView) view.findViewById(R.id.hongbao_received_from_tv);
                tvTime = (TextView) view.findViewById(R.id.hongbao_received_time_tv);
                tvMoney = (TextView) view.findViewById(R.id.hongbao_received_money_tv);
            }

            @Override
            public void initValue(int position) {
                // Each row reads one UserGrabInfo from the array given to notifyData.
                UserGrabInfo info = (UserGrabInfo) getItem(position);
                tvFrom.setText(getString(R.string.hongbao_from, GenseeUtils.filterNickName(info.getSenderName())));
                tvTime.setText(GenseeUtils.timeStamp2Date(info.getTime(), null, null));
                tvMoney.setText(GenseeUtils.getRMBText(info.getMoney()));
            }
        }
    }
}
