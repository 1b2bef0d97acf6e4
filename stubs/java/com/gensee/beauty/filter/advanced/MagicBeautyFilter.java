// Stand-in for the beauty engine's beauty filter (the vendor GL filter engine is not served).
package com.gensee.beauty.filter.advanced;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;

/**
 * Software beauty: lifts dark and middle tones with a log curve, which whitens skin while
 * keeping highlights.
 */
public class MagicBeautyFilter extends GPUImageFilter {

    /** Curve strength; 1 would leave the tones unchanged. */
    private static final double LEVEL = 3.0;
    private static final int[] CURVE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            double v = Math.log(i / 255.0 * (LEVEL - 1) + 1) / Math.log(LEVEL);
            CURVE[i] = (int) Math.round(v * 255);
        }
    }

    @Override
    public void onDraw(int[] argb, int width, int height) {
        int n = Math.min(argb.length, width * height);
        for (int i = 0; i < n; i++) {
            int c = argb[i];
            argb[i] = (c & 0xff000000) | (CURVE[(c >> 16) & 0xff] << 16)
                    | (CURVE[(c >> 8) & 0xff] << 8) | CURVE[c & 0xff];
        }
    }
}
