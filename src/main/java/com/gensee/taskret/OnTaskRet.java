package com.gensee.taskret;

/**
 * Result of one routine task, called on the task thread. id is 0 for most calls; some requests
 * carry a number in it (a count, a time in seconds, 1 for a leave without a room).
 */
public interface OnTaskRet {
    void onTaskRet(boolean ret, int id, String desc);
}
