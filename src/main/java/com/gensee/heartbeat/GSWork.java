/*
 * Static entry point that hands a task to GSHeartBeat.addTask and returns its result.
 */
package com.gensee.heartbeat;

import com.gensee.taskret.IGSTask;

public class GSWork {
    /**
     * 添加任务
     *
     * @param gsTask 任务对象，实现了IGSTask接口
     */
    public static boolean addTask(IGSTask gsTask) {
        return GSHeartBeat.addTask(gsTask);
    }
}
