package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.webcast.R;

/**
 * The microphone level shown as a few sine lines across the view; their height follows the last
 * level and they move on with every new level. setVolume may be called from any thread.
 */
public class VoiceLineView extends View {
    private static final int LINE_COUNT = 3;
    private static final int MAX_VOLUME = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private volatile int volume;
    private volatile float phase;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
        paint.setColor(getResources().getColor(R.color.voice_line_color));
    }

    /**
     * level runs from 0 (silence) to 100; values outside are clamped.
     */
    public void setVolume(int level) {
        volume = Math.max(0, Math.min(MAX_VOLUME, level));
        phase += 0.6f;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float mid = h / 2f;
        // A flat line at silence, never quite flat otherwise.
        float amplitude = (mid - paint.getStrokeWidth()) * Math.max(volume, 2) / MAX_VOLUME;
        for (int line = 0; line < LINE_COUNT; line++) {
            float scale = 1f - line * 0.3f;
            paint.setAlpha(255 - line * 70);
            path.reset();
            for (int x = 0; x <= w; x += 4) {
                // The ends stay on the middle line, the wave is highest in the centre.
                float envelope = (float) Math.sin(Math.PI * x / w);
                float y = mid + amplitude * scale * envelope
                        * (float) Math.sin(2 * Math.PI * 2 * x / w + phase + line);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
