/*
 * Manages floating controls over a video or document area: a right-hand bar with hand-raise, video
 * toggle, full-screen and content-switch buttons that hides itself 3 seconds after being shown or
 * tapped. showFloatBtns toggles the bar, continueShowBtn keeps it open, and delayDismissFloatBtns
 * restarts the countdown. All three share one lazily created Runnable, so removeCallbacks can
 * cancel the pending hide. A location code of 1, 2 or 3 chooses which buttons show, and subclasses
 * supply the title visibility and button actions through hooks.
 */
package com.gensee.holder.vdbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.core.RTLive;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.IVDClickListener;
import com.gensee.webcast.R;

/**
 * Floating button bar over the video or document area. Subclasses add their own buttons to
 * rightBar.
 */
public abstract class VDBarHolder extends BaseHolder{
    protected View rightBar;
    /**
     * defView may be absent from a layout, which showDefView tolerates by checking for null.
     */
    private View linHand, defView, audioDefView;
    private ImageView imgHand, imgVideoSwitch, imgFullScreen, imgContentSwitch;
    private TextView txtHandTime;
    /**
     * Kept as one instance because removeCallbacks only cancels a pending hide when given the same
     * Runnable that was posted.
     */
    private Runnable disFloatBtnRun;
    protected IVDClickListener listener;
    public void setVDListener(IVDClickListener vdListener){
        this.listener = vdListener;
    }
    public VDBarHolder(View rootView, Object value) {
        super(rootView, value);
    }
    public void setImageHandVisible(boolean isVisible){
        linHand.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onClick(View v) {
        // Every tap except the content switch restarts the 3-second hide countdown. The hand
        // button reads imgHand's selected state, which only updateHand sets, to choose between
        // hand down and hand up.
        switch (v.getId() ) {
        case R.id.linHand:
            delayDismissFloatBtns();
            if(imgHand.isSelected()){
                RTLive.getIns().getRtSdk().roomHanddown(false, null);

            }else{
                RTLive.getIns().getRtSdk().roomHandup("", null);
            }

            break;
        case R.id.imgVideoSwitch:
            delayDismissFloatBtns();
            onVideoSwitchClick(v);
            // The selected state is read after the subclass hook, so any change the hook makes to
            // it decides whether the audio placeholder shows.
            audioDefView.setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
            break;
        case R.id.imgSwitchScreen:
            onSwitchToFullScreen();
            delayDismissFloatBtns();
            break;
        case R.id.imgSwitchContent:
            // Only the bar is hidden, at once and with no timer; the subclass title is left as it
            // is.
            dismissOwnBtn();
            onContentSwitchClick();
            break;
        default:
            break;
        }
    }

    protected void onVideoSwitchClick(View v){

    }

    protected void onContentSwitchClick() {
    }

    protected void onSwitchToFullScreen() {
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        rightBar = findViewById(R.id.rightBar);
        linHand = rightBar.findViewById(R.id.linHand);
        imgHand = (ImageView) linHand.findViewById(R.id.imgHand);
        txtHandTime = (TextView) linHand.findViewById(R.id.txtHandTime);

        imgVideoSwitch = (ImageView) rightBar.findViewById(R.id.imgVideoSwitch);
        imgContentSwitch = (ImageView) rightBar.findViewById(R.id.imgSwitchContent);
        imgFullScreen = (ImageView) rightBar.findViewById(R.id.imgSwitchScreen);
        defView = findViewById(R.id.relDef);
        audioDefView = findViewById(R.id.relAudioDef);

        linHand.setOnClickListener(this);
        imgVideoSwitch.setOnClickListener(this);
        imgContentSwitch.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);
    }
    private void initDismissRunnable(){
        if(disFloatBtnRun == null){
            disFloatBtnRun = new Runnable() {
                @Override
                public void run() {
                    dismisssFloatBtns();
                }
            };
        }

    }
    /**
     * Acts as a toggle. Any pending hide is cancelled first, so an older countdown cannot close a
     * freshly shown bar early. A visible bar hides at once; a hidden one is shown and set to hide
     * after 3000 ms.
     */
    public void showFloatBtns(){
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        if(rightBar.getVisibility() == View.VISIBLE) {
            dismisssFloatBtns();
        } else {
            showFloat();
            postDelayed(disFloatBtnRun, 3000);
        }
    }

