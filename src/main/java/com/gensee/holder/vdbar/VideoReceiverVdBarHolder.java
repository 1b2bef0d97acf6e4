/*
 * A viewer-side video bar holder that adds video-switch, camera-switch and local-video-switch
 * buttons to the right bar, along with an audio indicator view. The holder registers itself as
 * click listener for these buttons. onClick sends each tap on to onVdBarListener, cast to
 * OnReceiverVideoBarListener, after scheduling the delayed dismissal of the floating buttons.
 * Visibility depends on the layout style and on bit 0 of the listener's UI mode, so listener must
 * be set before any visibility method runs.
 */
package com.gensee.holder.vdbar;

import android.view.View;
import android.widget.ImageView;

import com.gensee.core.RTLive;
import com.gensee.webcast.R;

/**
 * 观看者右侧父布局
 *
 */
public class VideoReceiverVdBarHolder extends ReceiverVDBarHolder {

	private ImageView imgVideoSwitch;

	private View audioDefView;
	private ImageView imgAudioDefView;
	private ImageView imgCameraSwitch;
	private ImageView imgLocalVideoSwitch;

	public VideoReceiverVdBarHolder(View view, Object obj) {
		super(view, obj);
	}

	/**
	 * Any onVdBarListener given to this holder must implement this interface, because onClick
	 * casts to it, and any other type throws ClassCastException on these three buttons.
	 */
	public interface OnReceiverVideoBarListener extends ReceiverVDBarHolder.OnVdBarListener {
		void onCameraSwitchClick(View v);

		void onVideoSwitchClick(View v);

		void onLocalVideoSwitchClick(View v);
	}

	@Override
	protected void onShowFloatTitle(int style) {
		if (onVdBarListener != null) {
			onVdBarListener.onShowFloatTitle(style);
		}
	}

	@Override
	protected void initComp(Object obj) {
		super.initComp(obj);
		// The three switch buttons are looked up inside rightBar, while the audio views are
		// searched through the holder's own findViewById.
		imgVideoSwitch = (ImageView) rightBar.findViewById(R.id.imgVideoSwitch);
		audioDefView = findViewById(R.id.relAudioDef);
		// Registering the holder as listener sends these button taps into onClick below.
		imgVideoSwitch.setOnClickListener(this);
		imgAudioDefView = (ImageView) findViewById(R.id.ivAudioDef);
		imgAudioDefView.setSelected(false);
		imgCameraSwitch = (ImageView) rightBar.findViewById(R.id.imgCameraSwitch);
		imgCameraSwitch.setOnClickListener(this);
		imgLocalVideoSwitch = (ImageView) rightBar.findViewById(R.id.imgLocalVideoSwitch);
		imgLocalVideoSwitch.setOnClickListener(this);
	}

	/**
	 * 对外显示按钮的接口
	 *
	 * @param style
	 */
	public void showVideoFloatBtn(int style) {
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
	public void onClick(View v) {
		// The base class handles its own buttons first, and the id checks then only react to the
		// three buttons added here.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.imgVideoSwitch) {
			delayDismissFloatBtns();
			if (onVdBarListener != null) {
				((OnReceiverVideoBarListener) onVdBarListener).onVideoSwitchClick(v);
			}
		} else if (id == R.id.imgCameraSwitch) {
			delayDismissFloatBtns();
			if (onVdBarListener != null) {
				((OnReceiverVideoBarListener) onVdBarListener).onCameraSwitchClick(v);
			}
		} else if (id == R.id.imgLocalVideoSwitch) {
			delayDismissFloatBtns();
			if (onVdBarListener != null) {
				((OnReceiverVideoBarListener) onVdBarListener).onLocalVideoSwitchClick(v);
			}
		}
	}

	@Override
	protected void onSwitchToFullScreen() {
	}

	@Override
	protected void showFullBtn() {
		super.showFullBtn();
		// In the full-screen layout the video-switch button is always hidden, whatever the UI
		// mode.
		imgVideoSwitch.setVisibility(View.GONE);
	}

	@Override
	protected void showNorBtn(boolean isShowTitle, boolean isDoublePorait) {
		super.showNorBtn(isShowTitle, isDoublePorait);
		// The second flag also decides whether the video-switch button may show.
		showVideoSwitchBtn(isDoublePorait);
	}

	/**
	 * In the attendee layout the camera and local-video buttons are hidden. The hand image appears
	 * only while RTLive reports the live session started.
	 */
	public void showAttendeeButtons() {
		imgCameraSwitch.setVisibility(View.GONE);
		imgLocalVideoSwitch.setVisibility(View.GONE);
		showVideoSwitchBtn(true);
		setImageHandVisible(RTLive.getIns().isLiveStart());
		showImageFullScreen(true);
	}

	public void showCameraSwitchBtn(boolean isShow) {
		imgCameraSwitch.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void showLocalVideoSwitchBtn(boolean isShow) {
		imgLocalVideoSwitch.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setLocalVideoSwitchBtnSelected(boolean selected) {
		imgLocalVideoSwitch.setSelected(selected);
	}

	public void showVideoSwitchBtn(boolean isShow) {
		// This check is the reverse of the right-side holder: a set bit 0 hides the button. For
		// example, mode 1 gives GONE, while mode 2 with isShow true gives VISIBLE.
		boolean isGone = (listener.getUIMode() & 1) == 1;

		imgVideoSwitch.setVisibility(isGone || !isShow ? View.GONE : View.VISIBLE);
	}

	public void selectVideoSwitchBtn(boolean isSelect) {
		imgVideoSwitch.setSelected(isSelect);
	}

	public void showAudioDefView(boolean show) {
		if (audioDefView != null) {
			audioDefView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setImgAudoiDefViewSelect(boolean select){
		imgAudioDefView.setSelected(select);
	}

	/**
	 * This returns the state last set by selectVideoSwitchBtn, or set by the view itself.
	 */
	public boolean isVideoSwitchSelected() {
		return imgVideoSwitch.isSelected();
	}

	@Override
	protected void onContentSwitchClick() {
	}

	public void onLocalVideoSwitchClick(View view) {
	}

	protected void onMicSwitchClick(View view) {
	}
}
