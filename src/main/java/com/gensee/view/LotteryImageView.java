/*
 * Slides a single bitmap rightwards across the view in 36-pixel steps about every 50 ms. Once it
 * passes the right edge, it restarts just off the left edge. Each onDraw moves it and schedules
 * the next invalidate.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.webcast.R;

public class LotteryImageView extends View {
	
	private static final int ITEM_LENGHT = 36;
	private Bitmap mBitmap;
	
	int nLeft = 0;
	
	public LotteryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LotteryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LotteryImageView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_progress_item);
		// Example: a 100-pixel bitmap starts at -136, and the first draw adds 36, placing it at
		// -100, just hidden.
		nLeft = -mBitmap.getWidth() - ITEM_LENGHT;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if(nLeft >= getWidth()){
			nLeft = -mBitmap.getWidth() - ITEM_LENGHT;
		}
		
		nLeft+=ITEM_LENGHT;
		int nTop = (getHeight() - mBitmap.getHeight()) / 2;
		int nBottom = nTop + mBitmap.getHeight();
		int nRight = nLeft + mBitmap.getWidth();
		
		Rect rect = new Rect(nLeft, nTop, nRight, nBottom);

		canvas.drawBitmap(mBitmap, null, rect, null);
		
		// Every draw posts its own redraw, so the loop runs for as long as the view is being
		// drawn.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		}, 50);
	}
	
}
