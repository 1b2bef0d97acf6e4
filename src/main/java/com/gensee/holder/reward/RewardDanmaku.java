package com.gensee.holder.reward;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Tip lines over the room's danmaku view. Bigger tips get a higher level: a warmer colour, a larger
 * text and a higher priority.
 */
public class RewardDanmaku {
    /**
     * Lower bounds in fen of levels 1, 2 and 3: 10, 100 and 1000 yuan.
     */
    private static final long[] LEVEL_BOUNDS = {1000, 10000, 100000};
    private static final int[] LEVEL_COLORS = {Color.WHITE, 0xFFFFD54F, 0xFFFF9800, 0xFFFF5252};

    private final IDanmakuView danmakuView;
    private final float textSize;

    public RewardDanmaku(Context context, IDanmakuView danmakuView) {
        this.danmakuView = danmakuView;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        if (danmakuView != null) {
            if (!danmakuView.isPrepared()) {
                danmakuView.prepare();
            }
            danmakuView.show();
        }
    }

    /**
     * 0 below 10 yuan, up to 3 from 1000 yuan; the total is in fen.
     */
    public static int getLevelByTotalReword(long total) {
        int level = 0;
        while (level < LEVEL_BOUNDS.length && total >= LEVEL_BOUNDS[level]) {
            level++;
        }
        return level;
    }

    public void addRewardDanmaku(int level, String text) {
        if (danmakuView == null || text == null || !danmakuView.isPrepared()) {
            return;
        }
        int index = Math.max(0, Math.min(level, LEVEL_COLORS.length - 1));
        BaseDanmaku danmaku = new BaseDanmaku(text);
        danmaku.textSize = textSize * (1 + index * 0.15f);
        danmaku.textColor = LEVEL_COLORS[index];
        danmaku.priority = (byte) index;
        danmakuView.addDanmaku(danmaku);
    }
}
