/*
 * Receives live-on-demand playback changes; RTLive implements it, treating start as playing and
 * clearing its playing flag on stop or failure.
 */
package com.gensee.callback;

import com.gensee.routine.LiveodItem;

/**
 * Live-on-demand (recorded media played into the room) events.
 */
public interface ILodCallBack {
    void onLodStart(LiveodItem liveodItem);

    void onLodSkip(LiveodItem liveodItem);

    void onLodFailed(String reason);

    void onLodPause(LiveodItem liveodItem);

    void onLodStop(LiveodItem liveodItem);

    void onLodPlaying(LiveodItem liveodItem);

    void onLodAdd(LiveodItem liveodItem);

    void onLodRemove(String lodId);
}
