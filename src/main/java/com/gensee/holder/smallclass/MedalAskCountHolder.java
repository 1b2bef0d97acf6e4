/*
 * Shows one user's medal count and name in the medal area of a video tile. The tip icon and the
 * count start hidden and are toggled together by medalVisible, while the name is not affected by
 * it. showMedalMsg posts its work to the view's queue, shows the holder, and writes the count and
 * the filtered name.
 */
package com.gensee.holder.smallclass;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.holder.BaseHolder;
import com.gensee.holder.medalpraise.medal.MedalCount;
import com.gensee.util.GenseeUtils;
import com.gensee.webcast.R;

public class MedalAskCountHolder extends BaseHolder {
    private TextView tvName;
    private TextView tvCount;
    private ImageView tvTip;

    public MedalAskCountHolder(View convertView, Object data) {
        super(convertView, data);
    }

    @Override
    protected void initComp(Object data) {
        tvName = (TextView) findViewById(R.id.medal_praise_name_tv);
        tvCount = (TextView) findViewById(R.id.medal_praise_count_tv);
        tvTip = (ImageView) findViewById(R.id.medal_praise_tip_tv);
        // The selected state is set once here and never changed afterwards.
        tvTip.setSelected(true);
        tvTip.setVisibility(View.GONE);
        tvCount.setVisibility(View.GONE);
    }

    public void medalVisible(boolean visible) {
        tvTip.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvCount.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showMedalMsg(final MedalCount count) {
        post(() -> {
            show(true);
            // Negative counts are clamped, so a count of -3 shows as "0".
            tvCount.setText((count.getCount() <= 0 ? 0 : count.getCount()) + "");
            tvName.setText(GenseeUtils.filterMedalPraiseNickName(count.getName()));
        });
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    public void onClick(View v) {

    }
}
