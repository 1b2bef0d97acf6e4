package com.gensee.heartbeat;

import com.gensee.taskret.IGSTask;
import com.gensee.utils.GenseeLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread that runs the queued tasks in order and, between them, calls the registered
 * heartbeat every BEAT_PERIOD ms. Every routine call and every engine callback therefore happens
 * on this thread.
 */
public class GSHeartBeat {
    private static final String TAG = "GSHeartBeat";
    private static final long BEAT_PERIOD = 50;

    public interface HeartBeat {
        void heartBeat();
    }

    private static final LinkedBlockingQueue<IGSTask> queue = new LinkedBlockingQueue<IGSTask>();
    private static volatile HeartBeat castHBeat;
    private static Thread worker;

    public static void setCastHBeat(HeartBeat heartBeat) {
        castHBeat = heartBeat;
    }

    /**
     * Starts the worker once; later calls while it runs do nothing. The argument is unused.
     */
    public static synchronized void startHeartBeat(Object context) {
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, TAG);
        worker.setDaemon(true);
        worker.start();
    }

    public static boolean addTask(IGSTask task) {
        if (task == null) {
            return false;
        }
        return queue.offer(task);
    }

    private static void loop() {
        long nextBeat = System.currentTimeMillis();
        while (!Thread.currentThread().isInterrupted()) {
            try {
                long wait = nextBeat - System.currentTimeMillis();
                IGSTask task = wait > 0 ? queue.poll(wait, TimeUnit.MILLISECONDS) : queue.poll();
                if (task != null) {
                    runTask(task);
                }
                if (System.currentTimeMillis() >= nextBeat) {
                    nextBeat = System.currentTimeMillis() + BEAT_PERIOD;
                    HeartBeat beat = castHBeat;
                    if (beat != null) {
                        beat.heartBeat();
                    }
                }
            } catch (InterruptedException e) {
                break;
            } catch (Throwable e) {
                GenseeLog.e(e);
            }
        }
    }

    private static void runTask(IGSTask task) {
        try {
            task.doTask();
        } catch (Throwable e) {
            GenseeLog.e(e);
        }
    }
}
