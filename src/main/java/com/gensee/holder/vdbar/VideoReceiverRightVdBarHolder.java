/*
 * A viewer-side video bar holder that adds an audio indicator view to the base receiver bar and
 * picks which floating buttons to show by layout style. initComp must run first, since the setters
 * dereference imgAudioDefView without a null check. The normal layout always hides the hand image,
 * and it shows the full-screen image only when the listener's UI mode allows it.
 */
package com.gensee.holder.vdbar;

import android.view.View;
import android.widget.ImageView;

import com.gensee.webcast.R;

/**
 * 观看者右侧父布局
 *
 */
public class VideoReceiverRightVdBarHolder extends ReceiverVDBarHolder {

	private View audioDefView;
	private ImageView imgAudioDefView;

	public VideoReceiverRightVdBarHolder(View view, Object obj) {
		super(view, obj);
	}

	@Override
	protected void initComp(Object obj) {
		super.initComp(obj);
		audioDefView = findViewById(R.id.relAudioDef);
		imgAudioDefView = (ImageView) findViewById(R.id.ivAudioDef);
		imgAudioDefView.setSelected(false);
	}

	/**
	 * 对外显示按钮的接口
	 *
	 * @param style
	 */
	public void showVideoFloatBtn(int style) {
		// The style codes are 1 for normal buttons with the title, 2 for normal buttons without
		// it, and 3 for the full-screen buttons; any other value changes nothing.
		switch (style) {
			case 1:
				showNorBtn(true, true);
				break;

			case 2:
				showNorBtn(false, true);
				break;
			case 3:
				showFullBtn();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onSwitchToFullScreen() {
	}

	@Override
	protected void showNorBtn(boolean isShowTitle, boolean isDoublePorait) {
		super.showNorBtn(isShowTitle, isDoublePorait);
		showImageFullScreen(false);
		setImageHandVisible(false);
	}

	@Override
	protected void onContentSwitchClick() {
	}

	public void onLocalVideoSwitchClick(View view) {
	}

	protected void onMicSwitchClick(View view) {
	}

	@Override
	protected void onShowFloatTitle(int style) {
	}

	public void showAudioDefView(boolean show) {
		if (audioDefView != null) {
			audioDefView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setImgAudoiDefViewSelect(boolean select){
		imgAudioDefView.setSelected(select);
	}

	@Override
	public void showImageFullScreen(boolean isShow) {
		// The image is hidden when isShow is false, or when a listener exists and bit 0 of its UI
		// mode is clear. For example, mode 2 gives 2&1=0, so the image stays hidden even for true;
		// mode 3 shows it.
		boolean isGone = (listener != null && (listener.getUIMode() & 1) != 1)
				|| !isShow;

		super.showImageFullScreen(!isGone);
	}

	@Override
	public void resetStatus() {
		super.resetStatus();
		imgAudioDefView.setBackground(null);
	}
}
