/*
 * A ProgressBar that animates to a new value. setProgress converts the value to a percent of the
 * current max, resets max to 100, then raises the bar in steps every 20 ms until that percent is
 * reached.
 */
package com.gensee.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

@SuppressLint("DrawAllocation")
public class VoteProgressBar extends ProgressBar {
	
	private Paint paint;
	private String text;
	
	private int nCount = 1;
	
	private float fPercent = 0;
	private int nProgress = 0;
	
	
	private static final int TOTAL_TIME = 1000;
	private static final int PER_TIME = 50;
	
	public VoteProgressBar(Context context) {
		super(context);
		initText();
	}

	public VoteProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}

	public VoteProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}
	
	@Override
	public synchronized void setProgress(int progress){
		setText(progress);
		if(getMax() == 0)
		{
			setMax(100);
		}
		
		// Example: progress 30 with max 60 gives nProgress 50, and max then becomes 100. A max of
		// 0 is treated as 100.
		nProgress = progress * 100 / getMax();
		setMax(100);

		fPercent = (float)nProgress / (float)getMax() / (float)20 ;
		nCount = 1;
		showProgress();
	}
	
	// animates the bar step by step until the target progress is reached
	private void showProgress(){
		postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// The step value is nProgress² × nCount / 2000. For nProgress 50 that is 1.25 per
				// step, reaching 50 on step 40; for 100 it is 5 per step, reaching 100 on step 20.
				int nValue = (int) (fPercent * nCount * nProgress);
				// Calls the base setProgress directly, so the override's rescaling and animation
				// are not re-entered.
				VoteProgressBar.super.setProgress(nValue);
				nCount++;
				if(nValue < nProgress)
				{
					showProgress();
				}
			}
		}, 20);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	private void initText() {
		this.paint = new Paint();
		this.paint.setColor(Color.WHITE);
	}
	
	private void setText(int progress){
		
		int i = 0 ;
		if(getMax() > 0){
			// Runs before max is reset, so it uses the caller's scale: progress 30 of max 60 gives
			// the text "50%".
			i = (int)((progress * 1.0f / getMax()) * 100);
		}
		text = String.valueOf(i) + "%";
	}
}
