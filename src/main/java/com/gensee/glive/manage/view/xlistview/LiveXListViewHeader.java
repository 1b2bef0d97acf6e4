/*
 * Provides a pull-to-refresh list header that the base class inflates from its own layout, with a
 * hint text and an arrow image. setState shows the refreshing text and spins the arrow for the
 * refreshing state. Every other state shows the release text and stops the animation.
 */
package com.gensee.glive.manage.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.webcast.R;

public class LiveXListViewHeader extends BaseXListViewHeader {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private ImageView mArrowImageView;
    private TextView mHintTextView;
    private int mState = STATE_NORMAL;

    private Animation mRotateAnim;
    private final int ROTATE_ANIM_DURATION = 1000;

    public LiveXListViewHeader(Context context) {
        // With the one-argument constructor, the base constructor has already called initView once
        // through setContainer. This second call binds the views again and builds a new animation.
        super(context);
        initView(context);
    }

    public LiveXListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void initView(Context context) {
        mArrowImageView = (ImageView) findViewById(getHeaderArrowIvId());
        mHintTextView = (TextView) findViewById(getHeaderHintTvId());
        // Turns a full 360 degrees around the center of the image.
        mRotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // With a 1000 ms duration, the linear interpolator and infinite repeat, the arrow turns at
        // a steady speed of one turn per second until clearAnimation is called.
        mRotateAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setFillBefore(true);
        mRotateAnim.setInterpolator(new LinearInterpolator());

    }

    @Override
    public void setState(int state) {
        mHintTextView.setVisibility(View.VISIBLE);
        // STATE_NORMAL and STATE_READY both take the else branch and look the same.
        if (state == STATE_REFRESHING) {
            mHintTextView.setText(R.string.list_header_refreshing);
            mArrowImageView.setAnimation(mRotateAnim);
            mArrowImageView.startAnimation(mRotateAnim);

        } else {
            mHintTextView.setText(R.string.list_header_release);
            mArrowImageView.clearAnimation();
        }

    }

    /**
     * 加载自定义的布局
     */
    @Override
    public int getHeaderViewLayoutId() {
        // Called from the base constructor before this subclass's fields are set, so it returns
        // only a constant resource id.
        return R.layout.live_xlistview_header;
    }

    private int getHeaderArrowIvId() {
        return R.id.xlistview_header_arrow;
    }

    private int getHeaderHintTvId() {
        return R.id.xlistview_header_hint_textview;
    }

}
