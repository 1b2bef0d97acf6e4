/*
 * Shows a roll-call panel with a countdown when the live core reports a roll call. onRollcall
 * moves to the UI thread, and rollCall then resets any earlier countdown and shows the running
 * panel. A Timer ticks each second and posts every decrement and redraw back through
 * rollCallTimeOut. At zero the timer stops and the finished panel replaces the running one;
 * answering sends an acknowledgement, stops the timer and hides the view.
 */
package com.gensee.holder;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.webcast.R;

import java.util.Timer;
import java.util.TimerTask;

public class RollcallHolder extends BaseHolder implements RTLive.OnRollcallListener{
	
	private static final float SCALE = 1.2f;
	
	private ImageView ivRollcallClose;
	private TextView tvRollcallTitle;
	
	private RelativeLayout rlRollcallFinish;
	
	private RelativeLayout rlRollcallGoing;
	private TextView tvRollcallGoingTime;
	private Button btnRollcallGoingtime;
	
	
	/**
	 * Seconds left in the countdown, decremented once per tick on the UI thread.
	 */
	private int nTotalTime;
	
	private Timer rollcallTimer;
	private TimerTask rollcallTask;

	public RollcallHolder(View rootView, Object value) {
		super(rootView, value);
		// Registers at construction, so roll calls reach this holder from then on.
		RTLive.getIns().setOnRollcallListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rollcall_close_iv:
			close();
			break;
		case R.id.rollcall_poging_roll_btn:
			roll();
			break;
		}
	}
	
	private void roll(){
		RTLive.getIns().roomRollcallAck();
		if(rollcallTimer != null){
			rollcallTimer.cancel();
			rollcallTimer = null;
		}
		close();
	}
	
	/**
	 * Only hides the view; any countdown timer keeps ticking.
	 */
	private void close(){
		if(rootView.getVisibility() != View.GONE){
			rootView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData(Object value) {
	}

	@Override
	protected void initComp(Object value) {
		tvRollcallTitle = (TextView) findViewById(R.id.rollcall_title_tv);
		ivRollcallClose = (ImageView) findViewById(R.id.rollcall_close_iv);
		ivRollcallClose.setOnClickListener(this);
		
		rlRollcallGoing = (RelativeLayout) findViewById(R.id.rollcall_going_rl);
		tvRollcallGoingTime = (TextView) findViewById(R.id.rollcall_goint_time_tv);
		
		btnRollcallGoingtime = (Button) findViewById(R.id.rollcall_poging_roll_btn);
		btnRollcallGoingtime.setOnClickListener(this);
		
		rlRollcallFinish = (RelativeLayout) findViewById(R.id.rollcall_finish_ly);
	}
	
	private void rollCallTimeOut(){
		// In the last ten seconds each tick pulses the time text to 1.2 times its size about its
		// centre, with the text drawn bold while the pulse runs.
		if(nTotalTime <= 10){
			AnimationSet anim = new AnimationSet(true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					tvRollcallGoingTime.getPaint().setFakeBoldText(true);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					tvRollcallGoingTime.getPaint().setFakeBoldText(false);
				}
			});
			
			ScaleAnimation maxAnimation = new ScaleAnimation(1, SCALE, 1, SCALE, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			maxAnimation.setInterpolator(new AccelerateInterpolator()); 
			maxAnimation.setDuration(100);
	        
	        ScaleAnimation minAnimation = new ScaleAnimation(SCALE, 1, SCALE, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        minAnimation.setInterpolator(new DecelerateInterpolator()); 
	        
	        anim.addAnimation(maxAnimation);
	        anim.addAnimation(minAnimation);
	        minAnimation.setDuration(900);
	        tvRollcallGoingTime.startAnimation(anim);
		}
		
		tvRollcallGoingTime.setText(getTimerStr());
		// Reaching zero or below ends the roll call, and the pulse is cleared so no leftover
		// scaling remains.
		if(nTotalTime <= 0){
			tvRollcallGoingTime.clearAnimation();
			rollCallClose();
		}
	}
	
	private void rollCallClose(){
		if(rollcallTimer != null){
			rollcallTimer.cancel();
			rollcallTimer = null;
		}
		
		tvRollcallTitle.setText(getString(R.string.rollcall_finish));
		rlRollcallFinish.setVisibility(View.VISIBLE);
		rlRollcallGoing.setVisibility(View.GONE);
	}

	private void rollCall(int timeout) {
		
		// A new roll call replaces any countdown still running, so ticks never come from two
		// timers.
		if(rollcallTimer != null){
			rollcallTimer.cancel();
			rollcallTimer = null;
		}
		
		tvRollcallTitle.setText(getString(R.string.rollcall_going));
		rootView.setVisibility(View.VISIBLE);
		rlRollcallFinish.setVisibility(View.GONE);
		rlRollcallGoing.setVisibility(View.VISIBLE);
		
		nTotalTime = timeout;
		tvRollcallGoingTime.clearAnimation();
		// Draws the starting time at once, since the first tick comes only after one second.
		rollCallTimeOut();
		rollcallTimer = new Timer();
		rollcallTask = new TimerTask() {
			
			@Override
			public void run() {
				// count down on the UI thread
				post(new Runnable() {
					
					@Override
					public void run() {
						nTotalTime--;
						rollCallTimeOut();
					}
				});
			}
		};
		
		// The first tick comes after 1000 ms and then every 1000 ms. For example, a timeout of 3
		// shows 00 : 03, then 02 and 01, and at 00 : 00 the panel switches to finished.
		rollcallTimer.schedule(rollcallTask, 1000, 1000);
		
	}
	
	private String getTimerStr(){
		String sValue = "";
		
		// Splits the seconds into two-digit minutes and seconds; for example, 75 gives m 1 and s
		// 15, shown as "01 : 15".
		int m = nTotalTime/60;
		int s = nTotalTime%60;
		
		if(m < 10){
			sValue += "0";
		}
		sValue += m;
		sValue += " : ";
		if(s < 10){
			sValue += "0";
		}
		sValue += s;
		return sValue;
	}

	@Override
	public void onRollcall(final int timeout) {
		// The view work is posted so that it runs on the UI thread, whatever thread delivers the
		// call.
		post(new Runnable() {
			
			@Override
			public void run() {
				rollCall(timeout);
			}
		});
	}
}
