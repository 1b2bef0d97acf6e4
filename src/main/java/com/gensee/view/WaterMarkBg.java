/*
 * A Drawable that paints its non-empty label lines as a tilted, repeating block of gray text. Type
 * and level feed applyStyle, which sets text size and alpha on the shared paint, and type also
 * decides the gap between blocks. draw measures the widest line and steps a grid across a square
 * as wide as the bounds' diagonal, centred on the bounds. The canvas is clipped to the bounds and
 * rotated about their centre, so the tilted tiles reach every corner. Each setter invalidates the
 * drawable so the host redraws.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.gensee.holder.watermark.WaterMarkLevel;
import com.gensee.holder.watermark.WaterMarkType;

import java.util.ArrayList;
import java.util.List;

/**
 * Background that tiles the watermark lines over its bounds, tilted by 30 degrees. The level sets
 * how strongly the text shows, the type sets its size and spacing.
 */
public class WaterMarkBg extends Drawable {

    /**
     * Negative, so the canvas turns 30 degrees counterclockwise.
     */
    private static final int DEGREES = -30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used to scale both the text size and the gap.
     */
    private final float density;
    private List<String> labels;
    private WaterMarkType type = WaterMarkType.PHONE_DEFAULT;
    private WaterMarkLevel level = WaterMarkLevel.MIDDLE;

    public WaterMarkBg(Context context, List<String> labels) {
        density = context.getResources().getDisplayMetrics().density;
        // A null list becomes an empty one, so updateWaterMarkContent and draw need no null check;
        // a given list is kept, not copied, so the caller's later changes show at the next draw.
        this.labels = labels == null ? new ArrayList<String>() : labels;
        paint.setColor(Color.GRAY);
        applyStyle();
    }

    /**
     * Replaces the first line, which is the user's name.
     */
    public void updateWaterMarkContent(String content) {
        if (labels.isEmpty()) {
            labels.add(content);
        } else {
            labels.set(0, content);
        }
        invalidateSelf();
    }

    public void setWaterMarkType(WaterMarkType type) {
        if (type != null) {
            this.type = type;
        }
        // applyStyle runs even for a null argument, re-applying the current style.
        applyStyle();
        invalidateSelf();
    }

    public void setWaterMarkLevel(WaterMarkLevel level) {
        if (level != null) {
            this.level = level;
        }
        applyStyle();
        invalidateSelf();
    }

    private void applyStyle() {
        boolean small = type == WaterMarkType.PHONE_SAMLL || type == WaterMarkType.PAD_SMALL;
        // For example, at density 2 the small types get 22 px text and the others 28 px.
        paint.setTextSize((small ? 11 : 14) * density);
        switch (level) {
            case LOW:
                // LOW, MIDDLE (through the default branch) and HIGHER map to alpha 40, 80 and 120
                // out of 255.
                paint.setAlpha(40);
                break;
            case HIGHER:
                paint.setAlpha(120);
                break;
            default:
                paint.setAlpha(80);
                break;
        }
    }

    private float getGap() {
        boolean pad = type == WaterMarkType.PAD_DEFAULT || type == WaterMarkType.PAD_SMALL;
        // For example, at density 3 a pad type gets a 360 px gap and a phone type 240 px.
        return (pad ? 120 : 80) * density;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        // Null and empty labels are skipped, so they neither draw nor widen the tile.
        List<String> lines = new ArrayList<>();
        for (String label : labels) {
            if (label != null && label.length() > 0) {
                lines.add(label);
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        float lineHeight = paint.getFontSpacing();
        float stepX = textWidth + getGap();
        // For example, two lines at 30 px spacing with an 80 px gap give a 140 px step between
        // rows of tiles.
        float stepY = lineHeight * lines.size() + getGap();
        // The tilted grid has to cover the corners too, so it spans the diagonal around the centre.
        float diagonal = (float) Math.hypot(bounds.width(), bounds.height());
        canvas.save();
        // The clip is set before the rotation, so it stays the unrotated bounds.
        canvas.clipRect(bounds);
        canvas.rotate(DEGREES, bounds.exactCenterX(), bounds.exactCenterY());
        for (float y = bounds.exactCenterY() - diagonal / 2; y < bounds.exactCenterY() + diagonal / 2; y += stepY) {
            for (float x = bounds.exactCenterX() - diagonal / 2; x < bounds.exactCenterX() + diagonal / 2; x += stepX) {
                for (int i = 0; i < lines.size(); i++) {
                    canvas.drawText(lines.get(i), x, y + lineHeight * (i + 1), paint);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // An alpha set here is replaced by the level's alpha at the next setWaterMarkType or
        // setWaterMarkLevel call.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
