package com.gensee.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Pull-down header of an XListView. The layout named by getHeaderViewLayoutId is inflated into
 * this view by the constructor, shown with no height; the list grows it while the user pulls.
 * Subclasses find their views in initView and show the pull states in setState.
 */
public abstract class BaseXListViewHeader extends LinearLayout {
    protected View mHeaderContent;

    public BaseXListViewHeader(Context context) {
        super(context);
        inflateHeader(context);
    }

    public BaseXListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateHeader(context);
    }

    private void inflateHeader(Context context) {
        mHeaderContent = LayoutInflater.from(context).inflate(getHeaderViewLayoutId(), null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        addView(mHeaderContent, lp);
        setGravity(Gravity.BOTTOM);
    }

    public abstract void initView(Context context);

    public abstract void setState(int state);

    public abstract int getHeaderViewLayoutId();

    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        lp.height = height;
        mHeaderContent.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    /** Height at which releasing the pull starts a refresh. */
    public int getRefreshHeight() {
        int height = mHeaderContent.getMeasuredHeight();
        if (height <= 0) {
            mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = mHeaderContent.getMeasuredHeight();
        }
        return height;
    }
}
