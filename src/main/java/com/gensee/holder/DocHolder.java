package com.gensee.holder;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gensee.callback.IDocCallBack;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.AnnoFreepenEx;
import com.gensee.pdu.AnnoPointerEx;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.PduDoc;
import com.gensee.pdu.PduPage;
import com.gensee.view.GSDocViewGx;
import com.gensee.webcast.R;

/**
 * Holder for the document view. It passes taps and full-screen requests to IVDClickListener, and
 * shows the default view when the document on screen is closed.
 */
public class DocHolder extends VDBarHolder
        implements GSDocView.OnDocViewEventListener, IDocCallBack {

    private GSDocViewGx docViewGx;
    private RelativeLayout.LayoutParams bottomParam;
    private IVDClickListener listener;
    /**
     * Id of the document last paged to. It stays 0 until the first onDocGotoPage.
     */
    private int curDocId = 0;
    public DocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    private OnDocMidTabListener onDocMidTabListener;

    public void setOnDocMidTabListener(OnDocMidTabListener onDocMidTabListener) {
        this.onDocMidTabListener = onDocMidTabListener;
    }

    @Override
    protected void initData(Object value) {

    }

    @Override
    protected void initComp(Object value) {
        // The starting layout params are also kept as the root's tag, so getLayoutParam can
        // recover them after showFullScreen replaces them.
        bottomParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        rootView.setTag(bottomParam);
        docViewGx = (GSDocViewGx) findViewById(R.id.docView);
        docViewGx.setOnDocViewClickedListener(this);
        docViewGx.setBackgroundColor(getContext().getResources().getColor(R.color.doc_default_bg));
        // These are static setters, so the drawables apply to every pointer and freepen
        // annotation, not just this view.
        AnnoPointerEx.setPointerCircleDrawable((BitmapDrawable) getContext().getResources().getDrawable(
                R.drawable.anno_arrow));
        AnnoPointerEx.setPointerCrossDrawable((BitmapDrawable) getContext().getResources().getDrawable(
                R.drawable.anno_pointer_cross));
        AnnoFreepenEx.setFreepenExDrawable((BitmapDrawable) getContext().getResources().getDrawable(
                R.drawable.freepen_ex));
        super.initComp(value);
    }

    public RelativeLayout.LayoutParams getLayoutParam() {
        // Falls back to the tag saved in initComp when the field is empty.
        if (bottomParam == null)
            bottomParam = (RelativeLayout.LayoutParams) rootView.getTag();
        return bottomParam;
    }

    public GSDocViewGx getDocView() {
        return docViewGx;
    }

    public void showFullScreen() {
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    public void setVDLisener(IVDClickListener vdListener) {
        listener = vdListener;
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
        // A single tap shows the float buttons and consumes the event. Double taps and swipe ends
        // return false and are left to the view.
        showFloatBtns();
        return true;
    }

    @Override
    public void show(boolean isShow) {
        docViewGx.setVisibility(isShow ? View.VISIBLE : View.GONE);
        super.show(isShow);
    }

    @Override
    protected void onContentSwitchClick() {
        // These callbacks need setVDLisener to have been called first, or they dereference null.
        listener.onFullContentSwitch(IVDClickListener.TYPE_DOC);
    }

    @Override
    protected void onShowFloatTitle(int visibility) {
        listener.onFloatBtnShow(IVDClickListener.TYPE_DOC, visibility);
    }

    @Override
    protected void onSwitchToFullScreen() {
        listener.onSwitchToFull(IVDClickListener.TYPE_DOC);
    }

    @Override
    public void onDocJoinConfirm(boolean bRet) {

    }

    @Override
    public void onDocOpened(PduDoc doc) {

    }

    @Override
    public void onDocClosed(int docId) {
        // Closing any other document is ignored; only the one on screen brings back the default
        // view.
        if (curDocId == docId) {
            // View changes are posted so that they run on the UI thread.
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
        // The id is recorded at once, not in the posted runnable, so a close that follows quickly
        // still matches.
        curDocId = docId;
        post(new Runnable() {
            @Override
            public void run() {
                showDefView(false);
                if (onDocMidTabListener != null) {
                    onDocMidTabListener.onDocGotoPage();
                }
            }
        });
    }

    /**
     * Called on the UI thread after each page change has hidden the default view.
     */
    public interface OnDocMidTabListener {
        void onDocGotoPage();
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
