package com.gensee.routine;

/**
 * A recorded media item played into the live room (live on demand); the engine builds it.
 */
public class LiveodItem {
    private String id = "";
    private String name = "";
    private String url = "";
    /** Play position and total length in ms. */
    private int position;
    private int duration;
    /** IRTEvent.STATE_* of the item. */
    private byte state;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "LiveodItem [id=" + id + ", name=" + name + ", url=" + url + ", position=" + position
                + ", duration=" + duration + ", state=" + state + "]";
    }
}
