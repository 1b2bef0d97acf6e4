/*
 * Shows the local camera preview as a small floating window inside the RelativeLayout passed in as
 * the holder's object. The preview is sized to a 16:9 box whose width is a fifth of one display
 * dimension, and the window is placed by left and bottom margins from the parent's bottom-left
 * corner. initComp wires the views and the touch listener, and setOrientation and the posted
 * OnVideoOpen runnable rebuild the size and reset the position. onTouch either drags the window
 * or, on a short tap, hit-tests the close button and the microphone holder by screen coordinates.
 * removeView detaches the window and sets bRemoveFlag, which blocks re-layout until restoreView
 * re-adds it at the last dragged position.
 */
package com.gensee.glivesdk.holder.pad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.core.RTLive;
import com.gensee.glivesdk.glive.BaseActivity;
import com.gensee.glivesdk.glivesdk.R;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.pad.PadMicHolder;
import com.gensee.permission.PermissionUtils;
import com.gensee.permission.PermissionsHelper;
import com.gensee.util.GenseeUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.beauty.GSLocalVideoView;

import java.util.Calendar;

public class PadReceiverLocalVideoHolder extends BaseHolder implements ILocalVideoView.OnCameraPermissionListener, View.OnTouchListener {
    /**
     * Largest movement in raw pixels on each axis between down and up for a touch to count as a
     * tap rather than a drag.
     */
    private static int SINGLE_CLICK_DISTANCE = 10;
    /**
     * Longest time in milliseconds between down and up for a tap.
     */
    private static int SINGLE_CLICK_TIME_INTERVER = 300;
    private RelativeLayout rlTmpTop;
    private GSLocalVideoView localTextureVideoView;
    private ImageView ivBg;
    private ImageView ivClose;

    private RelativeLayout.LayoutParams portraitLayoutParams;
    private RelativeLayout.LayoutParams landScapeLayoutParams;

    /**
     * Left and bottom margins of the floating window in parentRootView, used in both orientations;
     * they stay -1 until initDefaultPosition runs and are then changed by dragging.
     */
    private int portraitLeft = -1;
    private int portraitBottom = -1;

    /**
     * Raw screen coordinates of the previous touch event, so each move applies only the delta
     * since that event.
     */
    private int lastLeft = 0;
    private int lastTop = 0;
    /**
     * True while the window is detached by removeView; setOrientation and OnVideoOpen then skip
     * layout, and restoreView only acts when it is set.
     */
    private boolean bRemoveFlag = false;
    private RelativeLayout rlBorder;
    private RelativeLayout parentRootView;

    private PadMicHolder mPadMicHolder;

