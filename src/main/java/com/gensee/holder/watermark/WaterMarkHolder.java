/*
 * Draws a watermark as the background of a text view and keeps it in step with five kinds of bus
 * events: name, visibility, type, enable state and level. initComp builds the background from the
 * tag text, then subscribes to each event type. Each subscription observes on the Android main
 * thread, so every handler touches views on the UI thread. Each handler forwards to one private
 * method that updates either the background drawable or the shown state. Visibility and enable are
 * stored separately and combined, so the overlay shows only while both are true.
 */
package com.gensee.holder.watermark;

import android.view.View;
import android.widget.TextView;

import com.gensee.holder.BaseHolder;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.view.WaterMarkBg;
import com.gensee.webcast.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkHolder extends BaseHolder {

    private String content;
    private TextView tvWaterMark;
    private WaterMarkBg waterMarkBg;

    /**
     * Last value from a visibility event; starts false.
     */
    private boolean bVisible;
    /**
     * Last value from an enable event; starts false, so the watermark stays hidden until both
     * flags have arrived as true.
     */
    private boolean isEnable;
    public WaterMarkHolder(View rootView, Object o) {
        super(rootView, o);
    }


    @Override
    protected void initComp(Object tag) {
        // A non-null tag must be a String, or the cast throws ClassCastException.
        if (tag != null){
            content = (String) tag;
        }
        tvWaterMark = (TextView) findViewById(R.id.waterMarkTv);
        // The background takes a list of lines; it starts with the single tag text, and
        // updateWaterMarkContent changes it later.
        List<String> tmp = new ArrayList<>();
        tmp.add(content);
        waterMarkBg = new WaterMarkBg(getContext(), tmp);
        tvWaterMark.setBackground(waterMarkBg);

        //订阅水印名称事件；
        Disposable nameDisposable = RxBus.getInstance().toObserverable(WaterMarkNameEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(waterMarkNameEvent -> {
                    updateWaterMarkContent(waterMarkNameEvent.getName());
                });
        // Each subscription goes to the shared disposable manager rather than being kept here, so
        // ending them is left to that manager's owner.
        RxDisposableManager.getIns().addDisposable(nameDisposable);

        //订阅水印浮层显示/隐藏状态变更事件；
        Disposable visibleDisposable = RxBus.getInstance().toObserverable(WaterMarkVisibleEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(waterMarkVisibleEvent -> {
                    processWaterMarkVisible(waterMarkVisibleEvent.isVisible());
                });
        RxDisposableManager.getIns().addDisposable(visibleDisposable);

        //订阅水印类型事件；
        Disposable typeDisposable = RxBus.getInstance().toObserverable(WaterMarkTypeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(waterMarkTypeEvent -> {
                    updateWaterMarkType(waterMarkTypeEvent.getWaterMarkType());
                });
        RxDisposableManager.getIns().addDisposable(typeDisposable);

        //订阅水印启用状态
        Disposable enableDisposable = RxBus.getInstance().toObserverable(WaterMarkEnableEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(waterMarkEnableEvent -> {
                    updateWaterMarkEnable(waterMarkEnableEvent.isEnable());
                });
        RxDisposableManager.getIns().addDisposable(enableDisposable);

        //订阅水印级别
        Disposable levelDisposable = RxBus.getInstance().toObserverable(WaterMarkLevelEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(waterMarkLevelEvent -> {
                    updateWaterMarkLevel(waterMarkLevelEvent.getWaterMarkLevel());
                });
        RxDisposableManager.getIns().addDisposable(levelDisposable);
    }

    private void updateWaterMarkType(WaterMarkType waterMarkType){
        if (waterMarkBg != null){
            waterMarkBg.setWaterMarkType(waterMarkType);
        }
    }

    private void updateWaterMarkLevel(int level){
        // Maps the integer level: 0 is LOW, 1 is MIDDLE and 2 is HIGHER; any other value, such as
        // 5 or -1, keeps the MIDDLE default.
        WaterMarkLevel waterMarkLevel = WaterMarkLevel.MIDDLE;
        if (level == 0){
            waterMarkLevel = WaterMarkLevel.LOW;
        }else if (level == 1){
            waterMarkLevel = WaterMarkLevel.MIDDLE;
        }else if (level == 2){
            waterMarkLevel = WaterMarkLevel.HIGHER;
        }
        if (waterMarkBg != null){
            waterMarkBg.setWaterMarkLevel(waterMarkLevel);
        }
    }

    private void updateWaterMarkContent(String content){
        if (waterMarkBg != null){
            waterMarkBg.updateWaterMarkContent(content);
        }
    }

    private void processWaterMarkVisible(boolean visible){
        bVisible = visible;
        // Combines with the stored enable flag, so a visible event of true while enable is false
        // keeps the overlay hidden.
        show(visible && isEnable);
    }

    private void updateWaterMarkEnable(boolean enable){
        isEnable = enable;
        // Example: if visible true arrived earlier, enable true here calls show(true); a later
        // enable false calls show(false) whatever bVisible holds.
        show(bVisible && isEnable);
    }

    @Override
    protected void initData(Object tag) {

    }

    @Override
    public void onClick(View v) {

    }
}