    /**
     * Cancels the countdown without scheduling a new one, so the bar stays until something else
     * hides it.
     */
    public void continueShowBtn(){
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        if(rightBar.getVisibility() != View.VISIBLE) {
            showFloat();
        }
    }

    protected void showFloat(){
        rightBar.setVisibility(View.VISIBLE);
        onShowFloatTitle(View.VISIBLE);
    }

    protected abstract void onShowFloatTitle(int visible);

    public void delayDismissFloatBtns(){
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        postDelayed(disFloatBtnRun, 3000);
    }

    /**
     * Hides the bar and tells the subclass to hide its title, which the content-switch path in
     * onClick does not do.
     */
    public void dismisssFloatBtns(){
        dismissOwnBtn();
        onShowFloatTitle(View.GONE);

    }

    public void dismissOwnBtn(){
        rightBar.setVisibility(View.GONE);
    }

    /**
     * Codes 1 and 2 give the normal layout with or without the top position, and 3 gives full
     * screen; any other code leaves the buttons as they are. The video switch is never shown for a
     * document.
     */
    public void showDocFloatBtn(int locType){
        switch (locType){
        case 1:
            showNorBtn(true, false);
            break;

        case 2:
            showNorBtn(false, false);
            break;

        case 3:
            showFullBtn();
            break;
        }
    }

    public void showVideoFloatBtn(int locType){
        switch (locType){
        case 1:
            showNorBtn(true, true);
            break;

        case 2:
            showNorBtn(false, true);
            break;

        case 3:
            showFullBtn();
            break;
        }
    }

    /**
     * The hand button shows only when the live session has started and the location is top. The
     * video switch shows only for video while video is running; for example, code 2 on video hides
     * the hand button whatever the live state.
     */
    protected void showNorBtn(boolean isLocTop, boolean isVideo){
        setImageHandVisible(RTLive.getIns().isLiveStart() && isLocTop);
        imgContentSwitch.setVisibility(View.GONE);
        imgFullScreen.setVisibility(View.VISIBLE);
        showVideoSwitchBtn(isVideo ? RTLive.getIns().isVideoStart() : false);
    }

    /**
     * show or hide video open or close btn
     */
    public void showVideoSwitchBtn(boolean isShow) {
        imgVideoSwitch.setVisibility(isShow ? View.VISIBLE : View.GONE);

    }

    /**
     * In full screen the content switch takes the full-screen button's place, and the video switch
     * is always hidden.
     */
    protected void showFullBtn() {
        setImageHandVisible(RTLive.getIns().isLiveStart());
        imgContentSwitch.setVisibility(View.VISIBLE);
        imgFullScreen.setVisibility(View.GONE);
        imgVideoSwitch.setVisibility(View.GONE);
    }

    /**
     * The time text is set even when lowering the hand. The raised background is applied only when
     * the time label first becomes visible, so later time updates do not reset it.
     */
    public void updateHand(String strTime, boolean isHand){
        txtHandTime.setText(strTime);
        if(isHand) {
            imgHand.setSelected(true);
            if(txtHandTime.getVisibility() != View.VISIBLE) {
                txtHandTime.setVisibility(View.VISIBLE);
                linHand.setBackgroundResource(R.drawable.icon_hand_bg);
            }
        } else {
            txtHandTime.setVisibility(View.GONE);
            linHand.setBackgroundResource(R.drawable.cycle_gray_bg);
            imgHand.setSelected(false);
        }
    }
    public void showDefView(boolean isShow){
        if(defView != null) {
            defView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
