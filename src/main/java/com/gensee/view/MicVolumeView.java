/*
 * Shows a microphone level as one of eleven images (voice_zero to voice_ten), stretched over the
 * whole view. onLevel picks the image in steps of ten and asks for a redraw. onSizeChanged keeps
 * the target rect equal to the view bounds so onDraw can scale the bitmap into it.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.webcast.R;

public class MicVolumeView extends View {
	private Paint p = null;
	private BitmapDrawable drawable;

	private Rect rect;

	public MicVolumeView(Context context) {
		super(context);
		// Each constructor loads the silent image so onDraw has a bitmap before the first onLevel
		// call.
		drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_zero);
	}

	public MicVolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		p = new Paint();
		if(drawable == null)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_zero);
		}
	}

	public MicVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_zero);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The bitmap is stretched to fill this full-size rect without keeping its aspect ratio.
		rect = new Rect(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(drawable.getBitmap(),null, rect,null);
	}

	/**
	 * 0 selects voice_zero, 1–10 voice_one, up to 91–100 voice_ten; for example, 35 gives
	 * voice_four. Negative levels fall into the voice_one case, and levels above 100 keep the
	 * previous image.
	 */
	public void onLevel(int level) {

		if(level == 0)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_zero);
		}else if(level <= 10)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_one);
		} else if( level <= 20)
		{
			drawable =  (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.voice_two);
			
		}else if(level <= 30)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_three);
		}else if(level <= 40)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_four);
		}else if(level <= 50)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_five);
		}else if(level <= 60)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_six);
		}else if(level <=70)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_seven);
		}else if(level <= 80)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_eight);
		}else if(level <= 90)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_nie);
		}else if(level <= 100)
		{
			drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.voice_ten);
		}
		// postInvalidate rather than invalidate, so levels can be reported from a thread other
		// than the UI thread.
		postInvalidate();
	}
}
