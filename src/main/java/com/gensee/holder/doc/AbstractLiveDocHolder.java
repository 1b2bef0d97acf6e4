/*
 * Keeps the doc holder's normal and full-screen layouts apart and tracks which doc is open, so the
 * default view appears only when that doc closes. initComp stores the root's original layout
 * params in bottomParam and in the root's tag; showFullScreen replaces the root's params, and
 * getLayoutParam hands back the saved ones so a caller can restore them through layout(). Taps on
 * the doc go to the float bar, and almost every bar method forwards to barHolder, which exists
 * only once initComp has run. Doc callbacks record the current doc id and post view changes to the
 * UI thread, where onPageShown gives subclasses a hook after each page change.
 */
package com.gensee.holder.doc;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gensee.callback.IDocCallBack;
import com.gensee.glive.live.BaseLiveActivity;
import com.gensee.holder.BaseHolder;
import com.gensee.holder.IVDClickListener;
import com.gensee.holder.vdbar.VDBarHolder;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.AnnoFreepenEx;
import com.gensee.pdu.AnnoPointerEx;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.view.GSDocViewGx;
import com.gensee.webcast.R;

/**
 * The doc area of the video and doc room, for a viewer (ReceiverLiveDocHolder) or the publisher
 * (PublishLiveDocHolder). It renders the doc, passes taps and full-screen requests to
 * IVDClickListener through its float bar, and shows the default view while no doc page is open.
 */
