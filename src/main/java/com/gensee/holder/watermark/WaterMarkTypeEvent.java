/*
 * Event carrying a WaterMarkType; the holder passes it straight to its watermark background
 * without checking it.
 */
package com.gensee.holder.watermark;

public class WaterMarkTypeEvent {
    private WaterMarkType waterMarkType;

    public WaterMarkTypeEvent(WaterMarkType waterMarkType){
        this.waterMarkType = waterMarkType;
    }

    public WaterMarkType getWaterMarkType() {
        return waterMarkType;
    }
}
