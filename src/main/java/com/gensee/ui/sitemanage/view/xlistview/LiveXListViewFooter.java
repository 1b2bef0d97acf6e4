/*
 * A list footer that inflates its own layout and shows a hint text which, while loading, cycles
 * through the loading string followed by zero to three dots, one step every 500 ms. setState
 * starts the cycle for any state other than STATE_COMPLETE, which hides the hint and drops the
 * repeating task. The task is a Runnable posted on a Handler, and the attach and detach callbacks
 * cancel it and post it again as the view leaves and returns to a window. The footer is collapsed
 * and expanded by changing the content view's height, and its bottom margin can be set separately.
 */
package com.gensee.ui.sitemanage.view.xlistview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.webcast.R;

public class LiveXListViewFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_COMPLETE = 3;

	Handler mhandler;
	Runnable runnable;
	/**
	 * A one-element array lets the anonymous Runnable increment the counter. It is never reset, so
	 * a later loading run continues the dot cycle where the last one stopped.
	 */
	final int[] count = { 0 };

	private Context mContext;

	private View mContentView;

	private TextView mHintView;

	public LiveXListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public LiveXListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Unknown state values take the else branch, like STATE_NORMAL. Clearing runnable on
	 * completion makes the next non-complete state build and post a fresh one.
	 */
	public void setState(int state) {
		if (state == STATE_COMPLETE) {
			mHintView.setVisibility(View.GONE);
			if (mhandler != null) {
				mhandler.removeCallbacks(runnable);
				runnable = null;
			}
		} else {
			mHintView.setVisibility(View.VISIBLE);
			setHintViewText();
		}
	}

	private void setHintViewText() {
		if (mhandler == null) {
			// Handler() binds to the calling thread's looper, so the first setState call must come
			// from a thread with a looper, normally the UI thread.
			mhandler = new Handler();
		}
		// While a runnable exists, repeated setState calls post nothing more, so the ticks do not
		// stack.
		if (runnable == null) {
			runnable = new Runnable() {
				public void run() {
					String loadingStr = mHintView.getResources().getString(R.string.list_footer_loading);
					// For example, count 5 gives 5 % 4 = 1, so the hint shows the loading string
					// with one dot.
					switch (count[0] % 4) {
					case 0:
						mHintView.setText(loadingStr);
						break;
					case 1:
						mHintView.setText(loadingStr + '.');
						break;
					case 2:
						mHintView.setText(loadingStr + "..");
						break;
					case 3:
						mHintView.setText(loadingStr + "...");
						break;
					}
					count[0]++;
					// Posts itself again while the footer is attached, so it runs every 500 ms until
					// setState(STATE_COMPLETE) removes it.
					if (getWindowToken() != null) {
						mhandler.postDelayed(this, 500);
					}
				}
			};
			mhandler.postDelayed(runnable, 500);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching removed the pending post, so it is posted again here. Removing it first keeps
		// a single copy queued.
		if (mhandler != null && runnable != null) {
			mhandler.removeCallbacks(runnable);
			mhandler.postDelayed(runnable, 500);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mhandler != null && runnable != null) {
			mhandler.removeCallbacks(runnable);
		}
		super.onDetachedFromWindow();
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored and 0 is accepted.
		if (height < 0)
			return;
		// Inside this class, LayoutParams means LinearLayout.LayoutParams, so the cast requires
		// the content view's parent to be a LinearLayout.
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * normal status
	 */
	public void normal() {
		mHintView.setVisibility(View.VISIBLE);
	}
	/**
	 * loading status
	 */
	public void loading() {
		mHintView.setVisibility(View.GONE);
	}

	/**
	 * hide footer
	 */
	public void hide() {
		// Setting the height to 0 hides the content while the footer stays in the list. show()
		// restores WRAP_CONTENT.
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	/**
	 * show footer
	 */
	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}

	private void initView(Context context) {
		mContext = context;
		// The layout is inflated with a null root, so its root layout params are dropped and are
		// set explicitly below.
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(mContext).inflate(getFooterViewLayoutId(), null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// Other methods use these two views without null checks, so both ids must exist in the
		// inflated layout.
		mContentView = moreView.findViewById(getFooterContentTvId());
		mHintView = (TextView) moreView.findViewById(getFooterHintTvId());
	}

	private int getFooterHintTvId() {
		return R.id.xlistview_footer_hint_textview;
	}

	private int getFooterContentTvId() {
		return R.id.xlistview_footer_content;
	}

	private int getFooterViewLayoutId() {
		return R.layout.gl_xlistview_footer;
	}

	@SuppressWarnings("unused")
	private int getFooterProgressbarId() {
		return R.id.xlistview_footer_progressbar;
	}

	@SuppressWarnings("unused")
	private int getFooterHintNormalStrId() {
		return R.string.gl_xlistview_footer_hint_normal;
	}

	@SuppressWarnings("unused")
	private int getFooterHintReadyStrId() {
		return R.string.gl_xlistview_footer_hint_ready;
	}
}
