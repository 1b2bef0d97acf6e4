package com.gensee.view.popwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gensee.webcast.R;

/**
 * Share targets sliding up from the bottom. A tap on a target goes to the listener given to
 * showAtLocation, which shares by the clicked view's id; the popup then closes.
 */
public class PopShare extends PopupWindow implements View.OnClickListener {

    private static final int[] SHARE_IDS = {R.id.txtShareWX, R.id.txtShareFriend, R.id.txtShareQQ,
            R.id.txtShareSinaWB, R.id.txtShareCopy};

    private View.OnClickListener shareClick;

    public PopShare(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        for (int id : SHARE_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.txtShareCancel).setOnClickListener(this);
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void showAtLocation(View parent, View.OnClickListener shareClick) {
        this.shareClick = shareClick;
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes; every other item is a share target.
        if (v.getId() != R.id.txtShareCancel && shareClick != null) {
            shareClick.onClick(v);
        }
        dismiss();
    }
}
