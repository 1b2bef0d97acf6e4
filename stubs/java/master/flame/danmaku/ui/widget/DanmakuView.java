// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku), which no registry serves:
// a plain View that scrolls each added item from the right edge to the left on a free line.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Each added item is placed at the right edge on the first free line and kept in a list shared
 * with drawing under a lock. Each posted frame moves the items left, drops those past the left
 * edge and posts the next frame only while the view is prepared, unpaused, shown and has items.
 * Unlike DanmakuFlameMaster, which places items from elapsed time and their duration, this stub
 * moves each item a fixed 4 pixels per 16 ms frame, so slow frames slow the text.
 */
public class DanmakuView extends View implements IDanmakuView {
    private static final long FRAME_MS = 16;
    /** Pixels an item moves per frame. */
    private static final float SPEED = 4f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Item> items = new ArrayList<>();
    private boolean prepared;
    private boolean paused;
    private boolean shown = true;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    private static class Item {
        BaseDanmaku danmaku;
        float x;
        int line;
        float width;
    }

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepare() {
        prepared = true;
        paused = false;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void pause() {
        paused = true;
        removeCallbacks(frame);
    }

    @Override
    public void resume() {
        paused = false;
        schedule();
    }

    @Override
    public void addDanmaku(BaseDanmaku danmaku) {
        if (!prepared) {
            return;
        }
        paint.setTextSize(danmaku.textSize);
        Item item = new Item();
        item.danmaku = danmaku;
        item.width = paint.measureText(danmaku.text.toString());
        item.x = getWidth();
        item.line = freeLine(danmaku.priority > 0);
        if (item.line < 0) {
            return;
        }
        synchronized (items) {
            items.add(item);
        }
        schedule();
    }

    /** The first line whose last item has fully entered the screen, -1 when all are busy. */
    private int freeLine(boolean force) {
        int lines = Math.max(1, getHeight() / lineHeight());
        for (int line = 0; line < lines; line++) {
            boolean free = true;
            synchronized (items) {
                for (Item item : items) {
                    if (item.line == line && item.x + item.width > getWidth()) {
                        free = false;
                        break;
                    }
                }
            }
            if (free) {
                return line;
            }
        }
        return force ? 0 : -1;
    }

    private int lineHeight() {
        return (int) (paint.getTextSize() * 1.5f) + 1;
    }

    @Override
    public void clearDanmakusOnScreen() {
        synchronized (items) {
            items.clear();
        }
        invalidate();
    }

    @Override
    public void show() {
        shown = true;
        setVisibility(VISIBLE);
        schedule();
    }

    @Override
    public void hide() {
        shown = false;
        setVisibility(INVISIBLE);
        removeCallbacks(frame);
    }

    @Override
    public boolean isShown() {
        return shown && super.isShown();
    }

    @Override
    public void release() {
        prepared = false;
        removeCallbacks(frame);
        clearDanmakusOnScreen();
    }

    private void schedule() {
        removeCallbacks(frame);
        if (prepared && !paused && shown && !items.isEmpty()) {
            postDelayed(frame, FRAME_MS);
        }
    }

    private void step() {
        synchronized (items) {
            Iterator<Item> it = items.iterator();
            while (it.hasNext()) {
                Item item = it.next();
                item.x -= SPEED;
                if (item.x + item.width < 0) {
                    it.remove();
                }
            }
        }
        invalidate();
        schedule();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (items) {
            for (Item item : items) {
                paint.setTextSize(item.danmaku.textSize);
                float y = (item.line + 1) * lineHeight();
                if (item.danmaku.borderColor != 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(item.danmaku.borderColor);
                    canvas.drawRect(item.x - 2, y - paint.getTextSize(), item.x + item.width + 2, y + 4, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                paint.setColor(item.danmaku.textColor);
                canvas.drawText(item.danmaku.text.toString(), item.x, y, paint);
            }
        }
    }
}
