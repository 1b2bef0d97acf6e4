/*
 * A pull-to-refresh header that shows a hint line and an arrow image, driven by IHeaderCallBack
 * state calls. The normal and ready states both show the release hint and stop any arrow
 * animation. The refreshing state shows the refreshing hint and spins the arrow continuously,
 * while finish, move and refresh-time calls leave the view unchanged. hide and show switch between
 * GONE and VISIBLE, and getHeaderHeight reports the measured height.
 */
package com.gensee.ui.sitemanage.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gensee.ui.sitemanage.view.refreshview.callback.IHeaderCallBack;
import com.gensee.webcast.R;

/**
 * 下拉刷新头部视图
 */

public class XRefreshViewHeader extends LinearLayout implements IHeaderCallBack {

    /**
     * Milliseconds for one full turn of the spinning arrow.
     */
    private final int ROTATE_ANIM_DURATION = 180;

    private ImageView mArrowImageView;
    private ImageView mOkImageView;
    private TextView mHintTextView;
    private TextView mHeaderTimeTextView;

    private ProgressBar mProgressBar;

    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    private ViewGroup mContent;

    public XRefreshViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XRefreshViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout and returns this header itself, so the
        // lookups below search its children.
        mContent = (ViewGroup) inflater.inflate(R.layout.xrefreshview_header, this);

        mArrowImageView = (ImageView) findViewById(R.id.xrefreshview_header_arrow);
        mHintTextView = (TextView) findViewById(R.id.xrefreshview_header_hint_textview);
        mProgressBar = (ProgressBar) findViewById(R.id.xrefreshview_header_progressbar);

        // Rotates about the image center from 0 to 360 degrees, repeating forever at constant
        // speed, so the arrow turns once every 180 ms until its animation is cleared.
        mRotateUpAnim = new RotateAnimation(0.0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setRepeatCount(Animation.INFINITE);
        mRotateUpAnim.setFillBefore(true);
        mRotateUpAnim.setInterpolator(new LinearInterpolator());

        mRotateDownAnim = new RotateAnimation(-180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(0);
        mRotateDownAnim.setFillAfter(true);
    }

    @Override
    public int getHeaderHeight() {
        // Returns zero until the header has been measured in a layout pass.
        return getMeasuredHeight();
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so the hidden header takes no layout space.
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onStateNormal() {
        stateRefreshing(false);
    }

    public void stateRefreshing(boolean is) {
        if (is){
            mHintTextView.setText(R.string.list_header_refreshing);
            // The animation is both attached and started. clearAnimation in the other branch stops
            // it and draws the arrow unrotated again.
            mArrowImageView.setAnimation(mRotateUpAnim);
            mArrowImageView.startAnimation(mRotateUpAnim);
        } else {
            mHintTextView.setText(R.string.list_header_release);
            mArrowImageView.clearAnimation();
        }
    }

    @Override
    public void onStateReady() {
        stateRefreshing(false);
    }

    @Override
    public void onStateRefreshing() {
        stateRefreshing(true);
    }

    @Override
    public void onStateFinish(boolean success) {
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {

    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {

    }

}
