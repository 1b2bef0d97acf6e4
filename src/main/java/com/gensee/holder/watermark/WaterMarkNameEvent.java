/*
 * Event carrying the text that replaces the watermark content on the holder's background.
 */
package com.gensee.holder.watermark;

public class WaterMarkNameEvent {

    private String name;

    public WaterMarkNameEvent(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
