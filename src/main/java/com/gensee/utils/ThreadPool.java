package com.gensee.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background pool for work that must stay off the main thread.
 */
public class ThreadPool {

    private static ThreadPool ins;
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstance() {
        if (ins == null) {
            ins = new ThreadPool();
        }
        return ins;
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
