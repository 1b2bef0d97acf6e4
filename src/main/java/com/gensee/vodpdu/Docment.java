/*
 * A serializable document model built from a PduDoc. It copies the name and wraps each PduPage in
 * a DocPage, keeping their order.
 */
package com.gensee.vodpdu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Docment implements Serializable {

    private static final long serialVersionUID = 578057251179188885L;

    private String title; // 文稿名
    private List<DocPage> pages; // 文稿中所包含的页面

    public Docment(PduDoc pd) {
        this.title = pd.getDocName();
        List<PduPage> pp = pd.getPages();
        // With a null or empty source list, pages stays null instead of empty, so getPages can
        // return null.
        if (null != pp && pp.size() > 0) {
            pages = new ArrayList<DocPage>();
            for (PduPage pduPage : pp) {
                pages.add(new DocPage(pduPage));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<DocPage> getPages() {
        return pages;
    }

    public void setPages(List<DocPage> pages) {
        this.pages = pages;
    }
}
