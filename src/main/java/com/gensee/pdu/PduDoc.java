package com.gensee.pdu;

import java.util.ArrayList;
import java.util.List;

/**
 * A document of the room: its pages, the page shown now and its annotations. The engine builds it
 * with docId and docName; pages arrive through onDocPageReady and the page to show through
 * onDocGotoPage. Two PduDocs are equal when their doc ids are.
 */
public class PduDoc {
    private int docId;
    private String docName = "";
    private final List<PduPage> pages = new ArrayList<PduPage>();
    private PduPage curPage;
    private byte savedOnServer;

    public PduDoc() {
    }

    public PduDoc(int docId) {
        this.docId = docId;
    }

    public int getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public PduPage getCurPage() {
        return curPage;
    }

    public List<PduPage> getPages() {
        synchronized (pages) {
            return new ArrayList<PduPage>(pages);
        }
    }

    public void setSavedOnServer(byte savedOnServer) {
        this.savedOnServer = savedOnServer;
    }

    private PduPage findPage(int pageId) {
        synchronized (pages) {
            for (PduPage p : pages) {
                if (p.getPageId() == pageId) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * False when a page with that id is already known (its size and title are taken over).
     */
    public boolean addPage(PduPage page) {
        if (page == null) {
            return false;
        }
        synchronized (pages) {
            PduPage known = findPage(page.getPageId());
            if (known != null) {
                known.update(page);
                return false;
            }
            page.setDocId(docId);
            pages.add(page);
            return true;
        }
    }

    /**
     * Makes the page current (a page not known yet is added empty, its image comes later) and
     * sets its animation step.
     */
    public PduPage onCmd(int pageId, int step) {
        PduPage page;
        synchronized (pages) {
            page = findPage(pageId);
            if (page == null) {
                page = new PduPage(docId, pageId);
                pages.add(page);
            }
        }
        page.setAniStep(step);
        curPage = page;
        return page;
    }

    /**
     * Stores a page's image (adding the page when unknown); showing tells whether it is the page
     * on screen.
     */
    public void onContent(int pageId, byte[] data, boolean showing) {
        PduPage page;
        synchronized (pages) {
            page = findPage(pageId);
            if (page == null) {
                page = new PduPage(docId, pageId);
                pages.add(page);
            }
        }
        page.setContent(data);
    }

    /**
     * The GL view reads the same stored image.
     */
    public void onGlContent(int pageId, byte[] data, boolean showing) {
        onContent(pageId, data, showing);
    }

    /**
     * 0 added (draw it), 1 replaced or a stroke grew (redraw), -1 no page for it.
     */
    public int addAnno(AbsAnno anno) {
        PduPage page = findPage(anno.getPageId());
        return page == null ? -1 : page.addAnno(anno);
    }

    /**
     * anno is a cleaner: removes its removedId, or all when that is 0. True when something went.
     */
    public boolean delAnno(AbsAnno anno) {
        PduPage page = findPage(anno.getPageId());
        if (page == null) {
            return false;
        }
        long removedId = anno instanceof AnnoCleaner ? ((AnnoCleaner) anno).getRemovedId() : anno.getId();
        return page.removeAnno(removedId);
    }

    /**
     * Moves the page's pointer; true when the page is known.
     */
    public boolean changePoint(AbsAnno pointer) {
        PduPage page = findPage(pointer.getPageId());
        if (page == null) {
            return false;
        }
        page.setPointer(pointer);
        return true;
    }

    /**
     * Drops the annotations of every page; the current doc also forgets its current page.
     */
    public void clean(boolean isCurrent) {
        synchronized (pages) {
            for (PduPage p : pages) {
                p.clean();
            }
        }
        if (isCurrent) {
            curPage = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PduDoc && ((PduDoc) obj).docId == docId;
    }

    @Override
    public int hashCode() {
        return docId;
    }

    @Override
    public String toString() {
        return "PduDoc [docId=" + docId + ", docName=" + docName + ", pages=" + pages.size() + "]";
    }
}
