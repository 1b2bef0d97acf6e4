/*
 * Plays a Lottie praise animation with an "x N" label for each praise-total event posted on RxBus.
 * Events are handled on the main thread. If an animation is already running, the event waits in a
 * queue. Each animation end starts the next queued event, or hides the holder when none remain.
 * isAnimStart marks whether a chain of animations is running.
 */
package com.gensee.holder.medalpraise.praise;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.gensee.holder.BaseHolder;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.webcast.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 点赞特效展示
 *
 */
public class PraiseEffectHolder extends BaseHolder {

    /**
     * Set when a chain starts and cleared only when the queue is empty at the end of an animation.
     */
    private AtomicBoolean isAnimStart = new AtomicBoolean(false);
    private ConcurrentLinkedQueue<RxEvent.OnPraiseTotalEvent> giftList = new ConcurrentLinkedQueue<>();
    private LottieAnimationView lottieAnimView;
    private TextView tvMedalName;

    public PraiseEffectHolder(View rootView, Object param) {
        super(rootView, param);
    }

    @Override
    protected void initComp(Object param) {
        lottieAnimView = (LottieAnimationView) findViewById(R.id.praiseMedalAnimView);
        lottieAnimView.useHardwareAcceleration(true);
        lottieAnimView.setAnimation("praise.json");
        tvMedalName = (TextView) findViewById(R.id.praise_effect_name_tv);
        Disposable disposable = RxBus.getInstance().toObserverable(RxEvent.OnPraiseTotalEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPraiseNotify);
        // The subscription is handed to RxDisposableManager rather than kept in this holder.
        RxDisposableManager.getIns().addDisposable(disposable);
    }

    private void onPraiseNotify(RxEvent.OnPraiseTotalEvent onPraiseTotalEvent) {
        if (onPraiseTotalEvent != null) {
            // For example, if three events arrive during one animation, the first plays and the
            // next two are queued, then play one after another in the order they arrived.
            if (!isAnimStart.get()) {
                isAnimStart.set(true);
                playAnim(onPraiseTotalEvent);
            } else {
                giftList.offer(onPraiseTotalEvent);
            }
        }
    }

    private void playAnim(RxEvent.OnPraiseTotalEvent onPraiseTotalEvent) {
        tvMedalName.setText("x" + onPraiseTotalEvent.getnTotal());
        show(true);
        lottieAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are removed before the next playAnim adds its own, so each animation
                // end fires only one listener.
                lottieAnimView.removeAllAnimatorListeners();
                if (giftList.size() > 0) {
                    playAnim(giftList.poll());
                } else {
                    isAnimStart.set(false);
                    show(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        lottieAnimView.playAnimation();
    }


    @Override
    protected void initData(Object param) {

    }

    @Override
    public void onClick(View v) {

    }
}
