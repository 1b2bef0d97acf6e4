/*
 * A base for video-window holders in different modes: subclasses must supply full and normal
 * screen switching and the showing and dismissing of floating buttons. showVideoFloatBtn and
 * onActivityResult do nothing by default, so subclasses override only the ones they need, and
 * layout applies the given parameters to the root view.
 */
package com.gensee.holder.video;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.glive.OnActivityResult;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.IVDClickListener;

/**
 * 不同模式下视频窗口所需要做的事情的抽象接口
 * 
 * 
 */
public abstract class AbstractVideoHolder extends BaseHolder implements
		OnActivityResult {

	public AbstractVideoHolder(View view, Object obj) {
		super(view, obj);
	}

	public void layout(RelativeLayout.LayoutParams params) {
		rootView.setLayoutParams(params);
	}

	public abstract void showFullScreen();

	public abstract void showNormalScreen();

	public abstract void continueShowBtn();

	public abstract void dismisssFloatBtns();

	public abstract void dismissOwnBtn();

	public abstract void delayDismissFloatBtns();

	public abstract void setVDListener(IVDClickListener l);

	
	public void showVideoFloatBtn(int style) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
