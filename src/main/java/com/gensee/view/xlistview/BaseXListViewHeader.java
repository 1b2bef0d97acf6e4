/*
 * Provides the base for list header views. The one-argument constructor inflates the layout named
 * by getHeaderViewLayoutId into mContainer at zero height and reads the content height from
 * resources. setVisiableHeight then grows or shrinks the container for the pull distance, clamped
 * to that content height. Subclasses supply initView and setState, and may replace the layout and
 * setTime.
 */
package com.gensee.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.gensee.webcast.R;

public abstract class BaseXListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;
	private int pullHeight;

	public LinearLayout mContainer;
	protected  Context context;

	private int contentHeight;
	protected String sTime;

	public BaseXListViewHeader(Context context) {
		super(context);
		// Runs before this.context is assigned, so initView and getHeaderViewLayoutId get the
		// constructor argument rather than the field.
		setContainer(context);
		this.context=context;

		// Must come after the assignment above, because it reads the resources through
		// this.context.
		getContentHeight();
	}

	private void getContentHeight() {
		contentHeight=context.getResources().getDimensionPixelSize(R.dimen.header_height);
		pullHeight=context.getResources().getDimensionPixelSize(R.dimen.header_height_pull);
	}


	/**
	 * 设置一个视图的一些基本属性
	 * @param context
	 */
	private void setContainer(Context context) {
		// A height of 0 keeps the header hidden until setVisiableHeight makes it taller.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(getHeaderViewLayoutId(),
				null);
		addView(mContainer, lp);
		// Bottom gravity keeps the content pinned to the bottom edge, so pulling down reveals it
		// from its lower edge upward.
		setGravity(Gravity.BOTTOM);
		initView(context);
	}


	public BaseXListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Unlike the one-argument constructor, this one neither inflates mContainer nor reads the
		// heights.
		initView(context);
	}
	public void setVisiableHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		// Clamps the height to the range 0 to contentHeight: with contentHeight 60, -5 becomes 0,
		// 40 stays 40, and 100 becomes 60.
		height=height>contentHeight?contentHeight:height;

		LayoutParams lp = (LayoutParams) mContainer
				.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}
	public int getVisiableHeight() {
		// Returns the laid-out height, which can lag a value just passed to setVisiableHeight
		// until the next layout pass.
		return mContainer.getHeight();
	}
	public abstract void setState(int state);
	public abstract void initView(Context context);

	/**
	 * Does nothing by default.
	 */
	public  void setTime(String time){}
	public int getHeaderViewLayoutId() {
		return R.layout.xlistview_header;
	}
}
