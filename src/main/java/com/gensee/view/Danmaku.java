package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Public chat shown as bullet lines over the full-screen video or doc. The layer starts hidden;
 * listeners (the float bars' danmaku buttons) follow each show or hide.
 */
public class Danmaku {
    private static final int SELF_BORDER_COLOR = Color.GREEN;
    private final IDanmakuView danmakuView;
    private final float textSize;
    private final List<OnShowDanmakuListener> listeners = new ArrayList<>();
    private boolean isShow;

    public interface OnShowDanmakuListener {
        void showDanmaku(boolean isShow);
    }

    public Danmaku(Context context, IDanmakuView danmakuView) {
        this.danmakuView = danmakuView;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        danmakuView.prepare();
    }

    /**
     * @param layout the layer holding the danmaku view
     */
    public void showDanmaku(boolean isShow, View layout) {
        this.isShow = isShow;
        if (layout != null) {
            layout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (isShow) {
            danmakuView.show();
        } else {
            danmakuView.hide();
            danmakuView.clearDanmakusOnScreen();
        }
        for (OnShowDanmakuListener listener : new ArrayList<>(listeners)) {
            listener.showDanmaku(isShow);
        }
    }

    /**
     * Lines are only added while the layer shows. The own lines get a frame; priority is the
     * sender's role (host 3, presenter 2, panelist 1, others 0).
     */
    public void addDanmaku(String text, boolean isSelf, byte priority) {
        if (!isShow || text == null || !danmakuView.isPrepared()) {
            return;
        }
        BaseDanmaku danmaku = new BaseDanmaku(text);
        danmaku.textSize = textSize;
        danmaku.textColor = Color.WHITE;
        danmaku.priority = priority;
        danmaku.borderColor = isSelf ? SELF_BORDER_COLOR : 0;
        danmakuView.addDanmaku(danmaku);
    }

    public void addOnShowDanmakuListener(OnShowDanmakuListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDanmakuShowListener(OnShowDanmakuListener listener) {
        listeners.remove(listener);
    }

    public boolean isShow() {
        return isShow;
    }
}
