/*
 * Event carrying the watermark level as a raw integer; the holder translates it, and unknown
 * values become MIDDLE.
 */
package com.gensee.holder.watermark;

public class WaterMarkLevelEvent {
    private int waterMarkLevel;

    public WaterMarkLevelEvent(int waterMarkLevel){
        this.waterMarkLevel = waterMarkLevel;
    }

    public int getWaterMarkLevel() {
        return waterMarkLevel;
    }
}
