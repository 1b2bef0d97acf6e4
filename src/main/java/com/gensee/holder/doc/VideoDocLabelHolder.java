/*
 * Drives a drawing toolbar laid over a shared document view during a live session. Taps on pen,
 * stroke size, eraser, clear, undo/redo and exit are forwarded to the base class's doc view
 * (mGsDocViewGx). Three panels (a main bar, a pen-options bar with a color bar, and a color pop-up
 * with a circle preview) are shown or hidden together. setOrientation lays the panels along the
 * left edge in landscape or along the bottom in portrait, and offsets the document view by the
 * bar's thickness. RTLive flags (doc-label enable, host join) decide whether the bar may appear,
 * and initComp must run first because it binds every view.
 */
package com.gensee.holder.doc;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gensee.core.RTLive;
import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;
import com.gensee.glive.live.LiveAcitivity;
import com.gensee.pdu.DocViewImpl;
import com.gensee.util.ResManager;
import com.gensee.utils.GenseeLog;
import com.gensee.view.CircleView;
import com.gensee.view.ColorBar;
import com.gensee.webcast.R;

public class VideoDocLabelHolder extends DocLabelHolder implements ColorBar.ColorChangeListener, DocViewImpl.OnDocLabelListener {

    /**
     * Main bar: an outer container plus an inner row, whose width (landscape) or height (portrait)
     * setOrientation sets to doc_videodoc_label_size.
     */
    private RelativeLayout docLabelFirst;
    private LinearLayout lyDocLabelFirst;
    /**
     * Pen-options bar holding the size buttons and colorBar; its left and right groups switch
     * orientation and gravity with the screen.
     */
    private RelativeLayout docLabelSecond;
    private LinearLayout lyDocLabelSecond;
    private LinearLayout lyDocLabelSecondLeft;
    private LinearLayout lyDocLabelSecondRight;
    /**
     * Color pop-up holding circleView; shown or hidden by colorChange's visible flag.
     */
    private RelativeLayout docLabelPop;
    private LinearLayout lyDocLabelPopSecond;
    private LinearLayout lyDocLabelPopSecondRight;
    private ColorBar colorBar;
    private CircleView circleView;
    private ImageView penSelectIv;
    private ImageView penSizeOneIv;
    private ImageView penSizeThreeIv;
    private ImageView penSizeSixIv;
    private ImageView penRubberIv;
    private ImageView penClearIv;
    private ImageView penExitIv;
    private LinearLayout penExitLy;

    /**
     * Document area that is shifted aside while the bar shows; its parent must be a
     * RelativeLayout, because its layout params are cast to RelativeLayout.LayoutParams.
     */
    private RelativeLayout docLayoutView;
    private static final String TAG = "VideoDocLabelHolder";
    /**
     * May stay null; every call site checks it before notifying.
     */
    private OnDocLabelExitListener onDocLabelExitListener;

    public void setOnDocLabelExitListener(OnDocLabelExitListener onDocLabelExitListener) {
        this.onDocLabelExitListener = onDocLabelExitListener;
    }

    public VideoDocLabelHolder(View hldView, Object data) {
        super(hldView, data);
    }

    /**
     * Must be called before showVideoDocLabel, setOrientation or the process* methods, which all
     * read this view's layout params; passing a view that is not a RelativeLayout throws
     * ClassCastException.
     */
    public void setDocViewLayout(View docViewLayout) {
        this.docLayoutView = (RelativeLayout) docViewLayout;
    }

