/*
 * One page of an /appapi live-list reply: result and message from BaseEntity, totalPages, and this
 * page's Live items, which stay null if never filled.
 */
package com.gensee.ui.sitemanage.entity;

import java.util.List;

/**
 * One page of the organizer's lives.
 */
public class LiveListEntity extends BaseEntity {
    private int totalPages;
    private List<Live> list;

    public int getTotalPages() {
        return totalPages;
    }

    public List<Live> getList() {
        return list;
    }
}
