/*
 * Builds and swaps the filter a GPUImageRenderer applies: a beauty group filter, optionally
 * followed by a logo-overlay blend filter placed by top and right margins. With beauty on, the
 * renderer gets a group rebuilt by init around MagicBeautyFilter, with the blend filter appended
 * when a bitmap is set; with beauty off it gets the blend filter alone or a plain GPUImageFilter.
 * setRenderer must be called before resolveVideoDataPng or switchBeauty, since both call into the
 * renderer. Each rebuild creates new filter instances instead of reusing earlier ones.
 */
package com.gensee.beauty.filter;

import android.graphics.Bitmap;

import com.gensee.beauty.GPUImageRenderer;
import com.gensee.beauty.filter.advanced.GPUBaseGroupFilter;
import com.gensee.beauty.filter.advanced.GPUImageNormalBlendFilter;
import com.gensee.beauty.filter.advanced.MagicBeautyFilter;
import com.gensee.beauty.filter.gpuimage.GPUImageFilter;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.List;

public class FilterSetting {

    private Bitmap mBlendSrcBitmap;
    private GPUImageFilter mFilter;
    private GPUImageNormalBlendFilter mBlendFilter;
    private GPUImageRenderer mRenderer;
    /**
     * Last switchBeauty choice; resolveVideoDataPng reads it to pick the chain.
     */
    private boolean bBeautyOpen = true;


    /**
     * Logo margins kept so each newly created blend filter is placed the same way.
     */
    private int nVideoLogoMarignTop;
    private int nVideoLogoMarginRight;


    public FilterSetting() {
        init();
    }

    /**
     * Replaces mFilter with a new group around a new MagicBeautyFilter and returns the list given
     * to the group, so callers can append the blend filter to it.
     */
    private ArrayList<GPUImageFilter> init() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();
        MagicBeautyFilter magicBeautyFilter = new MagicBeautyFilter();
        filters.add(magicBeautyFilter);

        mFilter = new GPUBaseGroupFilter(filters);
        return filters;
    }

    public GPUImageFilter getFilter() {
        if (mFilter == null) {
            mFilter = new GPUImageFilter();
        }
        return mFilter;
    }

    public void setVideoDataPng(Bitmap png) {
        mBlendSrcBitmap = png;
    }

    public void setVideoDataPng(Bitmap png, int marginTop , int marginRight) {
        nVideoLogoMarginRight = marginRight;
        nVideoLogoMarignTop = marginTop;
        mBlendSrcBitmap = png;

        // Moves an existing overlay at once; a new bitmap takes effect only on the next
        // resolveVideoDataPng or switchBeauty.
        if (mBlendFilter != null) {
            mBlendFilter.setMarginTopAndRight(marginTop, marginRight);
        }

    }

    public void resolveVideoDataPng(int realWidth, int realHeigth) {
        // Does nothing without a bitmap or with a non-positive output size.
        if (mBlendSrcBitmap != null && realWidth > 0 && realHeigth > 0) {
            mBlendFilter = new GPUImageNormalBlendFilter();
            mBlendFilter.setBitmap(mBlendSrcBitmap);
            mBlendFilter.setMarginTopAndRight(nVideoLogoMarignTop,nVideoLogoMarginRight);
            if (!bBeautyOpen) {
                mRenderer.setFilter(mBlendFilter);
                return;
            }
            // Beauty on: a fresh beauty group with the new overlay appended replaces the current
            // filter.
            ArrayList<GPUImageFilter> filters = init();
            if (!filters.contains(mBlendFilter)) {
                filters.add(mBlendFilter);
            }
            mRenderer.setFilter(mFilter);
        }
    }

    public void switchBeauty(boolean bOpen) {
        if (!bOpen) {
            if (mBlendSrcBitmap != null) {
                mBlendFilter = new GPUImageNormalBlendFilter();
                mBlendFilter.setBitmap(mBlendSrcBitmap);
                mBlendFilter.setMarginTopAndRight(nVideoLogoMarignTop,nVideoLogoMarginRight);
                mRenderer.setFilter(mBlendFilter);
            } else {
                mRenderer.setFilter(new GPUImageFilter());
            }
        } else {
            List<GPUImageFilter> filters = init();
            if (mBlendSrcBitmap != null) {
                mBlendFilter = new GPUImageNormalBlendFilter();
                mBlendFilter.setBitmap(mBlendSrcBitmap);
                mBlendFilter.setMarginTopAndRight(nVideoLogoMarignTop,nVideoLogoMarginRight);
                if (!filters.contains(mBlendFilter)) {
                    filters.add(mBlendFilter);
                }
            } else {
                // No bitmap: the fresh list keeps only the beauty filter.
                if (filters.contains(mBlendFilter)) {
                    filters.remove(mBlendFilter);
                }
            }
            mRenderer.setFilter(mFilter);
        }
        // Recorded after the swap so a later resolveVideoDataPng keeps the same mode when the
        // output size changes.
        bBeautyOpen = bOpen;
    }

    public void setRenderer(GPUImageRenderer renderer) {
        mRenderer = renderer;
    }

    public void release() {
        GenseeLog.i("GPUImageRenderer release1");
        if (mBlendSrcBitmap != null) {
            // After recycling, the Bitmap passed to setVideoDataPng must not be used again, and
            // later resolves skip the overlay until a new bitmap is set.
            mBlendSrcBitmap.recycle();
            mBlendSrcBitmap = null;
        }
    }
}
