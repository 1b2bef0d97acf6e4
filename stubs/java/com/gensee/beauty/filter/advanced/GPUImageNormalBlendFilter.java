// Stand-in for the beauty engine's logo blend filter (the vendor GL filter engine is not served).
package com.gensee.beauty.filter.advanced;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;

/**
 * Draws a logo over the frame's top right corner with normal alpha blending. The logo is 20% of
 * the frame width wide, keeps its aspect, and sits the given margins from the top and right edge.
 */
public class GPUImageNormalBlendFilter extends GPUImageFilter {

    private Bitmap bitmap;
    private int marginTop;
    private int marginRight;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMarginTopAndRight(int marginTop, int marginRight) {
        this.marginTop = marginTop;
        this.marginRight = marginRight;
    }

    @Override
    public void onDraw(int[] argb, int width, int height) {
        Bitmap logo = bitmap;
        if (logo == null || logo.isRecycled() || logo.getWidth() <= 0 || width <= 0 || height <= 0) {
            return;
        }
        int logoW = Math.max(1, width / 5);
        int logoH = Math.max(1, logoW * logo.getHeight() / logo.getWidth());
        int right = Math.max(logoW, width - Math.max(0, marginRight));
        int top = Math.min(Math.max(0, marginTop), Math.max(0, height - logoH));
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(frame);
        canvas.drawBitmap(logo, null, new Rect(right - logoW, top, right, top + logoH), paint);
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        frame.recycle();
    }
}