    @Override
    protected void initComp(Object data) {
        // Top-level panels and buttons are found from the holder's root, while the inner rows,
        // colorBar and circleView are found inside their own panel.
        docLabelFirst = (RelativeLayout) findViewById(R.id.doc_label_first_rl);
        lyDocLabelFirst = (LinearLayout) findViewById(R.id.doc_label_first_ly);
        docLabelSecond = (RelativeLayout) findViewById(R.id.doc_label_second_rl);
        lyDocLabelSecond = (LinearLayout) docLabelSecond.findViewById(R.id.doc_videodoc_label_second);
        lyDocLabelSecondLeft = (LinearLayout) docLabelSecond.findViewById(R.id.doc_videodoc_label_second_left);
        lyDocLabelSecondRight = (LinearLayout) docLabelSecond.findViewById(R.id.doc_videodoc_label_second_right);
        colorBar = (ColorBar) docLabelSecond.findViewById(R.id.docColorBar);
        // Registers this holder so that color picks reach colorChange.
        colorBar.setOnColorChangerListener(this);

        docLabelPop = (RelativeLayout) findViewById(R.id.doc_label_pop_rl);
        lyDocLabelPopSecond = (LinearLayout) docLabelPop.findViewById(R.id.doc_videodoc_label_second_pop);
        lyDocLabelPopSecondRight = (LinearLayout) docLabelPop.findViewById(R.id.doc_videodoc_label_second_pop_right);
        circleView = (CircleView) docLabelPop.findViewById(R.id.docCircleView);

        penSelectIv = (ImageView) findViewById(R.id.doc_videodoc_pen);
        penSelectIv.setOnClickListener(this);
        penSizeOneIv = (ImageView) findViewById(R.id.doc_videodoc_size_one_iv);
        penSizeOneIv.setOnClickListener(this);
        penSizeThreeIv = (ImageView) findViewById(R.id.doc_videodoc_size_three_iv);
        penSizeThreeIv.setOnClickListener(this);
        penSizeSixIv = (ImageView) findViewById(R.id.doc_videodoc_size_six_iv);
        penSizeSixIv.setOnClickListener(this);
        penRubberIv = (ImageView) findViewById(R.id.doc_videodoc_rubber);
        penRubberIv.setOnClickListener(this);
        penClearIv = (ImageView) findViewById(R.id.doc_videodoc_clear);
        penClearIv.setOnClickListener(this);
        penPreStepIv = (ImageView) findViewById(R.id.doc_videodoc_pre);
        penPreStepIv.setOnClickListener(this);
        penNextStepIv = (ImageView) findViewById(R.id.doc_videodoc_next);
        penNextStepIv.setOnClickListener(this);
        // Undo and redo start disabled; onRoomJoinSuccess later enables them from the doc view's
        // stack sizes.
        penPreStepIv.setEnabled(false);
        penNextStepIv.setEnabled(false);
        penExitIv = (ImageView) findViewById(R.id.doc_videodoc_exit);
        penExitIv.setOnClickListener(this);
        penExitLy = (LinearLayout) findViewById(R.id.doc_videodoc_exit_ly);

        // mGsDocViewGx is first used only after the base setup, so super.initComp must stay ahead
        // of the listener registration and initPenStyle.
        super.initComp(data);
        mGsDocViewGx.setOnDocLabelListener(this);
        initPenStyle();

        ((LiveAcitivity)getContext()).addToSkinSwitchList(this);
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    public void onSwitchSkin() {
        super.onSwitchSkin();
        lyDocLabelFirst.setBackgroundColor(getContext().getResources().getColor(ResManager.getColorId("doc_videodoc_label_first")));
        lyDocLabelSecond.setBackgroundColor(getContext().getResources().getColor(ResManager.getColorId("doc_videodoc_label_second")));
        penSelectIv.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("selector_pen_video_doc_iv")));
        penRubberIv.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("selector_pen_video_doc_rubber_iv")));
        penClearIv.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("selector_pen_video_doc_clear_pressed_iv")));
        penPreStepIv.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("selector_pen_video_doc_pre_step__iv")));
        penNextStepIv.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("selector_pen_video_doc_next_step__iv")));
        penExitIv.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("pen_video_doc_close")));
        penSizeOneIv.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("selector_pen_video_doc_size_one_iv")));
        penSizeThreeIv.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("selector_pen_video_doc_size_three_iv")));
        penSizeSixIv.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("selector_pen_video_doc_size_six_iv")));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.doc_videodoc_pen:
            // The draw type is set to PEN on every pen tap, even when the tap turns the pen off,
            // so a later rubber-off leaves PEN in place rather than ERASE.
            mGsDocViewGx.setAnnoMakeType(DrawMode.PEN);
            penSelectIv.setSelected(!penSelectIv.isSelected());
            // Turning the pen on opens the options bar, enters EDIT mode and reports a label
            // start. Turning it off hides the options bar and circle and returns to SIGHT.
            if (penSelectIv.isSelected()) {
                docLabelSecond.setVisibility(View.VISIBLE);
                mGsDocViewGx.setCtrlMode(CtrlMode.EDIT);
                if (onDocLabelExitListener != null) {
                    onDocLabelExitListener.onDocLabelStart();
                }
            } else {
                setDocLabelSecondVisibleGone();
                mGsDocViewGx.setCtrlMode(CtrlMode.SIGHT);
            }
            // The rubber is cleared on a pen tap, and the rubber case clears the pen, so the two
            // are never both selected after a click.
            if (penRubberIv.isSelected()) {
                penRubberIv.setSelected(!penRubberIv.isSelected());
            }
            break;
        case R.id.doc_videodoc_size_one_iv:
            // Button "one" maps to LINE_SIZE.L, "three" to M and "six" to H; selectPenStyleSize
            // then highlights only the tapped button.
            mGsDocViewGx.setStrokeWidth(LINE_SIZE.L);
            selectPenStyleSize(view);
            break;
        case R.id.doc_videodoc_size_three_iv:
            mGsDocViewGx.setStrokeWidth(LINE_SIZE.M);
            selectPenStyleSize(view);
            break;
        case R.id.doc_videodoc_size_six_iv:
            mGsDocViewGx.setStrokeWidth(LINE_SIZE.H);
            selectPenStyleSize(view);
            break;
        case R.id.doc_videodoc_rubber:
            // Selecting the rubber enters EDIT with ERASE. Deselecting only returns to SIGHT and
            // leaves the draw type as ERASE until the pen is tapped again.
            penRubberIv.setSelected(!penRubberIv.isSelected());
            if (penRubberIv.isSelected()) {
                mGsDocViewGx.setCtrlMode(CtrlMode.EDIT);
                mGsDocViewGx.setAnnoMakeType(DrawMode.ERASE);
            } else {
                mGsDocViewGx.setCtrlMode(CtrlMode.SIGHT);
            }
            if (penSelectIv.isSelected()) {
                setDocLabelSecondVisibleGone();
                penSelectIv.setSelected(false);
            }
            break;
        case R.id.doc_videodoc_clear:
            // Strokes are erased in the doc view first, then resetStatus from the base class runs.
            mGsDocViewGx.eraseAll();
            resetStatus();
            break;
        case R.id.doc_videodoc_pre:
            penPreStep();
            break;
        case R.id.doc_videodoc_next:
            penNextStep();
            break;
        case R.id.doc_videodoc_exit:
            // Exit goes through the disable path (panels hidden, pen off, SIGHT mode) before the
            // listener hears onDocLabelExit.
            onPublishDocLabelEnable(false);
            if (onDocLabelExitListener != null) {
                onDocLabelExitListener.onDocLabelExit();
            }
            break;
        }
    }

    /**
     * Restores defaults: medium stroke with the "three" button highlighted, black paint, SIGHT
     * mode, pen and rubber off, and the color bar reset. The button highlight and LINE_SIZE.M must
     * be changed together.
     */
    private void initPenStyle() {
        selectPenStyleSize(penSizeThreeIv);
        penSelectIv.setSelected(false);
        mGsDocViewGx.setPaintColor(getContext().getResources().getColor(R.color.pen_black));
        mGsDocViewGx.setStrokeWidth(LINE_SIZE.M);
        mGsDocViewGx.setCtrlMode(CtrlMode.SIGHT);
        penRubberIv.setSelected(false);
        colorBar.resetValue();
    }

    /**
     * Compares ids so that exactly the matching button is selected. Passing penSizeSixIv gives
     * one=false, three=false, six=true, and a view that is none of the three deselects all of
     * them.
     */
    private void selectPenStyleSize(View view) {
        penSizeOneIv.setSelected(penSizeOneIv.getId() == view.getId());
        penSizeThreeIv.setSelected(penSizeThreeIv.getId() == view.getId());
        penSizeSixIv.setSelected(penSizeSixIv.getId() == view.getId());
    }

    @Override
    public void colorChange(int color, int position, boolean visible) {
        if (circleView != null) {
            circleView.setCurrentColorAndPosition(color, position, visible);
        }
        docLabelPop.setVisibility(visible ? View.VISIBLE : View.GONE);
        mGsDocViewGx.setPaintColor(color);
    }

    public void showVideoDocLabel(boolean show) {
        // Showing reads the activity's requested orientation: a value equal to
        // Configuration.ORIENTATION_PORTRAIT gets the portrait layout, and any other value gets
        // the landscape one.
        if (show) {
            if (((Activity) getContext()).getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                setOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else {
                setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            }
        } else {
            // Hiding zeroes both margins so the document view fills its area again, then collapses
            // all three panels.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) docLayoutView.getLayoutParams();
            params.leftMargin = 0;
            params.bottomMargin = 0;
            docLayoutView.setLayoutParams(params);
            exitPenLabel();
        }
    }

    /**
     * Hides the options bar and also the circle preview, so no color preview stays on screen
     * without its bar.
     */
    public void setDocLabelSecondVisibleGone() {
        docLabelSecond.setVisibility(View.GONE);
        if (circleView != null) {
            circleView.setVisibilityGone();
        }
    }

    public void setOrientation(int orientation) {
        // The color bar and circle are re-oriented before the early returns below, so they follow
        // rotation even while the panels stay hidden.
        if (colorBar != null) {
            colorBar.setOrientation(orientation);
        }
        if (circleView != null) {
            circleView.setOrientation(orientation);
        }
        // When doc labels are disabled globally, the document view's margins are left exactly as
        // they were.
        if (!RTLive.getIns().isDocLabelEnable()) {
            GenseeLog.w(TAG, " setOrientation isDocLabelEnable is false, then return");
            return;
        }
        // For a host whose main bar is hidden, no space is reserved, so the document keeps its
        // full area.
        if (RTLive.getIns().isInitHostJoin() && docLabelFirst.getVisibility() != View.VISIBLE) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: the document view moves right by doc_videodoc_label_size, the main bar's
            // width. Say that dimension is 48px: leftMargin becomes 48 and bottomMargin 0.
            RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) docLayoutView.getLayoutParams();
            paramsRL.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.doc_videodoc_label_size);
            paramsRL.bottomMargin = 0;
            docLayoutView.setLayoutParams(paramsRL);

            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) docLabelFirst.getLayoutParams();
            leftParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            leftParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // addRule with 0 clears the bottom-alignment left by a portrait pass, because
            // RelativeLayout rules persist on reused params. Without it the bar would stay pinned
            // to the bottom.
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            docLabelFirst.setLayoutParams(leftParams);
            RelativeLayout.LayoutParams lyParams = (RelativeLayout.LayoutParams) lyDocLabelFirst.getLayoutParams();
            lyParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.doc_videodoc_label_size);
            lyParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lyDocLabelFirst.setLayoutParams(lyParams);
            lyDocLabelFirst.setOrientation(LinearLayout.VERTICAL);

            // The options bar sits just right of the main bar, offset by the same label size, and
            // its inner row takes the second-bar width.
            RelativeLayout.LayoutParams middleParams = (RelativeLayout.LayoutParams) docLabelSecond.getLayoutParams();
            middleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            middleParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            middleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            middleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            middleParams.bottomMargin = 0;
            middleParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.doc_videodoc_label_size);
            docLabelSecond.setLayoutParams(middleParams);
            lyParams = (RelativeLayout.LayoutParams) lyDocLabelSecond.getLayoutParams();
            lyParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.doc_videodoc_label_second_size);
            lyParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lyDocLabelSecond.setLayoutParams(lyParams);

            // The color bar becomes a vertical strip, doc_color_bar_view_height wide, and both
            // button groups stack vertically centered on the horizontal axis.
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) colorBar.getLayoutParams();
            linearLayoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.doc_color_bar_view_height);
            linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            colorBar.setLayoutParams(linearLayoutParams);
            lyDocLabelSecond.setOrientation(LinearLayout.VERTICAL);
            lyDocLabelSecondLeft.setOrientation(LinearLayout.VERTICAL);
            lyDocLabelSecondLeft.setGravity(Gravity.CENTER_HORIZONTAL);
            lyDocLabelSecondRight.setOrientation(LinearLayout.VERTICAL);
            lyDocLabelSecondRight.setGravity(Gravity.CENTER_HORIZONTAL);

            // The pop-up is offset by doc_videodoc_label_whole_size so that it sits beyond the two
            // bars.
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) docLabelPop.getLayoutParams();
            rightParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rightParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            rightParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.doc_videodoc_label_whole_size);
            rightParams.bottomMargin = 0;
            docLabelPop.setLayoutParams(rightParams);
            lyParams = (RelativeLayout.LayoutParams) lyDocLabelPopSecond.getLayoutParams();
            lyParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.doc_color_bar_pop_height);
            lyParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lyDocLabelPopSecond.setLayoutParams(lyParams);

            linearLayoutParams = (LinearLayout.LayoutParams) circleView.getLayoutParams();
            linearLayoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.doc_color_bar_pop_height);
            linearLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            circleView.setLayoutParams(linearLayoutParams);
            lyDocLabelPopSecond.setOrientation(LinearLayout.VERTICAL);
            lyDocLabelPopSecondRight.setOrientation(LinearLayout.VERTICAL);
        } else {
            // Portrait mirrors the landscape steps along the bottom edge. With the same 48px, the
            // document gets leftMargin 0 and bottomMargin 48, and the bars stack upward from the
            // bottom.
            RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) docLayoutView.getLayoutParams();
            paramsRL.leftMargin = 0;
            paramsRL.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.doc_videodoc_label_size);
            docLayoutView.setLayoutParams(paramsRL);

            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) docLabelFirst.getLayoutParams();
            leftParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            leftParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Here the left-alignment is cleared and the bottom-alignment added, undoing a
            // previous landscape pass.
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            docLabelFirst.setLayoutParams(leftParams);
            RelativeLayout.LayoutParams lyParams = (RelativeLayout.LayoutParams) lyDocLabelFirst.getLayoutParams();
            lyParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lyParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.doc_videodoc_label_size);
            lyDocLabelFirst.setLayoutParams(lyParams);
            lyDocLabelFirst.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams middleParams = (RelativeLayout.LayoutParams) docLabelSecond.getLayoutParams();
            middleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            middleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            middleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            middleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            middleParams.leftMargin = 0;
            // The options bar sits above the main bar through a bottom margin equal to the label
            // size, and its left margin is reset from landscape.
            middleParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.doc_videodoc_label_size);
            docLabelSecond.setLayoutParams(middleParams);
            lyParams = (RelativeLayout.LayoutParams) lyDocLabelSecond.getLayoutParams();
            lyParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lyParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.doc_videodoc_label_second_size);
            lyDocLabelSecond.setLayoutParams(lyParams);

            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) colorBar.getLayoutParams();
            linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.doc_color_bar_view_height);
            colorBar.setLayoutParams(linearLayoutParams);
            lyDocLabelSecond.setOrientation(LinearLayout.HORIZONTAL);
            lyDocLabelSecondLeft.setOrientation(LinearLayout.HORIZONTAL);
            lyDocLabelSecondLeft.setGravity(Gravity.CENTER_VERTICAL);
            lyDocLabelSecondRight.setOrientation(LinearLayout.HORIZONTAL);
            lyDocLabelSecondRight.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) docLabelPop.getLayoutParams();
            rightParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rightParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            rightParams.leftMargin = 0;
            // The pop-up sits above both bars at doc_videodoc_label_whole_size from the bottom.
            rightParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.doc_videodoc_label_whole_size);
            docLabelPop.setLayoutParams(rightParams);
            lyParams = (RelativeLayout.LayoutParams) lyDocLabelPopSecond.getLayoutParams();
            lyParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lyParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.doc_color_bar_pop_height);
            lyDocLabelPopSecond.setLayoutParams(lyParams);

            linearLayoutParams = (LinearLayout.LayoutParams) circleView.getLayoutParams();
            linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.doc_color_bar_pop_height);
            circleView.setLayoutParams(linearLayoutParams);
            lyDocLabelPopSecond.setOrientation(LinearLayout.HORIZONTAL);
            lyDocLabelPopSecondRight.setOrientation(LinearLayout.HORIZONTAL);
        }

    }

    public void onDocLabelEnable(boolean enable) {
        // Enabling acts only while the main bar is hidden, so repeated enable calls do not re-run
        // the layout. Only the main bar is shown here, because the options bar waits for a pen
        // tap.
        if (enable) {
            if (docLabelFirst.getVisibility() != View.VISIBLE) {
                docLabelFirst.setVisibility(View.VISIBLE);
                showVideoDocLabel(enable);
            }
        } else {
            // Disabling hides everything and also resets color, stroke width and mode through
            // initPenStyle.
            showVideoDocLabel(enable);
            exitPenLabel();
            initPenStyle();
        }
    }

    public void onPublishDocLabelEnable(boolean enable) {
        // Enabling opens straight into drawing: both bars visible, the pen selected, EDIT mode
        // with PEN, and a start notification. It runs only if the main bar was hidden.
        if (enable) {
            if (docLabelFirst.getVisibility() != View.VISIBLE) {
                docLabelFirst.setVisibility(View.VISIBLE);
                docLabelSecond.setVisibility(View.VISIBLE);
                penSelectIv.setSelected(true);
                mGsDocViewGx.setCtrlMode(CtrlMode.EDIT);
                penRubberIv.setSelected(false);
                mGsDocViewGx.setAnnoMakeType(DrawMode.PEN);
                showVideoDocLabel(enable);
                if (onDocLabelExitListener != null) {
                    onDocLabelExitListener.onDocLabelStart();
                }
            }
        } else {
            // Unlike onDocLabelEnable(false), this keeps the chosen color and stroke width; it
            // only turns off pen and rubber and returns to SIGHT.
            showVideoDocLabel(enable);
            exitPenLabel();
            penSelectIv.setSelected(false);
            mGsDocViewGx.setCtrlMode(CtrlMode.SIGHT);
            penRubberIv.setSelected(false);
        }
    }

    private void exitPenLabel() {
        // The pop-up and options bar (with the circle) are hidden along with the main bar, so no
        // sub-panel outlives the bar.
        docLabelPop.setVisibility(View.GONE);
        setDocLabelSecondVisibleGone();
        docLabelFirst.setVisibility(View.GONE);
    }

    public void hostJoin() {
        // This reveals the exit button container; no method here hides it again.
        penExitLy.setVisibility(View.VISIBLE);
    }

    public void processShowDocLabel(int confType) {
        // Both low bits set hides the panels. For example, confType 3 hides them, while confType 1
        // or 2 falls through to the host or viewer path depending on RTLive's host-join flag.
        if ((confType & 0x1) == 0x1 && (confType & 0x2) == 0x2) {
            exitPenLabel();
        } else {
            if (RTLive.getIns().isInitHostJoin()) {
                processPublishShowDocLabel();
            } else {
                processWatchShowDocLabel();
            }
        }
    }

    private void processWatchShowDocLabel() {
        // Viewer path: when labels are enabled and the bar is hidden, it opens the main bar,
        // reopens the options bar only if the pen was still selected, and lays out for the
        // orientation.
        if (RTLive.getIns().isDocLabelEnable()) {
            if (docLabelFirst.getVisibility() != View.VISIBLE) {
                docLabelFirst.setVisibility(View.VISIBLE);
                if(penSelectIv.isSelected()){
                    docLabelSecond.setVisibility(View.VISIBLE);
                }
                showVideoDocLabel(true);
            }
        } else {
            // When labels are disabled, it collapses only if a margin shows the bar is still laid
            // out, which avoids redundant hides.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) docLayoutView.getLayoutParams();
            if (params.leftMargin > 0 || params.bottomMargin > 0) {
                showVideoDocLabel(false);
            }
        }
    }

    private void processPublishShowDocLabel() {
        // Host path: a hidden bar collapses any leftover margins, and a visible bar is re-laid out
        // for the current orientation.
        if (docLabelFirst.getVisibility() != View.VISIBLE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) docLayoutView.getLayoutParams();
            if (params.leftMargin > 0 || params.bottomMargin > 0) {
                showVideoDocLabel(false);
            }
        } else {
            showVideoDocLabel(true);
        }
    }

    @Override
    public void onDocLabelStart() {
        // Doc-view callback registered in initComp: the options bar and circle are hidden when the
        // view reports a label start.
        if (docLabelSecond.getVisibility() == View.VISIBLE) {
            setDocLabelSecondVisibleGone();
        }
    }

    @Override
    public void onDocLabelStop() {
        // The options bar is reshown on stop whether or not the pen is selected.
        if (docLabelSecond.getVisibility() != View.VISIBLE) {
            docLabelSecond.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDocLabelSingleClick() {
        // Taps toggle the options bar only while the pen is selected, and an INVISIBLE bar is left
        // as it is.
        if (penSelectIv.isSelected()) {
            if (docLabelSecond.getVisibility() == View.VISIBLE) {
                setDocLabelSecondVisibleGone();
            } else if (docLabelSecond.getVisibility() == View.GONE) {
                docLabelSecond.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public long getAnnoEraseUserId() {
        // Returns the local user's id only when a self user exists and this is not a host join.
        // Otherwise it returns 0.
        long userId = 0;
        if (RTLive.getIns().getSelf() != null && !RTLive.getIns().isInitHostJoin()) {
            userId = RTLive.getIns().getSelf().getId();
        }
        return userId;
    }

    public void onRoomReconnect() {
        // While reconnecting, undo, redo, clear and rubber are all disabled; the pen and size
        // buttons stay usable.
        penPreStepIv.setEnabled(false);
        penNextStepIv.setEnabled(false);
        penClearIv.setEnabled(false);
        penRubberIv.setEnabled(false);
    }

    public void onRoomJoinSuccess() {
        // Undo and redo follow the doc view's stacks. With an undo stack of 2 and a redo stack of
        // 0, the previous-step button is enabled and the next-step button disabled.
        penClearIv.setEnabled(true);
        penRubberIv.setEnabled(true);
        penPreStepIv.setEnabled(mGsDocViewGx.getUndoStackSize() > 0);
        penNextStepIv.setEnabled(mGsDocViewGx.getRedoStackSize() > 0);
    }

    /**
     * onDocLabelStart fires from a pen-on tap and from the publish enable path; onDocLabelExit
     * fires only from the exit button.
     */
    public interface OnDocLabelExitListener {
        void onDocLabelExit();

        void onDocLabelStart();
    }

    /**
     * A selected pen button is what counts as labeling being started.
     */
    public boolean isDocLabelStart() {
        return penSelectIv.isSelected();
    }

    /**
     * The toolbar is open exactly when the main bar is VISIBLE.
     */
    public boolean isDocLabelOpen() {
        return docLabelFirst.getVisibility() == View.VISIBLE;
    }
}
