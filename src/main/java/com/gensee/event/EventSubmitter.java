/*
 * Sends one EventTask as a JSON POST and reports back through a listener. addEventTask and
 * setListener come first; synSubmit(url) then serializes the task once and posts it. A missing
 * input, a serialization failure, a response, or running out of retries each end in notifyResult.
 */
package com.gensee.event;

import com.gensee.net.AbsHttpAction;
import com.gensee.net.StringRes;
import com.gensee.utils.GenseeLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 提交事件逻辑处理
 *
 *
 * @param <T>
 * @see EventTask
 */
public class EventSubmitter<T extends EventTask> extends AbsHttpAction {

    private static final String TAG = "EventSubmiter";

    private T task;

    private HashMap<String, String> header = new HashMap<String, String>();

    private OnSubmitListener listener;

    public EventSubmitter() {
        super(null);
        header.put("Content-Type", "application/json");
    }

    public EventSubmitter addEventTask(T task) {
        this.task = task;
        return this;
    }
    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * 提交
     *
     * @param url
     * @return
     */
    public boolean synSubmit(String url) {
        // A missing task or url still notifies the listener, passing the task as set (possibly
        // null), and returns false.
        if (null == task || null == url) {
            notifyResult();
            return false;
        }

        String data = null;
        try {
            // getData also resets the task's token, so the body is built once here and the same
            // string is resent on every retry.
            data = task.getData();
            GenseeLog.d(TAG, "synSubmit data " + data);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult();
            return false;
        }

        synSubmit(url, data, task.getFailTryTimes(), task.getDelaySecond());
        // true only means the request was handed to doPostRequest; the outcome comes through the
        // listener.
        return true;
    }

    private void synSubmit(final String url, final String data, final int failTryTimes, final int delaySeconds) {
        doPostRequest(url, data, header, new StringRes() {

            @Override
            public void onRes(String res) {
                task.onResult(res);
                notifyResult();
                GenseeLog.d(TAG, "synSubmit onRes " + res);
            }

            @Override
            public void onConnectError(int errNum, String err) {
                GenseeLog.w(TAG, "synSubmit onConnectError " + errNum + " - " + err
                        + " failTryTimes = " + failTryTimes
                        + " delaySeconds = " + delaySeconds
                        + " type = " + task.getType());
                // Each failure spends one try. With failTryTimes 2 and delaySeconds 3, a request
                // that keeps failing is sent three times, 3000 ms apart, and the listener is
                // notified after the third failure.
                if (0 == failTryTimes) {
                    notifyResult();
                    return;
                }
                // 延迟后重试
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        synSubmit(url, data, failTryTimes - 1, delaySeconds);
                        timer.cancel();
                    }
                }, delaySeconds * 1000);
            }
        });
    }

    public void notifyResult() {
        if (null != listener){
            listener.onSubmit(task);
        }
    }

    public interface OnSubmitListener<T extends EventTask> {
        void onSubmit(T task);
    }
}
