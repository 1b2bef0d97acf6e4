/*
 * Event whose one flag, set at construction, switches the watermark on or off.
 */
package com.gensee.holder.watermark;

public class WaterMarkEnableEvent {

    private boolean isEnable;

    public WaterMarkEnableEvent(boolean isEnable){
        this.isEnable = isEnable;
    }

    public boolean isEnable() {
        return isEnable;
    }
}
