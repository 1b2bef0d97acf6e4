/*
 * Keeps a strip with a medal count and a praise count over the video for whoever is on the
 * rostrum. Visibility is decided in one place, canShow, which both show and setAnimationVisible
 * pass through, so a show(true) still hides the strip when the rostrum, the enable switches, the
 * doc full-screen mode or the forced-gone flag say no. State changes arrive as RxBus events
 * subscribed in initComp and observed on the main thread. The counts arrive through showMedalCount
 * and showPraiseCount and are kept only for the rostrum user. Without the medal-praise listener,
 * the strip never shows.
 */
package com.gensee.holder.medalpraise;

import android.view.View;
import android.widget.TextView;

import com.gensee.holder.BaseHolder;
import com.gensee.holder.OnGeUIModeListener;
import com.gensee.holder.medalpraise.medal.MedalCount;
import com.gensee.holder.medalpraise.praise.OnRtMedalPraiseCountListener;
import com.gensee.holder.medalpraise.praise.PraiseCount;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.webcast.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Medal and praise counts of the user on the rostrum, shown over the video. The strip moves with
 * the float button bar.
 */
public class MedalPraiseCountHolder extends BaseHolder {

    /**
     * The view that getAnimationView returns; setAnimationVisible toggles it separately from the
     * root.
     */
    private View animationView;
    private View lyMedalCount;
    private View lyPraiseCount;
    private TextView tvMedalCount;
    private TextView tvPraiseCount;

    private OnRtMedalPraiseCountListener onRtMedalPraiseCountListener;
    private OnGeUIModeListener onGeUIModeListener;
    /**
     * Set by the room's gone event and cleared by its show event.
     */
    private boolean isForceGone;

    public MedalPraiseCountHolder(View rootView, Object param) {
        super(rootView, param);
    }

    public void setOnRtMedalPraiseCountListener(OnRtMedalPraiseCountListener onRtMedalPraiseCountListener) {
        this.onRtMedalPraiseCountListener = onRtMedalPraiseCountListener;
    }

    public void setOnGeUIModeListener(OnGeUIModeListener onGeUIModeListener) {
        this.onGeUIModeListener = onGeUIModeListener;
    }

    @Override
    protected void initComp(Object param) {
        animationView = findViewById(R.id.medal_praise_count_anim_ly);
        lyMedalCount = findViewById(R.id.count_medal_ly);
        lyPraiseCount = findViewById(R.id.count_praise_ly);
        tvMedalCount = (TextView) findViewById(R.id.count_medal_tv);
        tvPraiseCount = (TextView) findViewById(R.id.count_praise_tv);
        // The strip stays hidden until an event or setAnimationVisible finds canShow true.
        rootView.setVisibility(View.GONE);

        // The subscriptions are handed to RxDisposableManager rather than kept here, so this
        // holder never disposes of them itself.
        Disposable showDisposable = RxBus.getInstance().toObserverable(RxEvent.OnShowMedalCountEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // The forced flag is cleared first, because canShow refuses everything while
                    // it is set.
                    isForceGone = false;
                    refreshCounts();
                    show(true);
                });
        RxDisposableManager.getIns().addDisposable(showDisposable);
        Disposable goneDisposable = RxBus.getInstance().toObserverable(RxEvent.OnGoneMedalCountEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // The flag is set before show(false), so later rostrum events or
                    // setAnimationVisible calls can't bring the strip back until the show event
                    // arrives.
                    isForceGone = true;
                    show(false);
                });
        RxDisposableManager.getIns().addDisposable(goneDisposable);
        Disposable praiseDisposable = RxBus.getInstance().toObserverable(RxEvent.OnPraiseEnableEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshCounts());
        RxDisposableManager.getIns().addDisposable(praiseDisposable);
        Disposable medalDisposable = RxBus.getInstance().toObserverable(RxEvent.OnMedalEnable.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshCounts());
        RxDisposableManager.getIns().addDisposable(medalDisposable);
        // Who is on the rostrum decides whether there is anything to count.
        Disposable rostrumDisposable = RxBus.getInstance().toObserverable(RxEvent.OnRostrumEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    refreshCounts();
                    boolean isFullScreen = onGeUIModeListener != null && onGeUIModeListener.isFullScreen();
                    // In full screen the strip is offered again; otherwise it stays only if it is
                    // already visible. canShow then filters either case, so for example a teacher
                    // leaving the rostrum hides it.
                    show(isFullScreen || rootView.getVisibility() == View.VISIBLE);
                });
        RxDisposableManager.getIns().addDisposable(rostrumDisposable);
    }

    @Override
    protected void initData(Object param) {

    }

    public View getAnimationView() {
        return animationView;
    }

    /**
     * Counts show for a teacher or assistant on the rostrum while medals or praise are on, and not
     * while the doc fills the screen, because the counts belong to the video.
     */
    private boolean canShow() {
        if (isForceGone || onRtMedalPraiseCountListener == null
                || !onRtMedalPraiseCountListener.onRTGetTeacherOrAssistantOnRostumOnEnable()) {
            return false;
        }
        boolean isEnable = onRtMedalPraiseCountListener.onRtGetMedalEnable()
                || onRtMedalPraiseCountListener.onRtGetPraiseSiteEnable();
        return isEnable && (onGeUIModeListener == null || !onGeUIModeListener.isDocFullScreen());
    }

    public void setAnimationVisible(boolean visible) {
        // Hiding the animation view leaves the root as it is; only showing it also reveals the
        // root.
        boolean isVisible = visible && canShow();
        animationView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show(boolean isShow) {
        // A request to show becomes a hide when canShow fails, so callers need not check first.
        super.show(isShow && canShow());
    }

    /**
     * Shows only the parts the room has switched on.
     */
    private void refreshCounts() {
        if (onRtMedalPraiseCountListener == null) {
            return;
        }
        lyMedalCount.setVisibility(onRtMedalPraiseCountListener.onRtGetMedalEnable() ? View.VISIBLE : View.GONE);
        lyPraiseCount.setVisibility(onRtMedalPraiseCountListener.onRtGetPraiseSiteEnable() ? View.VISIBLE : View.GONE);
    }

    private boolean isRostrumUser(long userId) {
        // A user id of 0 or below never matches, so a count without a real user is dropped.
        return onRtMedalPraiseCountListener != null && userId > 0
                && onRtMedalPraiseCountListener.onRTGetRostrumId() == userId;
    }

    /**
     * Counts of other users are ignored; negative placeholder counts show as 0.
     */
    public void showMedalCount(final MedalCount medalCount) {
        post(() -> {
            if (isRostrumUser(medalCount.getUserid())) {
                // For example, a count of -1 shows as 0.
                tvMedalCount.setText(String.valueOf(Math.max(0, medalCount.getCount())));
            }
        });
    }

    public void showPraiseCount(final PraiseCount praiseCount) {
        post(() -> {
            if (isRostrumUser(praiseCount.getUserid())) {
                tvPraiseCount.setText(String.valueOf(Math.max(0, praiseCount.getCount())));
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
