/*
 * Batches incoming Q&A messages and passes each batch to QaMsgQueue at most once per second.
 * addMsg appends under a lock, starts a worker thread when none is running, and wakes it. The
 * worker loops on handleMsg, which waits while the list is empty and drains it otherwise. release
 * stops the worker and clears and closes the queue.
 */
package com.gensee.holder.qa.impl;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AbstractQaImpl {
    private static final int NEW_QA_DELAY_TIME = 1000;

    private Thread qaMsgThread = null;
    private AtomicBoolean bRunning = new AtomicBoolean(false);
    private Object object = new Object();
    private Object objQaList = new Object();
    private long nStartTime = 0;
    private List<RtQaMsg> qaMsgList = new ArrayList<>();

    public void addMsg(RtQaMsg msg) {
        addQaMsg(msg);

        // A fresh worker is started whenever bRunning is false, so calling addMsg after release
        // resumes batching.
        if (qaMsgThread == null || !bRunning.get()) {
            bRunning.set(true);
            qaMsgThread = new QaMsgThread();
            qaMsgThread.start();

        }
        // The worker checks the size and waits while holding this same lock, so a message added
        // between that check and wait() still wakes it.
        synchronized (object) {
            object.notifyAll();
        }
    }

    private void addQaMsg(RtQaMsg qaMsg) {
        synchronized (objQaList) {
            qaMsgList.add(qaMsg);
        }
    }

    private List<RtQaMsg> getAndClearMsgs() {
        synchronized (objQaList) {
            List<RtQaMsg> qaList = new ArrayList<>(qaMsgList);
            qaMsgList.clear();
            return qaList;
        }
    }

    private class QaMsgThread extends Thread {

        @Override
        public void run() {
            while (bRunning.get()) {
                handleMsg();
            }
        }
    }

    private void handleMsg() {
        long now = Calendar.getInstance().getTimeInMillis();
        List<RtQaMsg> qaList = null;
        // Example: last attempt at 5000 ms and now 5400 ms gives 400 < 1000, so it sleeps 10 ms
        // and retries until 6000 ms. nStartTime is set before any wait, so a message arriving soon
        // after an empty check still waits out the rest of the second.
        if (now - nStartTime >= NEW_QA_DELAY_TIME) {
            nStartTime = now;
            synchronized (object) {
                int nCount = qaMsgList.size();
                GenseeLog.d("QaImpl", "handleMsg qa nCount = " + nCount);
                if (nCount > 0) {
                    qaList = getAndClearMsgs();
                } else {
                    try {
                        // Returns on notify from addMsg or on interrupt from release; the
                        // interrupt is swallowed and run() rechecks bRunning.
                        object.wait();
                    } catch (InterruptedException e1) {
                    }
                }
            }
            if (null != qaList && qaList.size() > 0) {
                QaMsgQueue.getIns().addQaMsgList(qaList);
            }
        } else {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    public void release() {
        if (null != qaMsgList) {
            synchronized (objQaList) {
                qaMsgList.clear();
            }
        }
        bRunning.set(false);
        if (qaMsgThread != null && !qaMsgThread.isInterrupted()) {
            qaMsgThread.interrupt();
        }

        QaMsgQueue.getIns().clear();
        QaMsgQueue.getIns().closedb();
    }
}
