package com.gensee.taskret;

/**
 * One unit of work run on the heartbeat thread. The routine returns 3 for create, 4 for release
 * and 0 for every other task.
 */
public interface IGSTask {
    int doTask();
}
