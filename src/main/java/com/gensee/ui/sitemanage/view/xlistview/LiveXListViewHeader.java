/*
 * A pull-to-refresh header built on BaseXListViewHeader that shows a hint text and an arrow image.
 * It supplies its layout through getHeaderViewLayoutId. initView finds the arrow and hint views in
 * the layout and builds a rotation animation. setState switches between a refreshing look with a
 * spinning arrow and a release look with the arrow still.
 */
package com.gensee.ui.sitemanage.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.view.xlistview.BaseXListViewHeader;
import com.gensee.webcast.R;

/**
 * 描述 LiveSDK XListView头布局。
 */

public class LiveXListViewHeader extends BaseXListViewHeader {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;


    private ImageView mArrowImageView;

    private LinearLayout mContainer;

    private TextView mHintTextView;

    private int mState = STATE_NORMAL;

    private Animation mRotateAnim;
    private final int ROTATE_ANIM_DURATION = 1000;

    public LiveXListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public LiveXListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void initView(Context context) {
        // These lookups need the header layout to be in the view hierarchy when initView runs,
        // otherwise both fields are null and setState fails.
        mArrowImageView = (ImageView) findViewById(getHeaderArrowIvId());
        mHintTextView = (TextView) findViewById(getHeaderHintTvId());
        // The animation turns 0 to 360 degrees about the view's centre, taking 1000 ms per turn.
        // The linear interpolator keeps the speed constant and the infinite repeat keeps it
        // spinning until clearAnimation.
        mRotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setFillBefore(true);
        mRotateAnim.setInterpolator(new LinearInterpolator());
    }


    @Override
    public void setState(int state) {
        // Every state makes the hint visible. Any state other than STATE_REFRESHING, including
        // STATE_NORMAL and STATE_READY, shows the release text and stops the arrow.
        mHintTextView.setVisibility(View.VISIBLE);
        if (state == STATE_REFRESHING) {
            mHintTextView.setText(R.string.list_header_refreshing);
            mArrowImageView.setAnimation(mRotateAnim);
            mArrowImageView.startAnimation(mRotateAnim);
        } else {
            mHintTextView.setText(R.string.list_header_release);
            mArrowImageView.clearAnimation();
        }

    }

    private int getHeaderArrowIvId() {
        return R.id.xlistview_header_arrow;
    }

    private int getHeaderHintTvId() {
        return R.id.xlistview_header_hint_textview;
    }

    /**
     * 获取header布局。
     *
     * @return 布局ID。
     */
    @Override
    public int getHeaderViewLayoutId() {
        // The arrow and hint ids returned by the two private getters must exist in this layout.
        return R.layout.live_xlistview_header;
    }
}
