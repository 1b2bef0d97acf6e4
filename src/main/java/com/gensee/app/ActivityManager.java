package com.gensee.app;

import android.app.Activity;

import com.gensee.glive.live.BaseLiveActivity;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.glive.pad.PadReceiverActivity;
import com.gensee.ui.join.JoinSelectActivity;

import java.util.Stack;

/**
 * Tracks open activities in a stack; the top is the one pushed most recently.
 */
public class ActivityManager {
	public static ActivityManager activityManager = null;

	private Stack<Activity> activities = new Stack<Activity>();

	/**
	 * 将activity入栈
	 * 
	 * @param activity
	 */
	public void push(Activity activity) {

		activities.push(activity);

	}

	private Activity delete(Activity activity) {
		if (activities.remove(activity)) {
			return activity;
		}
		return null;
	}

	/**
	 * 将activity出栈
	 * 
	 * @param activity
	 */
	public Activity pop(Activity activity) {
		if (activity == null) {
			return null;
		}

		// The top entry is popped directly; any other tracked activity is removed from wherever it
		// sits, and an untracked one yields null.
		if (!activities.isEmpty() && activity == activities.peek()) {
			return activities.pop();
		}

		return delete(activity);
	}

	/**
	 * 返回到某个指定的activity
	 * 
	 * @param activity
	 * @return
	 */
	public Activity backTo(Activity activity) {
		if (activity == null || activities.isEmpty()) {
			return null;
		}

		Activity pop = null;

		// Finishes every activity above the target, which itself stays. If the target is not
		// tracked, all are finished and the stack ends empty.
		while (!activities.isEmpty() && !activity.equals(activities.peek())) {
			pop = activities.pop();
			if (pop != null) {
				pop.finish();
			}
		}

		return pop;
	}

	/**
	 * 回到首页
	 */
	public void backToJoinSelectActivity() {
		Activity activity;
		while (!activities.isEmpty()) {
			activity = activities.peek();

			// Stops at the topmost JoinSelectActivity, which is kept and not finished.
			if (activity instanceof JoinSelectActivity) {
				break;
			}
			
			activity.finish();

			delete(activity);
		}
	}
	
	public boolean haveLiveActivity() {
		int nSize = activities.size();
		for (int i = 0; i < nSize; i++) {
			Activity activity = activities.get(i);
			
			if (activity instanceof LiveAcitivity) {
				return true;
			}
		}
		
		return false;
	}

	public boolean havePadReceiverActivity() {
		for (Activity activity : activities) {
			if (activity instanceof PadReceiverActivity) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Class of the live room that is open (any BaseLiveActivity or the pad room), or null.
	 */
	public Class getBaseLiveActivity() {
		for (Activity activity : activities) {
			if (activity instanceof BaseLiveActivity || activity instanceof PadReceiverActivity) {
				return activity.getClass();
			}
		}
		return null;
	}

	public boolean haveEnteredRoom() {
		return getBaseLiveActivity() != null;
	}

	/**
	 * Finishes every tracked activity except the given one, which stays as the only entry.
	 */
	public void removeAllExceptOne(Activity keep) {
		while (!activities.isEmpty()) {
			Activity activity = activities.pop();
			if (activity != keep) {
				activity.finish();
			}
		}
		if (keep != null) {
			activities.push(keep);
		}
	}

	/**
	 * Activity管理的单例
	 * 
	 * @return
	 */
	public static ActivityManager getIns() {
		// The lock keeps concurrent first calls from creating two managers.
		synchronized (ActivityManager.class) {
			if (activityManager == null) {
				activityManager = new ActivityManager();
			}
		}

		return activityManager;
	}
	
	/**
	 * Empties the stack without finishing its activities; the next getIns() builds a fresh
	 * manager.
	 */
	public static void release() {
		activityManager.clear();
		activityManager = null;
	}

	/**
	 * 结束stack中所有的activity
	 */
	public void killProcess() {
		if (activities != null) {
			Activity pop;
			while (!activities.isEmpty()) {
				pop = activities.pop();
				if (pop != null) {
					pop.finish();
				}
				delete(pop);
			}
		}
	}

	public void clear() {
		activities.clear();
	}
}