public abstract class AbstractLiveDocHolder extends BaseHolder
        implements GSDocView.OnDocViewEventListener, IDocCallBack {

    private GSDocViewGx docViewGx;
    /**
     * The root's params as first laid out, kept so the normal layout can be restored after
     * showFullScreen swaps them out.
     */
    private RelativeLayout.LayoutParams bottomParam;
    protected IVDClickListener listener;
    protected VDBarHolder barHolder;
    private View defView;
    private View linNetDisconnected;
    /**
     * Id of the doc whose page was last shown. After onDocGotoPage(3, ...), onDocClosed(5) changes
     * nothing, while onDocClosed(3) brings the default view back.
     */
    private int curDocId = 0;

    public AbstractLiveDocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    /** The float bar over the doc, built from the holder's root. */
    protected abstract VDBarHolder createBarHolder();

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        bottomParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        // The tag holds a second reference, which getLayoutParam falls back to when the field is
        // null.
        rootView.setTag(bottomParam);
        docViewGx = (GSDocViewGx) findViewById(R.id.docView);
        docViewGx.setOnDocViewClickedListener(this);
        docViewGx.setBackgroundColor(getContext().getResources().getColor(R.color.doc_default_bg));
        // These setters are called on the annotation classes, not on docViewGx, so the drawables
        // apply to every doc view that uses those classes.
        AnnoPointerEx.setPointerCircleDrawable((BitmapDrawable) getContext().getResources().getDrawable(
                R.drawable.anno_arrow));
        AnnoPointerEx.setPointerCrossDrawable((BitmapDrawable) getContext().getResources().getDrawable(
                R.drawable.anno_pointer_cross));
        AnnoFreepenEx.setFreepenExDrawable((BitmapDrawable) getContext().getResources().getDrawable(
                R.drawable.freepen_ex));
        defView = findViewById(R.id.relDef);
        linNetDisconnected = findViewById(R.id.linDocNetDisconnected);
        // Built last, once the views exist; every bar method below dereferences barHolder, so none
        // may run before initComp.
        barHolder = createBarHolder();
    }

    public RelativeLayout.LayoutParams getLayoutParam() {
        // Falls back to the copy saved in the tag.
        if (bottomParam == null)
            bottomParam = (RelativeLayout.LayoutParams) rootView.getTag();
        return bottomParam;
    }

    public GSDocViewGx getDocView() {
        return docViewGx;
    }

    public void showFullScreen() {
        // Replaces the root's params with a new object, so bottomParam still holds the normal
        // layout for a later layout() call.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showNormalScreen() {
    }

    /** Full screen while the phone stays upright: the doc fills the screen with the full bar. */
    public void showPortraitDocFullScreen() {
        showFullScreen();
        // The bar is switched to its full-screen form (type 3) to match the enlarged doc.
        showDocFloatBtn(IVDClickListener.LOC_FULL);
    }

    public void showPortraitDocNorScreen() {
    }

    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    public void setVDListener(IVDClickListener vdListener) {
        listener = vdListener;
        // The listener is kept here and also handed to the bar, which forwards the bar's own
        // button clicks to it.
        barHolder.setVDListener(vdListener);
    }

    /** @param locType 1 normal layout on top, 2 normal layout in the tab area, 3 full screen */
    public void showDocFloatBtn(int locType) {
        barHolder.showDocFloatBtn(locType);
    }

    public void continueShowBtn() {
        barHolder.continueShowBtn();
    }

    public void delayDismissFloatBtns() {
        barHolder.delayDismissFloatBtns();
    }

    public void dismisssFloatBtns() {
        barHolder.dismisssFloatBtns();
    }

    public void dismissOwnBtn() {
        barHolder.dismissOwnBtn();
    }

    public void updateHand(String strTime, boolean isHand) {
        barHolder.updateHand(strTime, isHand);
    }

    public void setImageHandVisible(boolean isVisible) {
        barHolder.setImageHandVisible(isVisible);
    }

    public void showDefView(boolean isShow) {
        if (defView != null) {
            defView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /** The "network disconnected" note over the doc while the phone has no network. */
    public void showLinDocLoadNetDisconnected() {
        if (linNetDisconnected != null) {
            // Assumes the holder's context is a BaseLiveActivity; any other context would make
            // this cast throw.
            boolean noNet = ((BaseLiveActivity) getContext()).isNoNet();
            linNetDisconnected.setVisibility(noNet ? View.VISIBLE : View.GONE);
        }
    }

    public void onDashangEnable(boolean enable) {
    }

    public void setOrientation(int orientation) {
    }

    /**
     * @return false when the back key was used up here
     */
    public boolean onBackPressed() {
        // The default of true means the back key is not consumed here, so the caller handles it.
        return true;
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void release() {
        // Only the bar's buttons are dismissed here; the doc view itself is left as it is.
        barHolder.dismisssFloatBtns();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public boolean onDoubleClicked(GSDocView docView) {
        return false;
    }

    @Override
    public boolean onEndHDirection(GSDocView docView, int direction) {
        return false;
    }

    @Override
    public boolean onSingleClicked(GSDocView docView) {
        // Returning true tells the doc view that the single tap has been handled.
        barHolder.showFloatBtns();
        return true;
    }

    @Override
    public void show(boolean isShow) {
        // The doc view is hidden along with the root rather than only through the root's
        // visibility.
        docViewGx.setVisibility(isShow ? View.VISIBLE : View.GONE);
        super.show(isShow);
    }

    @Override
    public void onDocJoinConfirm(boolean bRet) {

    }

    @Override
    public void onDocOpened(PduDoc doc) {

    }

    @Override
    public void onDocClosed(int docId) {
        // Only the currently shown doc restores the default view; the change is posted so it runs
        // on the UI thread.
        if (curDocId == docId) {
            post(new Runnable() {
                @Override
                public void run() {
                    showDefView(true);
                }
            });
        }
    }

    @Override
    public void onDocGotoPage(int docId, int pageId, int aniStep) {
        // Set before posting, so a close that arrives before the runnable runs still matches this
        // doc.
        curDocId = docId;
        post(new Runnable() {
            @Override
            public void run() {
                showDefView(false);
                onPageShown();
            }
        });
    }

    /** Runs on the UI thread after a page change has hidden the default view. */
    protected void onPageShown() {
    }

    @Override
    public void onDocGotoAnimation(int docId, int pageId, int step) {

    }

    @Override
    public void onDocSavedOnServer(int docId, boolean bRet, boolean savedByMyself) {

    }

    @Override
    public void onDocPageReady(int docId, PduPage page, byte[] data) {

    }

    @Override
    public void onDocPageSize(int pageWidth, int pageHeight) {

    }

    @Override
    public void onDocReceiveAnno(int docId, int pageId, AbsAnno pAnno) {

    }

    @Override
    public void onDocRemoveAnno(int docId, int pageId, long llAnnoId) {

    }
}
