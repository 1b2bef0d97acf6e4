/*
 * Draws one line of text and, when it is wider than the view, scrolls it leftwards from the right
 * edge. A Timer ticks every 150 ms. initScrollTextView sets the text and colour and arms the
 * scroll, the next onDraw computes the step and starts the timer, and close() stops it.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class QaScrollTextView extends TextView {

	private static final int SCROLL_TIME = 6000;
	private static final int PER_SCROLL_TIME = 150;
	private float textLength = 0f;
	private float tx = 0f;
	private float ty = 0f;
	private Paint paint = null;
	private String text = "";
	private boolean bInit = false;
	private int perMoveLenght = 0;
	private Timer timer;

	private int haveScrollTime = 0;

	public QaScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = this.getPaint();
	}

	public void initScrollTextView(WindowManager windowManager, String text, int color) {
		paint = this.getPaint();

		paint.setColor(color);

		this.text = text;

		bInit = true;
		
		if( timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		perMoveLenght = 0;
		haveScrollTime = 0;
		
		textLength = paint.measureText(text);
		// The baseline sits one text size below the top padding.
		ty = getTextSize() + getPaddingTop();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (textLength <= getWidth()) {
			canvas.drawText(text, 0, ty, paint);
		} else {
			if (bInit) {
				tx = getWidth();
				bInit = false;
				// Example: text 900 px wide in a 300 px view gives 1200 / 40 = 30 px per tick.
				// Forty ticks of 150 ms make exactly the 6000 ms SCROLL_TIME, so the text just
				// leaves the left edge when the cycle restarts.
				int length = (int) (textLength + getWidth());
				perMoveLenght = length / 40;
				
				if( timer != null)
				{
					timer.cancel();
					timer = null;
				}
				
				timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						// Timer threads are not the UI thread, so the move and the invalidate are
						// posted to it.
						post(new Runnable() {
							public void run() {
								countTx();
							}
						});
					}
				}, PER_SCROLL_TIME, PER_SCROLL_TIME);
			}

			canvas.drawText(text, tx, ty, paint);
		}
		super.onDraw(canvas);
	}

	private void countTx() {
		haveScrollTime += PER_SCROLL_TIME;
		tx-=perMoveLenght;
		invalidate();
		
		// After 6000 ms the text jumps back to the right edge.
		if(haveScrollTime >= SCROLL_TIME)
		{
			haveScrollTime = 0;
			tx = getWidth();
		}
	}
	
	public void close()
	{
		if( timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

}
