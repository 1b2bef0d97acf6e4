/*
 * Draws the pointer as a bitmap centred on its page position mapped to view pixels. It uses the
 * cross image for pointerType 1 and the circle image for any other value; both images are statics
 * shared by all pointers.
 */
package com.gensee.pdu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

/**
 * The presenter's pointer on a page: an arrow (pointerType 0) or a cross (1) at x, y.
 */
public class AnnoPointerEx extends AbsAnno {
    private static BitmapDrawable circleDrawable;
    private static BitmapDrawable crossDrawable;

    private short x;
    private short y;
    private byte pointerType;

    public AnnoPointerEx() {
        super(TYPE_POINTER_EX);
    }

    public static void setPointerCircleDrawable(BitmapDrawable drawable) {
        circleDrawable = drawable;
    }

    public static void setPointerCrossDrawable(BitmapDrawable drawable) {
        crossDrawable = drawable;
    }

    public short getX() {
        return x;
    }

    public short getY() {
        return y;
    }

    public byte getPointerType() {
        return pointerType;
    }

    @Override
    public void draw(Canvas canvas, Matrix pageToView) {
        BitmapDrawable drawable = pointerType == 1 ? crossDrawable : circleDrawable;
        float[] p = {x, y};
        pageToView.mapPoints(p);
        Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, p[0] - bitmap.getWidth() / 2f, p[1] - bitmap.getHeight() / 2f, null);
        } else {
            // Without an image, a red circle of radius 8 view pixels is drawn, and its size does
            // not follow the zoom.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFFF0000);
            canvas.drawCircle(p[0], p[1], 8, paint);
        }
    }

    @Override
    public boolean hit(float px, float py, float distance) {
        // Square box test in page pixels; the size of the pointer's image plays no part.
        return Math.abs(px - x) <= distance && Math.abs(py - y) <= distance;
    }
}
