/*
 * Event carrying whether the watermark should show; the holder also requires the enable flag to be
 * true.
 */
package com.gensee.holder.watermark;

public class WaterMarkVisibleEvent {
    private boolean isVisible;

    public WaterMarkVisibleEvent(boolean isVisible){
        this.isVisible = isVisible;
    }

    public boolean isVisible() {
        return isVisible;
    }
}
