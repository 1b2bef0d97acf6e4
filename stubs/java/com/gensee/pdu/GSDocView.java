// Stand-in for the native document renderer: a plain View that shows the current page's image
// and its annotations, and passes annotation touches to DocViewImpl.
package com.gensee.pdu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.doc.CtrlMode;
import com.gensee.doc.DrawMode;
import com.gensee.doc.LINE_SIZE;

/**
 * The doc module drives it through the Handler from getHandler(): 138 goto page, 140 page image
 * ready, 142 animation step (obj: the PduPage), 136/141 annotation added or changed, 135 pointer
 * moved, 144 annotations removed.
 */
public class GSDocView extends View {

    public interface OnDocViewEventListener {
        boolean onDoubleClicked(GSDocView docView);

        /**
         * A horizontal swipe ended: direction -1 towards the left (next page), 1 towards the right.
         */
        boolean onEndHDirection(GSDocView docView, int direction);

        boolean onSingleClicked(GSDocView docView);
    }

    private final DocViewImpl docViewImpl = new DocViewImpl();
    private final Matrix pageToView = new Matrix();
    private final Matrix viewToPage = new Matrix();
    private PduPage page;
    private Bitmap pageBitmap;
    private Bitmap shownBitmap;
    private String bitmapPath;
    private OnDocViewEventListener onDocViewEventListener;
    private GestureDetector gestureDetector;

    private final Handler docHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 138:
                case 140:
                case 142:
                    if (msg.obj instanceof PduPage) {
                        showPage((PduPage) msg.obj);
                    }
                    break;
                case 135:
                case 136:
                case 141:
                case 144:
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    public GSDocView(Context context) {
        this(context, null);
    }

    public GSDocView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSDocView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onDocViewEventListener != null && onDocViewEventListener.onSingleClicked(GSDocView.this);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onDocViewEventListener != null && onDocViewEventListener.onDoubleClicked(GSDocView.this);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (onDocViewEventListener != null && e1 != null
                        && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                    return onDocViewEventListener.onEndHDirection(GSDocView.this, velocityX < 0 ? -1 : 1);
                }
                return false;
            }
        });
    }

    /**
     * The Handler the doc module sends its drawing messages to.
     */
    @Override
    public Handler getHandler() {
        // Android's View.getHandler gives the window's Handler only while the view is attached and
        // null otherwise; this override always returns the view's own main-looper Handler, even
        // before attachment or after detachment.
        return docHandler;
    }

    public void setAnnoAction(AnnoAction annoAction) {
        docViewImpl.setAnnoAction(annoAction);
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
        onDocViewEventListener = listener;
    }

    public void setOnDocLabelListener(DocViewImpl.OnDocLabelListener listener) {
        docViewImpl.setOnDocLabelListener(listener);
    }

    public void setOnReAndUndoListener(OnReAndUndoListener listener) {
        docViewImpl.setOnReAndUndoListener(listener);
    }

    public void setCtrlMode(CtrlMode ctrlMode) {
        docViewImpl.setCtrlMode(ctrlMode);
    }

    public void setAnnoMakeType(DrawMode drawMode) {
        docViewImpl.setAnnoMakeType(drawMode);
    }

    public void setStrokeWidth(LINE_SIZE size) {
        docViewImpl.setStrokeWidth(size);
    }

    public void setPaintColor(int color) {
        docViewImpl.setPaintColor(color);
    }

    public void eraseAll() {
        docViewImpl.eraseAll();
    }

    public void undoStep() {
        docViewImpl.undoStep();
    }

    public void redoStep() {
        docViewImpl.redoStep();
    }

    public int getUndoStackSize() {
        return docViewImpl.getUndoStackSize();
    }

    public int getRedoStackSize() {
        return docViewImpl.getRedoStackSize();
    }

    /**
     * Shows a page image that does not come from the room's documents (a recording's page).
     * Needs PduPage's file directory; false when the image could not be stored.
     */
    public boolean showPageImage(int docId, int pageId, byte[] image) {
        final PduPage p = new PduPage(docId, pageId);
        if (!p.setContent(image)) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                showPage(p);
            }
        });
        return true;
    }

    private void showPage(PduPage newPage) {
        page = newPage;
        shownBitmap = null;
        docViewImpl.setPage(newPage);
        invalidate();
    }

    /**
     * Shows a ready picture instead of a room page (recorded playback); it has no annotations.
     */
    public void showPage(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                page = null;
                docViewImpl.setPage(null);
                shownBitmap = bitmap;
                invalidate();
            }
        });
    }

    /**
     * Decodes the page image once per file, scaled down to about the view's size.
     */
    private Bitmap getPageBitmap(PduPage p) {
        String path = p.getPath();
        if (path == null) {
            return null;
        }
        if (!path.equals(bitmapPath)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            int maxSide = Math.max(getWidth(), getHeight()) * 2;
            while (maxSide > 0 && Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            pageBitmap = BitmapFactory.decodeFile(path, opts);
            bitmapPath = path;
        }
        return pageBitmap;
    }

    /**
     * Fits the page into the view, centred; annotations use the same mapping.
     */
    private void updateMatrix(PduPage p, Bitmap bitmap) {
        float pw = p.getImgWidth() > 0 ? p.getImgWidth() : (bitmap != null ? bitmap.getWidth() : getWidth());
        float ph = p.getImgHeight() > 0 ? p.getImgHeight() : (bitmap != null ? bitmap.getHeight() : getHeight());
        pageToView.reset();
        if (pw > 0 && ph > 0 && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(getWidth() / pw, getHeight() / ph);
            pageToView.setScale(scale, scale);
            pageToView.postTranslate((getWidth() - pw * scale) / 2f, (getHeight() - ph * scale) / 2f);
        }
        pageToView.invert(viewToPage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PduPage p = page;
        if (p == null) {
            Bitmap shown = shownBitmap;
            if (shown != null && getWidth() > 0 && getHeight() > 0) {
                float scale = Math.min((float) getWidth() / shown.getWidth(), (float) getHeight() / shown.getHeight());
                Matrix m = new Matrix();
                m.setScale(scale, scale);
                m.postTranslate((getWidth() - shown.getWidth() * scale) / 2f, (getHeight() - shown.getHeight() * scale) / 2f);
                canvas.drawBitmap(shown, m, null);
            }
            return;
        }
        Bitmap bitmap = getPageBitmap(p);
        updateMatrix(p, bitmap);
        if (bitmap != null) {
            Matrix m = new Matrix();
            float sx = p.getImgWidth() > 0 ? (float) p.getImgWidth() / bitmap.getWidth() : 1f;
            float sy = p.getImgHeight() > 0 ? (float) p.getImgHeight() / bitmap.getHeight() : 1f;
            m.setScale(sx, sy);
            m.postConcat(pageToView);
            canvas.drawBitmap(bitmap, m, null);
        }
        for (AbsAnno anno : p.getAnnos()) {
            anno.draw(canvas, pageToView);
        }
        AbsAnno pointer = p.getPointer();
        if (pointer != null) {
            pointer.draw(canvas, pageToView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (page != null && docViewImpl.getCtrlMode() == CtrlMode.EDIT) {
            updateMatrix(page, pageBitmap);
            if (docViewImpl.onTouchEvent(event, viewToPage)) {
                return true;
            }
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
