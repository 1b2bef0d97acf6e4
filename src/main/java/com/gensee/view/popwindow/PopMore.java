/*
 * A drop-down menu popup with five item views (switch content, share, about, server selection,
 * diagnose). Each click is handed to the OnMoreItemClick listener and then closes the popup.
 * showWindow places it under an anchor view with its right edge aligned to the anchor's right
 * edge. When the width is WRAP_CONTENT, it measures the content first to get that width.
 */
package com.gensee.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gensee.routine.UserInfo;
import com.gensee.webcast.R;

public class PopMore extends PopupWindow implements View.OnClickListener {

    private OnMoreItemClick itemClick;
    private View share, about, switchContent;
    /**
     * Cached display density; 0 means it has not been read yet.
     */
    private float density = 0f;

    /**
     * Built this way, itemClick stays null and no content view is set, so clicks do nothing.
     */
    public PopMore(Context context) {
        super(context);
    }

    public PopMore(Context context, OnMoreItemClick itemClick) {
        this(context);
        this.itemClick = itemClick;
        View view = LayoutInflater.from(context).inflate(
                R.layout.pop_more_layout, null);
        switchContent = view.findViewById(R.id.txtSwitchContent);
        switchContent.setOnClickListener(this);
        about = view.findViewById(R.id.txtAbout);
        about.setOnClickListener(this);

        share = view.findViewById(R.id.txtShare);
        share.setOnClickListener(this);
        /***选择服务器***/
        view.findViewById(R.id.txtNetSwitch).setOnClickListener(this);

        /***诊断***/
        view.findViewById(R.id.txtDiagnose).setOnClickListener(this);

        setContentView(view);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set along with focusable true.
        setBackgroundDrawable(context.getResources().getDrawable(
                R.color.transparent));
        setOutsideTouchable(false);
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a click neither notifies anyone nor dismisses the popup.
        if (itemClick != null) {
            switch (v.getId()) {
                case R.id.txtSwitchContent:
                    itemClick.onItemSwitch();
                    break;
                /*****选择服务器对话框*****/
                case R.id.txtNetSwitch:
                    itemClick.onSelectIdc();
                    break;
                case R.id.txtShare:
                    itemClick.onItemShare();
                    break;
                case R.id.txtAbout:
                    itemClick.onItemAbout();
                    break;
                /**
                 * 诊断
                 */
                case R.id.txtDiagnose:
                    itemClick.onItemSendErrorMsg();
                    break;
            }
            // Runs for any clicked view, including one whose id matches no case.
            dismiss();
        }
    }

    /**
     * Reads the density only on the first call, so later calls return the cached value even if
     * given another context.
     */
    private float getDensity(Context context) {
        if (density == 0f) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public void showWindow(View v, boolean isRolocate) {
        int xOff = 0;
        int yOff = 0;

        int xEnd = v.getWidth();

        // Moves the popup up by 11.5 dp, for example -23 pixels at density 2, so it overlaps the
        // anchor's bottom.
        yOff = (int) (-getDensity(v.getContext()) * 11.5);
        int popWidth = getWidth();
        // WRAP_CONTENT is a negative constant, so the real width comes from measuring the content
        // unconstrained.
        if (popWidth < 0 && getContentView() != null) {
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popWidth = getContentView().getMeasuredWidth();
        }
        // Right-aligns to the anchor: a 300px anchor and a 200px popup give an xOff of 100.
        xOff = xEnd - popWidth;

        showAsDropDown(v, xOff, yOff);
    }

    public void update(UserInfo userInfo) {
        super.update();
    }

    /**
     * The listener has one method per menu item, matched by view id in onClick.
     */
    public interface OnMoreItemClick {
        void onItemSendErrorMsg();    //诊断

        void onItemSwitch();

        void onItemShare();

        void onItemAbout();

        void onSelectIdc();    //选择服务器
    }

}
