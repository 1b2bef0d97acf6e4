/*
 * Shows a document page by driving a GLSwfRender inside a GL texture view that redraws only on
 * request. Page changes and animation steps arrive as messages on the view's own handler, which
 * hands prepared pages to setDocPage. The renderer then reopens the file and reports back through
 * onOpenComplete, which applies the page's animation step and notifies the listeners. Most
 * renderer work is posted with queueEvent so it runs on the GL thread. The renderer's timer
 * callbacks start and stop a self-rescheduling handler loop, and docPage, prePage and killTimer
 * carry state between the UI thread and the GL thread.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.gensee.GPUImage.GLTextureView;
import com.gensee.pdu.IGSDocZoom;
import com.gensee.pdu.PduPage;
import com.gensee.swf.GLSwfRender;
import com.gensee.swf.ISwfCallback;
import com.gensee.swf.OnOpenglRenderMaxListener;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;

import java.lang.ref.WeakReference;

public class GSSWFTextureView extends GLTextureView implements IGSGLDocView, IGSDocZoom,
        ISwfCallback, GLSwfRender.OnOpenFileListener, OnOpenglRenderMaxListener {

    private static final String TAG = "GSDocTextureView";
    /**
     * The page currently shown; its hashCode is passed to the renderer as the file id, and
     * onOpenComplete matches that id to ignore completions for pages that were already replaced.
     */
    private PduPage docPage;
    private DocViewExHanlder handler;
    private GLSwfRender glViewRender;
    /**
     * The page shown before the last setDocPage; onOpenComplete reads it once to detect stepping
     * back one page and then clears it.
     */
    private PduPage prePage;

    private OnPageOpenListener onPageOpenListener;
    private OnOpenglRenderMaxListener onOpenglRenderMaxListener;

    public void setOnPageOpenListener(OnPageOpenListener onPageOpenListener) {
        this.onPageOpenListener = onPageOpenListener;
    }

    public GSSWFTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSSWFTextureView(Context context) {
        super(context);
        init(context);
    }

    private OnDocFileOpen docExInterface;

    public void setDocExInterface(OnDocFileOpen docExInterface) {
        this.docExInterface = docExInterface;
    }

    private void init(Context context) {
        // The handler is created before the edit-mode check, so getHandler returns a handler even
        // in the layout editor, where no renderer exists.
        this.handler = new DocViewExHanlder(this);
        if (!isInEditMode()) {
            glViewRender = new GLSwfRender(this);
            setEGLConfigChooser(8, 8, 8, 8, 8, 8);
            setRenderer(glViewRender);
            // render only on request
            setRenderMode(0);
            // The view registers itself for open results and render-size limits; onOpenComplete,
            // onOpenFileFailure and onOpenGlRenderMax are called back through these.
            glViewRender.setOnOpenFileListener(this);
            glViewRender.setOnOpenglRenderMaxListener(this);
        }
    }

    private static class DocViewExHanlder extends Handler {
        /**
         * Held weakly so that delayed messages, such as the repeating timer, do not keep a
         * detached view alive; once it is collected, messages are dropped with a warning.
         */
        private WeakReference<GSSWFTextureView> docViewEx;

        public DocViewExHanlder(GSSWFTextureView docViewEx) {
            this.docViewEx = new WeakReference<>(docViewEx);
        }

        public void handleMessage(final Message msg) {
            final GSSWFTextureView view = docViewEx.get();
            if (null == view) {
                GenseeLog.w(TAG, "handleMessage view = " + view);
                return;
            }
            switch (msg.what) {
                // loop animation timer
                case 143:
                    GenseeLog.e(TAG, "handleMessage DOC_LOOP_ANIMATION ");
                    // The timer tick runs on the GL thread, and the next tick is scheduled from
                    // there 160 ms later. Checking killTimer after each tick stops the loop even
                    // when onKillTimer ran after this runnable was already queued, which
                    // removeMessages alone cannot catch.
                    view.queueEvent(new Runnable() {
                        public void run() {
                            view.callOnTimer();
                            if (!view.killTimer) {
                                sendEmptyMessageDelayed(143, 160L);
                            }
                        }
                    });
                    break;

                case 142:
                    // msg.obj may be null here; docPageAnimation ignores null and pages not yet
                    // opened.
                    view.docPageAnimation((PduPage) msg.obj);
                    break;
                // content received: log, then set the page like 138
                case 140:
                    PduPage docPage = view.docPage;
                    GenseeLog.i(TAG, "DOC_CMD_CONTENT_REC pdupage = " + msg.obj + " docPage = " + (docPage == null ? "null" : docPage.toString()));
                // msg.obj must be non-null, since equals is called on it; a page equal to the
                // current one is logged and not reopened.
                case 138:
                    docPage = view.docPage;
                    if (!msg.obj.equals(docPage)) {
                        view.setDocPage((PduPage) msg.obj);
                    } else {
                        GenseeLog.e(TAG, "handleMessage obj equal p pdupage = " + docPage);
                    }
                    break;

                default:
                    break;
            }

        }

    }

    private void docPageAnimation(final PduPage page) {
        // isRefreshAnnos is false from setDocPage until onOpenComplete for that page, so animation
        // requests that arrive while a file is still opening are skipped.
        if (page != null && page.isPrepare() && page.isRefreshAnnos()) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    glViewRender.goToAnimation(page.getAniStep(), true);
                }
            });
        }
    }

    private void setDocPage(final PduPage docPage) {
        // Only prepared pages are accepted; an unprepared or null page leaves the current page and
        // prePage untouched.
        if (docPage == null || !docPage.isPrepare()) {
            GenseeLog.w(TAG + " setDocPage page is unPrepared");
            return;
        }

        prePage = this.docPage;
        this.docPage = docPage;
        docPage.setRefreshAnnos(false);
        GenseeLog.d(TAG, "setDocPage aniStep = " + docPage.getAniStep() + " fileId = " + docPage.hashCode());
        // The path and animation step are handed over at once, but the reopen and redraw are
        // queued on the GL thread; closeDoc or resetDocPage before the queued work runs makes it
        // skip.
        glViewRender.setDocPage(docPage.getPath(), docPage.getAnimationPath(), docPage.getAniStep(), docPage.hashCode());
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (GSSWFTextureView.this.docPage != null) {
                    glViewRender.reOpenFile();
                    requestRender();
                }
            }
        });
    }

    private void callOnTimer() {
        glViewRender.callOnTimer();
    }

    /**
     * Messages posted through this handler are dispatched by DocViewExHanlder, not by the view's
     * default handler.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (docPage != null && glViewRender != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    PduPage page = docPage;
                    if (page != null) {
                        glViewRender.goToAnimation(page.getAniStep(), false);
                    }
                }
            });
        }
    }

    @Override
    public void setBackgroundColor(final int color) {
        if (!isInEditMode()) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    glViewRender.setBackgroundColor(color);
                    requestRender();
                }
            });
        }
    }

    public void setVisibility(int visibility) {
        // Becoming visible reapplies the current step without animation; hiding does nothing
        // beyond the superclass call.
        super.setVisibility(visibility);
        if (visibility != VISIBLE || docPage == null || glViewRender == null) {
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                PduPage page = docPage;
                if (page != null && glViewRender != null) {
                    glViewRender.goToAnimation(page.getAniStep(), false);
                }
            }
        });
    }

    @Override
    public void destroy() {
        setOnPageOpenListener(null);
        glViewRender.destroy();
    }

    @Override
    public void closeDoc() {
        // Unlike resetDocPage, this also closes the file in the renderer.
        glViewRender.closeFile();
        docPage = null;
    }

    @Override
    public void onDocBound(final RectF docRect, final int w, final int h) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                glViewRender.onDocBound(docRect, w, h);
                requestRender();
            }
        });
    }

    @Override
    public void onBeginDraw() {
        GenseeLog.d(TAG, "onBeginDraw");
    }

    @Override
    public void onEndDraw() {
        GenseeLog.d(TAG, "onEndDraw");
    }

    /**
     * Written on the UI thread by onSetTimer and onKillTimer, read on the GL thread by the timer
     * loop.
     */
    boolean killTimer;

    @Override
    public void onSetTimer() {
        GenseeLog.d(TAG, "onSetTimer");
        killTimer = false;
        // Sends the first tick at once; later ticks reschedule themselves from the handler.
        handler.sendEmptyMessage(143);
    }

    @Override
    public void onKillTimer() {
        GenseeLog.d(TAG, "onKillTimer");
        killTimer = true;
        // Removes a tick still waiting in the queue; a tick already running sees killTimer and
        // does not reschedule.
        handler.removeMessages(143);
    }

    @Override
    public void onNeedDraw() {
        GenseeLog.d(TAG, "onNeedDraw");
        requestRender();
    }

    @Override
    public void onOpenComplete(int per) {
        PduPage page = docPage;
        if (page != null) {
            GenseeLog.d(TAG, "onOpenComplete hasCode = " + page.hashCode() + " fileId = " + per);
            // Only the completion for the current page updates it; for example, if page A is
            // replaced by B before A finishes opening, A's id no longer matches and A's step is
            // not applied.
            if (page.hashCode() == per) {
                page.setFrameCount(glViewRender.getFrameCount());
                page.setRefreshAnnos(true);
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        PduPage docPage = GSSWFTextureView.this.docPage;
                        if (docPage != null) {
                            boolean anim = true;
                            PduPage prePage = GSSWFTextureView.this.prePage;
                            int aniStep = docPage.getAniStep();
                            // Moving back one page in the same document, for example from page 5
                            // to page 4, shows the page without animation; if that page's step is
                            // 0, the renderer's trigger value is used instead. prePage is cleared
                            // so this applies once.
                            if (prePage != null && prePage.getDocId() == docPage.getDocId() && (prePage.getPageId() - 1) == docPage.getPageId()) {
                                anim = false;
                                GSSWFTextureView.this.prePage = null;
                                if (aniStep == 0) {
                                    aniStep = glViewRender.getTriger();
                                }
                            }
                            glViewRender.goToAnimation(aniStep, anim);
                        }
                    }
                });
            }
        }

        // Listeners are told of every completion, including ones for pages that are no longer
        // current, together with the renderer's frame count.
        int count = glViewRender.getFrameCount();
        if (null != docExInterface) {
            docExInterface.onPageOpenComplete(per, count);
        }
        if (onPageOpenListener != null) {
            onPageOpenListener.onPageOpenComplete(per, count);
        }
    }

    @Override
    public int nextAnimation(final OnTaskRet taskRet) {
        // The step is computed on the GL thread, so the return value is always -1 and the real
        // trigger value reaches taskRet asynchronously.
        queueEvent(new Runnable() {
            public void run() {
                int triger = glViewRender.nextAnimation();
                if (taskRet != null) {
                    taskRet.onTaskRet(true, triger, "nextAnimation");
                }
            }
        });
        return -1;
    }

    @Override
    public void setLimitTextureCount(int count) {
        glViewRender.setLimitTextureCount(count);
    }

    @Override
    public void onOpenFileFailure(int reason) {
        if (onPageOpenListener != null) {
            onPageOpenListener.onPageOpenFileFailure(reason);
        }
    }

    @Override
    public void resetDocPage() {
        docPage = null;
    }

    @Override
    public void onOpenGlRenderMax(int w, int h) {
        OnOpenglRenderMaxListener renderMaxListener = onOpenglRenderMaxListener;
        if (renderMaxListener != null) {
            renderMaxListener.onOpenGlRenderMax(w, h);
        }
    }

    @Override
    public void setOnOpenglRenderMaxListener(OnOpenglRenderMaxListener listener) {
        this.onOpenglRenderMaxListener = listener;
    }

    private void gotoAnimation(final boolean loop) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                PduPage page = docPage;
                if (page != null) {
                    glViewRender.goToAnimation(page.getAniStep(), true);
                }
            }
        });
    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        // ... ignore
    }

    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // ... ignore
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // ... ignore
    }
}
