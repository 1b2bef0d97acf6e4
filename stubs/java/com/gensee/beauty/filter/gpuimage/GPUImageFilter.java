// Stand-in for the beauty engine's base filter (the vendor GL filter engine is not served).
package com.gensee.beauty.filter.gpuimage;

/**
 * Base of the software filter chain. A filter works in place on ARGB pixels of one frame; this
 * base filter is the pass-through one and leaves the pixels as they are.
 */
public class GPUImageFilter {

    /**
     * Called once per frame with the frame's pixels, row by row.
     */
    public void onDraw(int[] argb, int width, int height) {
        // pass-through
    }
}
