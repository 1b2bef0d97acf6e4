/*
 * One page of an /appapi VOD-list reply: result and message from BaseEntity, totalPages, and this
 * page's Vod items, which stay null if never filled.
 */
package com.gensee.ui.sitemanage.entity;

import java.util.List;

/**
 * One page of the organizer's recordings.
 */
public class VodListEntity extends BaseEntity {
    private int totalPages;
    private List<Vod> list;

    public int getTotalPages() {
        return totalPages;
    }

    public List<Vod> getList() {
        return list;
    }
}
