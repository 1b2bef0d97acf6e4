package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's root layout. Holders that place floating views by the screen size listen here and
 * are told each time the root changes size, e.g. after a rotation.
 */
public class CustomRelativeLayout extends RelativeLayout {
    private final List<OnScreenSizeChangeListener> listeners = new ArrayList<>();

    public interface OnScreenSizeChangeListener {
        void onScreenSizeChange(int width, int height);
    }

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addScreenSizeChangeListener(OnScreenSizeChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clearScreenSizeChangeListener() {
        listeners.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (OnScreenSizeChangeListener listener : new ArrayList<>(listeners)) {
            listener.onScreenSizeChange(w, h);
        }
    }
}
