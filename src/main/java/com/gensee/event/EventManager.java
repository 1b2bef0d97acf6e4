/*
 * Process-wide entry point for submitting classroom events. A lazily created singleton owns one
 * EventbuSDK and forwards each call to it unchanged, so every caller shares that SDK instance.
 */
package com.gensee.event;

import com.gensee.eventbu.EventbuSDK;

public class EventManager {
    private static final String TAG="EventManager";
    /**
     * volatile makes the instance written inside the lock visible to threads that read it on the
     * unsynchronized first check.
     */
    private static volatile EventManager eventManager;
    private EventbuSDK eventSDK;
    private EventManager(){
        eventSDK = new EventbuSDK();
    }

    public static EventManager getIns(){
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from each building an instance.
        if(eventManager==null){
            synchronized (EventManager.class){
              if(eventManager==null){
                  eventManager = new EventManager();
              }
            }
        }
        return eventManager;
    }

    /**
     * 获取课堂统计
     * @param listener
     */
    public void getClassReport(EventSubmitter.OnSubmitListener<EventInfo> listener){
        eventSDK.getClassReport(listener);
    }

    /**上麦下麦提交
     * @param action
     */
    public void submitSeatEvent(int action){
        eventSDK.submitSeatEvent(action);
    }

    /**抢答提交
     * @param paperId
     */
    public void submitCardEvent(String paperId){
        eventSDK.submitCardEvent(paperId);
    }

    /**
     * 投票提交
     *
     * @param paelId  paperid
     * @param rightNo 正确选项
     * @param selNo   所选选项
     */
    public void submitVoteEvent(String paelId, int rightNo, int selNo) {
        eventSDK.submitVoteEvent(paelId,rightNo,selNo);
    }

    /**
     * 举手提交
     */
    public void submitHandUpEvent(){
        eventSDK.submitHandUpEvent();
    }
    /**
     * 模拟点名-进入教室
     */
    public void submitJoinEvent(){
        eventSDK.submitJoinEvent();
    }

    /**
     * 模拟点名-离开教室
     *
     * @param _leaveReason 离开原因
     */
    public void submitLeaveEvent(int _leaveReason) {
        eventSDK.submitLeaveEvent(_leaveReason);
    }

}
