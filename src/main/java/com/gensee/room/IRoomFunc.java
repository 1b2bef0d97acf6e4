package com.gensee.room;

import com.gensee.routine.IRoutine;

/**
 * What a module needs from its room: the routine and the room's event pool.
 */
public interface IRoomFunc {
    IRoutine getRoutine();

    void postPool(Runnable r);
}