    /**
     * Background and border are toggled together: off on removeView, back on in restoreView.
     */
    private void showBorder(boolean isShow) {
        ivBg.setVisibility(isShow ? View.VISIBLE : View.GONE);
        rlBorder.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public PadReceiverLocalVideoHolder(View rootView, Object object) {
        super(rootView, object);
        // The object must be the RelativeLayout hosting rootView; onTouch clamps drags to its size
        // and removeView/restoreView detach from and re-add to it.
        parentRootView = (RelativeLayout) object;

    }


    @Override
    public void onCameraPermission() {
        // When PermissionUtils reports the camera permission as already requested, a dialog with
        // the no-permission message is posted instead of asking again; otherwise PermissionsHelper
        // requests the permission and opens the preview.
        if (PermissionUtils.isCameraPermissionRequested()) {
            post(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.gl_package_no_camera_perssmion),
                            getString(R.string.gl_i_known));
                }
            });
        } else {
            PermissionsHelper.requestCameraPermissionAndOpen((BaseActivity) getActivity(), localTextureVideoView);
        }
    }

    @Override
    public int onCameraPermissionCheck(Context context, String s) {
        // Returns 0 whatever the context and string.
        return 0;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Also reached from onTouch when a tap lands on ivClose; this hides the window with GONE,
        // unlike show(false), which keeps it attached at 1x1.
        if (viewId == R.id.receiverLocalVideoCloseIv) {
            RTLive.getIns().videoCloseCamera();
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initComp(Object object) {
        localTextureVideoView = (GSLocalVideoView) findViewById(R.id.receiverlocalvideoview);
        localTextureVideoView.setOnCameraPermissionListener(this);
        ivBg = (ImageView) findViewById(R.id.receiverlocalvideoviewIv);
        ivClose = (ImageView) findViewById(R.id.receiverLocalVideoCloseIv);
        rlTmpTop = (RelativeLayout) findViewById(R.id.tmpTop);
        rlBorder = (RelativeLayout) findViewById(R.id.border_rl);
        // Initial sizing assumes landscape and only takes effect if the camera is already open at
        // this point.
        setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        // The whole window is the drag surface; taps on the close and mic areas are detected by
        // hand in onTouch.
        rootView.setOnTouchListener(this);

        mPadMicHolder = new PadMicHolder(rootView.findViewById(R.id.receiverLocalVideo_mic_rel), false);
    }

    @Override
    protected void initData(Object object) {

    }

    public void setLocalTextureVideoView() {
        RTLive.getIns().setLocalTextureVideoView(localTextureVideoView);
    }

    public void setOrientation(int ori) {
        // The capture orientation is updated on every call, even when the layout step below is
        // skipped.
        localTextureVideoView.setOrientation(GenseeUtils.getVideoCaptureOrientation(ori));
        GenseeLog.d("RTLive test video setOrientation isVideoOpen" + RTLive.getIns().isVideoCameraOpen());
        // Size and position are rebuilt only while the camera is open, not during the initial host
        // join, and while the window is attached.
        if (RTLive.getIns().isVideoCameraOpen() && !RTLive.getIns().isInitHostJoin() && !bRemoveFlag) {
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                setPotraitLayoutParams();
            } else {
                setLandScapeParams();
            }
            // Each orientation change that passes the check resets the window to its default
            // corner, discarding any drag.
            initDefaultPosition();
        }
    }

    /**
     * Example: heightPixels 1000 gives width 200, a 4:3 height of 266 and a 16:9 height of 112, so
     * nOffset is 77 and both vertical margins are -77.
     */
    private void setPotraitLayoutParams() {
        // Computed once and cached, so later calls reuse the first size even if display metrics
        // change.
        if (portraitLayoutParams == null) {
            // Starts from a copy of the preview's current params, keeping whatever they already
            // held.
            portraitLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
            double widthL = getContext().getResources().getDisplayMetrics().heightPixels;

            widthL = widthL * 0.2;
            portraitLayoutParams.width = (int) (widthL);
            // The 4:3 height is used only to derive the negative margins, not as the final size.
            int height = (4 * portraitLayoutParams.width / 3);
            //根据宽度算高度
            widthL = portraitLayoutParams.width / (16 / (double) 9);
            int wHeight = (int) widthL;
            int nOffset = (height - wHeight) / 2;
            portraitLayoutParams.height = wHeight;
            portraitLayoutParams.topMargin = -nOffset;
            portraitLayoutParams.bottomMargin = -nOffset;
            // Centered in its parent, so the negative margins trim equal amounts above and below.
            portraitLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        }
        localTextureVideoView.setLayoutParams(portraitLayoutParams);

        double widthL = portraitLayoutParams.width;

        // The margin dimension is added to both width and height, so the background is slightly
        // larger than the preview on every side.
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.gl_pad_receiver_localvideo_bianjie);
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
        bgParams.width = portraitLayoutParams.width + margin;
        // Repeats the 16:9 calculation, so this matches portraitLayoutParams.height plus the
        // margin.
        bgParams.height = (int) (widthL / (16 / (double) 9)) + margin;
        ivBg.setLayoutParams(bgParams);

        //设置头戴块的大小
        RelativeLayout.LayoutParams tmpTopParams = new RelativeLayout.LayoutParams(bgParams.width, bgParams.height);
        // A fresh LayoutParams carries no rules, so rlTmpTop is placed by RelativeLayout defaults
        // at the background's size.
        rlTmpTop.setLayoutParams(tmpTopParams);

        //设置边界块大小
        RelativeLayout.LayoutParams rlBorderParams = (RelativeLayout.LayoutParams) rlBorder.getLayoutParams();
        // Example: a preview height of 112 gives a border height of 48.
        rlBorderParams.height = (int) (portraitLayoutParams.height / 2.3);
        rlBorder.setLayoutParams(rlBorderParams);
    }

    /**
     * Same steps as setPotraitLayoutParams but based on widthPixels; for example, widthPixels 1920
     * gives width 384, 16:9 height 216, 4:3 height 512 and margins of -148.
     */
    private void setLandScapeParams() {
        if (landScapeLayoutParams == null) {
            landScapeLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
            double widthL = getContext().getResources().getDisplayMetrics().widthPixels;
            widthL = widthL * 0.2;
            landScapeLayoutParams.width = (int) (widthL);
            int height = (4 * landScapeLayoutParams.width / 3);
            //根据宽度算高度
            widthL = landScapeLayoutParams.width / (16 / (double) 9);
            int wHeight = (int) widthL;
            int nOffset = (height - wHeight) / 2;
            landScapeLayoutParams.height = wHeight;
            landScapeLayoutParams.topMargin = -nOffset;
            landScapeLayoutParams.bottomMargin = -nOffset;
            landScapeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        }
        localTextureVideoView.setLayoutParams(landScapeLayoutParams);

        double widthL = landScapeLayoutParams.width;

        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.gl_pad_receiver_localvideo_bianjie);
        RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
        bgParams.width = landScapeLayoutParams.width + margin;
        bgParams.height = (int) (widthL / (16 / (double) 9)) + margin;
        ivBg.setLayoutParams(bgParams);

        //设置头戴块的大小
        RelativeLayout.LayoutParams tmpTopParams = new RelativeLayout.LayoutParams(bgParams.width, bgParams.height);
        rlTmpTop.setLayoutParams(tmpTopParams);

        //设置边界块大小
        RelativeLayout.LayoutParams rlBorderParams = (RelativeLayout.LayoutParams) rlBorder.getLayoutParams();
        rlBorderParams.height = (int) (landScapeLayoutParams.height / 2.3);
        rlBorder.setLayoutParams(rlBorderParams);
    }

    /**
     * Both margins come from the same dimension, so the default spot is the same distance from the
     * parent's left and bottom edges.
     */
    public void initDefaultPosition() {
        portraitLeft = getContext().getResources().getDimensionPixelSize(R.dimen.gl_pad_receiver_localvideo_margin);
        portraitBottom = getContext().getResources().getDimensionPixelSize(R.dimen.gl_pad_receiver_localvideo_margin);
        setPosition();
    }

    /**
     * Posted so the layout work runs later on the view's message queue rather than in the caller's
     * frame.
     */
    public void onVideoOpen() {
        PadReceiverLocalVideoHolder.OnVideoOpen onVideoOpen = new PadReceiverLocalVideoHolder.OnVideoOpen();
        post(onVideoOpen);
    }

    private class OnVideoOpen implements Runnable {
        @Override
        public void run() {
            // Ignores the open event while the window is detached; restoreView lays it out again
            // instead.
            if (bRemoveFlag) {
                return;
            }
            // getContext must be an Activity; the requested orientation picks which cached size to
            // apply.
            if (((Activity) getContext()).getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                setPotraitLayoutParams();
            } else {
                setLandScapeParams();
            }
            initDefaultPosition();
            show(true);
        }
    }

    @Override
    public void show(boolean isShow) {
        // Hiding keeps the view attached and visible but shrinks it to 1x1, and only when it has a
        // parent; the next setPosition restores WRAP_CONTENT.
        if (!isShow) {
            if (rootView.getParent() != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                layoutParams.width = 1;
                layoutParams.height = 1;
                rootView.setLayoutParams(layoutParams);
            }
        } else {
            super.show(isShow);
        }
    }

    /**
     * Anchors rootView to the parent's bottom-left corner with the current margins and
     * WRAP_CONTENT size, which also undoes a show(false) shrink.
     */
    private void setPosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.leftMargin = portraitLeft;
        layoutParams.bottomMargin = portraitBottom;
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * Down time and position kept for the tap test on ACTION_UP and ACTION_CANCEL.
     */
    private long nDownTimeStamp;
    private int nDownx;
    private int nDowny;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Masking means extra-finger POINTER_DOWN and POINTER_UP events match no case and are
        // ignored.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastLeft = (int) event.getRawX();
                lastTop = (int) event.getRawY();
                nDownx = lastLeft;
                nDowny = lastTop;
                nDownTimeStamp = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                int dx = x - lastLeft;
                int dy = y - lastTop;

                // Horizontal drag is clamped between 0 and the parent's width minus the view
                // width.
                portraitLeft += dx;
                if (portraitLeft < 0) {
                    portraitLeft = 0;
                }
                if ((portraitLeft + rootView.getWidth()) > parentRootView.getWidth()) {
                    portraitLeft = parentRootView.getWidth() - rootView.getWidth();
                }

                // Screen y grows downward, so the bottom margin shrinks as the finger moves down;
                // for example, a bottom margin of 40 with dy 15 becomes 25.
                portraitBottom -= dy;
                if (portraitBottom <= 0) {
                    portraitBottom = 0;
                }
                // If the window is taller than the parent, this clamp makes the margin negative.
                if ((portraitBottom + rootView.getHeight()) >= parentRootView.getHeight()) {
                    portraitBottom = parentRootView.getHeight() - rootView.getHeight();
                }

                lastLeft = x;
                lastTop = y;
                // Reapplies the margins right away, so the window follows the finger on each move.
                setPosition();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                long nTimeStamp = Calendar.getInstance().getTimeInMillis();
                // Example: a down at (500, 800) and an up at (506, 797) after 120 ms is within 10
                // px and 300 ms, so it counts as a tap.
                if ((Math.abs(x - nDownx) <= SINGLE_CLICK_DISTANCE) && (Math.abs(y - nDowny) <= SINGLE_CLICK_DISTANCE)
                        && ((nTimeStamp - nDownTimeStamp) <= SINGLE_CLICK_TIME_INTERVER)) {
                    int[] listloc = new int[2];
                    ivClose.getLocationOnScreen(listloc);
                    // The hit test uses the down coordinates against ivClose's on-screen bounds,
                    // with both edges inclusive.
                    if ((nDownx >= listloc[0]) && (nDownx <= (listloc[0] + ivClose.getWidth()))) {
                        if (nDowny >= listloc[1] && nDowny <= (listloc[1] + ivClose.getHeight())) {
                            onClick(ivClose);
                        }
                    }

                    // Checked independently of the close button, so a tap where both areas overlap
                    // triggers both.
                    if (mPadMicHolder != null) {
                        listloc = new int[2];
                        mPadMicHolder.getRootView().getLocationOnScreen(listloc);
                        if ((nDownx >= listloc[0]) && (nDownx <= (listloc[0] + mPadMicHolder.getRootView().getWidth()))) {
                            if (nDowny >= listloc[1] && nDowny <= (listloc[1] + mPadMicHolder.getRootView().getHeight())) {
                                mPadMicHolder.closeMic();
                            }
                        }
                    }
                }
                break;
        }
        // Every event is consumed, including ones that match no case.
        return true;
    }

    public void removeView() {
        showBorder(false);
        rootView.setOnTouchListener(null);
        // The drag margins are kept, so restoreView can put the window back where it was.
        parentRootView.removeView(rootView);
        bRemoveFlag = true;
    }

    public void restoreView() {
        if (bRemoveFlag) {
            showBorder(true);
            rootView.setOnTouchListener(PadReceiverLocalVideoHolder.this);
            // New params carrying the saved margins, applied when the view is re-added.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 添加view
            if (((Activity) getContext()).getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                setPotraitLayoutParams();
            } else {
                setLandScapeParams();
            }
            layoutParams.bottomMargin = portraitBottom;
            layoutParams.leftMargin = portraitLeft;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            // The window is inserted right after the vote_ly child so it draws above it; without
            // that child it is appended last.
            View topView = parentRootView.findViewById(R.id.vote_ly);
            int index = parentRootView.indexOfChild(topView);
            // Detaches from any current parent first, because ViewGroup.addView throws when the
            // child already has a parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            if (index >= 0) {
                parentRootView.addView(rootView, index + 1, layoutParams);
            } else {
                parentRootView.addView(rootView, layoutParams);
            }
            bRemoveFlag = false;
        }
    }


    public GSLocalVideoView getlocalTextureVideoView() {
        return localTextureVideoView;
    }


    public RelativeLayout getTmpTop() {
        return rlTmpTop;
    }

    public void doCameraSwitch() {
        if (localTextureVideoView != null) {
            localTextureVideoView.doCameraSwitch();
        }
    }

    public void showLocalVideoScreen(boolean isShow) {
        localTextureVideoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setMicVisible(boolean isVisible) {
        // mPadMicHolder is created in initComp, so this and onLevel need initComp to have run.
        mPadMicHolder.setMicVisible(isVisible);
    }

    public void onLevel(int nLevel) {
        mPadMicHolder.onLevel(nLevel);
    }
}
