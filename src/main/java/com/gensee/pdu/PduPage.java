/*
 * Keeps one page's state for the engine thread and the views alike. The image arrives as bytes and
 * is written to a file named after the doc and page ids in the static cache directory; only then
 * is the page marked ready, with its path. Annotations live in a list guarded by its own monitor,
 * and readers get copies. An addition is appended, replaces an entry by id, or is folded into the
 * open stroke that it continues. The image fields use the object lock, while the annotation list
 * uses the list lock.
 */
package com.gensee.pdu;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a document: its image (kept as a file under the shared cache directory), size,
 * animation step and annotations. The engine builds it with docId, pageId, title and image size.
 */
public class PduPage {
    /**
     * Set once for all pages; until it is set, no image can be stored.
     */
    private static String fileDir;

    private int docId;
    private int pageId;
    private String title = "";
    private int imgWidth;
    private int imgHeight;
    private int aniStep;
    /**
     * Volatile and written after path, so a thread that sees true also sees the path.
     */
    private volatile boolean prepare;
    private String path;
    private final List<AbsAnno> annos = new ArrayList<AbsAnno>();
    private AbsAnno pointer;

    public PduPage() {
    }

    public PduPage(int docId, int pageId) {
        this.docId = docId;
        this.pageId = pageId;
    }

    public static void setFileDir(String dir) {
        fileDir = dir;
    }

    public static String getFileDir() {
        return fileDir;
    }

    public int getDocId() {
        return docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public int getPageId() {
        return pageId;
    }

    public String getTitle() {
        return title;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public int getAniStep() {
        return aniStep;
    }

    public void setAniStep(int aniStep) {
        this.aniStep = aniStep;
    }

    /**
     * True once the page's image has arrived.
     */
    public boolean isPrepare() {
        return prepare;
    }

    /**
     * File of the page's image, null before it arrived.
     */
    public String getPath() {
        return path;
    }

    /**
     * Stores the image bytes in the cache directory and takes the size from the image when the
     * engine gave none.
     */
    synchronized boolean setContent(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        String dir = fileDir;
        if (dir == null) {
            return false;
        }
        // The same doc and page always map to the same file, so a new image overwrites the old
        // one.
        File file = new File(dir, "doc_" + docId + "_" + pageId);
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            // A failed write leaves prepare and path as they were.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Only the header is decoded; a size given by the engine wins, and an undecodable image
        // yields 0 by 0, since outWidth and outHeight are then -1.
        if (imgWidth <= 0 || imgHeight <= 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            imgWidth = Math.max(opts.outWidth, 0);
            imgHeight = Math.max(opts.outHeight, 0);
        }
        path = file.getAbsolutePath();
        prepare = true;
        return true;
    }

    /**
     * Takes over what the engine says about the same page (size, title).
     */
    synchronized void update(PduPage other) {
        // Width and height are taken only as a positive pair, and a blank title never replaces a
        // known one.
        if (other.imgWidth > 0 && other.imgHeight > 0) {
            imgWidth = other.imgWidth;
            imgHeight = other.imgHeight;
        }
        if (other.title != null && !"".equals(other.title)) {
            title = other.title;
        }
    }

    public List<AbsAnno> getAnnos() {
        synchronized (annos) {
            // A copy, so callers can iterate while the engine adds or removes annotations.
            return new ArrayList<AbsAnno>(annos);
        }
    }

    public AbsAnno getPointer() {
        return pointer;
    }

    /**
     * 0 added, 1 an existing stroke grew (redraw), -1 nothing changed.
     */
    int addAnno(AbsAnno anno) {
        synchronized (annos) {
            // Continuation and end steps are never stored on their own: their points go into the
            // open stroke, whose stepType then follows the step, so an end step closes it.
            if (anno instanceof AnnoFreepenEx && ((AnnoFreepenEx) anno).getStepType() > 1) {
                AnnoFreepenEx step = (AnnoFreepenEx) anno;
                AnnoFreepenEx open = findOpenStroke(step);
                if (open == null) {
                    return -1;
                }
                // The step may be the stored object itself, and then its points must not be added
                // a second time.
                if (open != step) {
                    open.appendPoints(step.getPoints());
                }
                open.setStepType(step.getStepType());
                return 1;
            }
            for (int i = 0; i < annos.size(); i++) {
                AbsAnno a = annos.get(i);
                if (a == anno) {
                    return -1;
                }
                // Id 0 never matches, so apart from the same object, an annotation with id 0 is
                // always appended.
                if (anno.getId() != 0 && a.getId() == anno.getId()) {
                    annos.set(i, anno);
                    return 1;
                }
            }
            annos.add(anno);
            return 0;
        }
    }

    /**
     * The last unfinished stroke of the same owner (or with the same id).
     */
    private AnnoFreepenEx findOpenStroke(AnnoFreepenEx step) {
        for (int i = annos.size() - 1; i >= 0; i--) {
            AbsAnno a = annos.get(i);
            if (a instanceof AnnoFreepenEx) {
                AnnoFreepenEx f = (AnnoFreepenEx) a;
                // Matched by id when the step has one, else by owner; scanning from the end picks
                // the newest.
                boolean same = step.getId() != 0 ? f.getId() == step.getId() : f.getOwner() == step.getOwner();
                // A stroke already at step 3 takes no other steps, so a late step 2 or 3 with its
                // id finds nothing and addAnno returns -1.
                if (same && (f.getStepType() == 1 || f.getStepType() == 2 || f == step)) {
                    return f;
                }
            }
        }
        return null;
    }

    boolean removeAnno(long annoId) {
        synchronized (annos) {
            // Id 0 clears the page and reports whether anything was there.
            if (annoId == 0) {
                boolean had = !annos.isEmpty();
                annos.clear();
                return had;
            }
            for (int i = 0; i < annos.size(); i++) {
                if (annos.get(i).getId() == annoId) {
                    // Only the first entry with this id is removed.
                    annos.remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    void setPointer(AbsAnno pointer) {
        this.pointer = pointer;
    }

    void clean() {
        synchronized (annos) {
            annos.clear();
        }
        // The pointer is dropped outside the list lock; it is not part of annos.
        pointer = null;
    }

    @Override
    public String toString() {
        return "PduPage [docId=" + docId + ", pageId=" + pageId + ", title=" + title + ", imgWidth=" + imgWidth
                + ", imgHeight=" + imgHeight + ", aniStep=" + aniStep + ", prepare=" + prepare + "]";
    }
}
