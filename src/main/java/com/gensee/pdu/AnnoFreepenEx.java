/*
 * Holds one freehand stroke as a list of page-pixel points and draws it through the page-to-view
 * matrix as a round-capped line, or as a dot when it has a single point. Later steps of the same
 * stroke grow the list through appendPoints. The point list is guarded by the object's lock, so
 * drawing, hit tests and appends from different threads each see a whole list. While the stroke is
 * not ended, a shared static bitmap marks the pen tip.
 */
package com.gensee.pdu;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A freehand stroke. It travels in steps (stepType 1 start, 2 more points, 3 end); a page joins
 * the steps into one stroke. A highlight stroke is drawn half transparent.
 */
public class AnnoFreepenEx extends AbsAnno {
    /**
     * Shared by every stroke; while it is null, no pen-tip mark is drawn.
     */
    private static BitmapDrawable freepenExDrawable;

    private final List<AnnoFPoint> points = new ArrayList<AnnoFPoint>();
    private int color = 0xFF000000;
    private byte linesize = 3;
    private boolean highLight = false;
    private int stepType = 0;

    public AnnoFreepenEx() {
        super(TYPE_FREEPEN_EX);
    }

    /**
     * Drawn at the pen tip while a stroke is open.
     */
    public static void setFreepenExDrawable(BitmapDrawable drawable) {
        freepenExDrawable = drawable;
    }

    public synchronized AnnoFPoint[] getPoints() {
        // Returns a copy, so the caller may iterate while other steps are appended.
        return points.toArray(new AnnoFPoint[0]);
    }

    public synchronized void setPoints(List<AnnoFPoint> points) {
        this.points.clear();
        if (points != null) {
            this.points.addAll(points);
        }
    }

    /**
     * Appends the points of a later step of the same stroke.
     */
    public synchronized void appendPoints(AnnoFPoint[] more) {
        for (AnnoFPoint p : more) {
            points.add(p);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getLinesize() {
        return linesize;
    }

    public void setLinesize(byte linesize) {
        this.linesize = linesize;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }

    public int getStepType() {
        return stepType;
    }

    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    @Override
    public synchronized void draw(Canvas canvas, Matrix pageToView) {
        if (points.isEmpty()) {
            return;
        }
        float[] pts = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            pts[2 * i] = points.get(i).getX();
            pts[2 * i + 1] = points.get(i).getY();
        }
        pageToView.mapPoints(pts);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Highlight keeps the RGB and forces alpha to 0x80, e.g. 0xFF0000FF becomes 0x800000FF.
        paint.setColor(highLight ? (color & 0x00FFFFFF) | 0x80000000 : color);
        // Width scales with the view: a line size of 3 under a 2x matrix gives 6 view pixels, and
        // never less than 1.
        paint.setStrokeWidth(Math.max(1f, pageToView.mapRadius(linesize)));
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            path.lineTo(pts[i], pts[i + 1]);
        }
        // A one-point stroke, such as a single step that carries one touch point, is drawn as a
        // dot of the stroke width.
        if (pts.length == 2) {
            canvas.drawPoint(pts[0], pts[1], paint);
        } else {
            canvas.drawPath(path, paint);
        }
        if (stepType != 3 && freepenExDrawable != null && freepenExDrawable.getBitmap() != null) {
            float x = pts[pts.length - 2];
            float y = pts[pts.length - 1];
            // The bitmap's bottom-left corner sits on the last point, so the tip image stands
            // above the end of the stroke.
            canvas.drawBitmap(freepenExDrawable.getBitmap(), x, y - freepenExDrawable.getBitmap().getHeight(), null);
        }
    }

    @Override
    public synchronized boolean hit(float x, float y, float distance) {
        // Tests only the stored points, each with a square box widened by the line size; e.g.
        // point (10,10) with distance 5 and size 3 gives d 8, so (17,3) hits, while the span
        // between two far-apart points is not tested.
        float d = distance + linesize;
        for (AnnoFPoint p : points) {
            if (Math.abs(p.getX() - x) <= d && Math.abs(p.getY() - y) <= d) {
                return true;
            }
        }
        return false;
    }
}
