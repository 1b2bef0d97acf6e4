// Stand-in for the beauty engine's filter group (the vendor GL filter engine is not served).
package com.gensee.beauty.filter.advanced;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;

import java.util.List;

/**
 * Runs its filters one after another. The given list is kept, not copied, so filters added to it
 * later take part too.
 */
public class GPUBaseGroupFilter extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUBaseGroupFilter(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    public void onDraw(int[] argb, int width, int height) {
        for (GPUImageFilter filter : filters) {
            if (filter != null) {
                filter.onDraw(argb, width, height);
            }
        }
    }
}
