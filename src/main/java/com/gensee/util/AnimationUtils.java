package com.gensee.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the room's panels and float bars.
 */
public class AnimationUtils {
    private static final int DURATION = 300;

    public interface OnAnimationEndListener {
        /** Whether the linked view should be visible once the animation ends. */
        boolean isVisible();

        void onAnimationEnd(boolean isVisible);
    }

    /** A panel comes in from the right edge. */
    public static void enterRight2LeftWithAll(View view) {
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
    }

    /** A panel leaves to the right edge. */
    public static void enterLeft2Right(View view) {
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
    }

    /** A bar rises from its own bottom edge. */
    public static void fromBottomToUp(View view) {
        view.setVisibility(View.VISIBLE);
        start(view, new TranslateAnimation(0, 0, view.getHeight(), 0));
    }

    /** A bar sinks below its own bottom edge and is then gone. */
    public static void fromUpToBottom(final View view) {
        start(view, new TranslateAnimation(0, 0, 0, view.getHeight()));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, DURATION);
    }

    /**
     * The bar rises and the linked view moves up by the bar's height with it, so it stays just
     * above the bar.
     */
    public static void fromBottom2UpAnimations(View bar, View relate, final OnAnimationEndListener listener) {
        bar.setVisibility(View.VISIBLE);
        int height = bar.getHeight();
        start(bar, new TranslateAnimation(0, 0, height, 0));
        start(relate, new TranslateAnimation(0, 0, height, 0));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationEnd(listener.isVisible());
            }
        }, DURATION);
    }

    /** The bar sinks and is gone; the linked view moves down with it. */
    public static void fromUp2BottomAnimations(final View bar, View relate, final OnAnimationEndListener listener) {
        int height = bar.getHeight();
        start(bar, new TranslateAnimation(0, 0, 0, height));
        start(relate, new TranslateAnimation(0, 0, 0, height));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                bar.setVisibility(View.GONE);
                listener.onAnimationEnd(listener.isVisible());
            }
        }, DURATION);
    }

    private static void start(View view, Animation animation) {
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
