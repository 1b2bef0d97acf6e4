/*
 * The publisher's doc area: the shared doc view and float bar, plus three buttons that open the
 * doc panel, the page panel and the annotation toolbar. Those three holders are given from outside
 * through setters, and every use checks them for null, so a missing one only disables its button.
 * onResult takes a picture path, shrinks the picture by a power of two until it fits
 * MAX_PHOTO_SIZE, and opens it in the doc module as a JPEG named from the module's photo count.
 * onBackPressed closes whichever panel is open.
 */
package com.gensee.holder.doc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.gensee.core.RTLive;
import com.gensee.doc.IDocModule;
import com.gensee.holder.IVDClickListener;
import com.gensee.holder.vdbar.VDBarHolder;
import com.gensee.util.GenseeToast;
import com.gensee.utils.GenseeLog;
import com.gensee.webcast.R;

import java.io.ByteArrayOutputStream;

/**
 * The publisher's doc area: besides the doc and its full-screen bar it opens the doc panel (show a
 * doc, add a picture), the page panel and the annotation toolbar, and publishes a picture as a
 * new doc.
 */
public class PublishLiveDocHolder extends AbstractLiveDocHolder {
    private static final String TAG = "PublishLiveDocHolder";
    /** Pictures are scaled down until both sides fit this size before they are sent. */
    private static final int MAX_PHOTO_SIZE = 1280;
    private DocSelectHolder docSelectHolder;
    private PageSelectHolder pageSelectHolder;
    private VideoDocLabelHolder videoDocLabelHolder;

    public PublishLiveDocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initComp(Object value) {
        super.initComp(value);
        findViewById(R.id.imgDocSelect).setOnClickListener(this);
        findViewById(R.id.imgPageSelect).setOnClickListener(this);
        findViewById(R.id.imgDocLabel).setOnClickListener(this);
    }

    @Override
    protected VDBarHolder createBarHolder() {
        // Each bar event is forwarded to the listener as a doc event; listener may still be null
        // until setVDListener runs, hence the checks.
        return new VDBarHolder(rootView, null) {
            @Override
            protected void onShowFloatTitle(int visibility) {
                if (listener != null) {
                    listener.onFloatBtnShow(IVDClickListener.TYPE_DOC, visibility);
                }
            }

            @Override
            protected void onSwitchToFullScreen() {
                if (listener != null) {
                    listener.onSwitchToFull(IVDClickListener.TYPE_DOC);
                }
            }

            @Override
            protected void onContentSwitchClick() {
                if (listener != null) {
                    listener.onFullContentSwitch(IVDClickListener.TYPE_DOC);
                }
            }
        };
    }

    public void setDocSelectHolder(DocSelectHolder docSelectHolder) {
        this.docSelectHolder = docSelectHolder;
    }

    public void setPageSelectHolder(PageSelectHolder pageSelectHolder) {
        this.pageSelectHolder = pageSelectHolder;
    }

    public void setVideoDocLabelHolder(VideoDocLabelHolder videoDocLabelHolder) {
        this.videoDocLabelHolder = videoDocLabelHolder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgDocSelect:
                if (docSelectHolder != null) {
                    docSelectHolder.show(true);
                }
                break;
            case R.id.imgPageSelect:
                if (pageSelectHolder != null) {
                    pageSelectHolder.show(true);
                }
                break;
            case R.id.imgDocLabel:
                if (videoDocLabelHolder != null) {
                    // Toggles the toolbar by asking for the opposite of its current state.
                    videoDocLabelHolder.onPublishDocLabelEnable(!videoDocLabelHolder.isDocLabelOpen());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Publishes the picture at photoPath as a new doc named after the room's photo count.
     */
    public void onResult(String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the picture's size, so the sample factor can be chosen
        // without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int sample = 1;
        // Doubles until both sides fit: a 4000x3000 picture gives 4000 > 1280 at 1, 2000 > 1280 at
        // 2, then 1000 and 750 at 4, so sample ends at 4. A picture already within 1280 keeps 1.
        while (options.outWidth / sample > MAX_PHOTO_SIZE || options.outHeight / sample > MAX_PHOTO_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        IDocModule docModule = RTLive.getIns().getRtSdk().getDocModule();
        // A path that does not decode, or no doc module, ends with a log line and a toast; nothing
        // is sent.
        if (bitmap == null || docModule == null) {
            GenseeLog.w(TAG, "onResult no picture at " + photoPath);
            GenseeToast.showToast(getContext(), getString(R.string.doc_photo_fail));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80; toByteArray below gives the doc module its own copy of the bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        String name = getString(R.string.doc_photo_name, docModule.getPhotoCount());
        docModule.openDoc(name, out.toByteArray(), bitmap.getWidth(), bitmap.getHeight());
        // The bitmap is freed only after openDoc has been handed the encoded bytes and the size.
        bitmap.recycle();
    }

    /**
     * An open panel or annotation toolbar takes the back key and closes.
     */
    @Override
    public boolean onBackPressed() {
        // Only one thing closes per press, checked in the order doc panel, page panel, toolbar;
        // false tells the caller the key was used up.
        if (docSelectHolder != null && docSelectHolder.isShow()) {
            docSelectHolder.show(false);
            return false;
        }
        if (pageSelectHolder != null && pageSelectHolder.isShow()) {
            pageSelectHolder.show(false);
            return false;
        }
        if (videoDocLabelHolder != null && videoDocLabelHolder.isDocLabelOpen()) {
            videoDocLabelHolder.onPublishDocLabelEnable(false);
            return false;
        }
        // Nothing open: true lets the caller handle the back key.
        return true;
    }
}
