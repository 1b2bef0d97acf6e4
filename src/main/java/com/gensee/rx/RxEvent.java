/*
 * Groups the event types posted on RxBus as nested static classes, and subscribers tell them apart
 * by class. Five of them carry no data and act as plain signals. The rest carry values set in
 * their constructors: a question count, praise-enable flags, a praise sender and receiver with a
 * message, a praise total, a push-status flag, and a medal name with its receiver. OnQaNotifyEvent
 * exposes its count as a public field and OnUserAttenderPushEvent has a setter, so those two can
 * be changed after posting; the others offer getters only.
 */
package com.gensee.rx;

public class RxEvent {

    public static class OnQaNotifyEvent{
        public int qaSize;
        public OnQaNotifyEvent(int qaSize){
            this.qaSize = qaSize;
        }
    }

    public static class OnUserNotifyEvent{

    }

    public static class OnPraiseEnableEvent{
        private boolean isSiteEnable;
        private boolean isTeacherOrAssistantOnRoster;

        public boolean isSiteEnable() {
            return isSiteEnable;
        }

        public boolean isTeacherOrAssistantOnRoster() {
            return isTeacherOrAssistantOnRoster;
        }

        public OnPraiseEnableEvent(boolean isSiteEnable,boolean isTeacherOrAssistantOnRoster){
            this.isSiteEnable = isSiteEnable;
            this.isTeacherOrAssistantOnRoster = isTeacherOrAssistantOnRoster;
        }
    }
    /**
     * Carries one praise message with the ids and names of both sender and receiver; the strings
     * are stored as given, so null names pass through.
     */
    public static class OnPraiseNotify {
        private long receiverId;
        private String receiverName;
        private long sendId;
        private String sendName;
        private String msg;
        public OnPraiseNotify(long receiverId, String receiverName, long sendId, String sendName, String msg){
            this.receiverId = receiverId;
            this.receiverName = receiverName;
            this.sendId = sendId;
            this.sendName = sendName;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public long getReceiverId() {
            return receiverId;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public long getSendId() {
            return sendId;
        }

        public String getSendName() {
            return sendName;
        }
    }

    public static class OnPraiseTotalEvent{
        private int nTotal;
        public OnPraiseTotalEvent(int nTotal){
            this.nTotal = nTotal;
        }

        public int getnTotal() {
            return nTotal;
        }
    }

    public static class OnShowMedalCountEvent{}

    public static class OnGoneMedalCountEvent{}

    public static class OnMedalEnable{}

    public static class OnRostrumEvent{

    }

    public static class OnUserAttenderPushEvent {
        /**
         * The false initialiser is always overwritten, because the single constructor assigns this
         * field.
         */
        private boolean isUserAttenderPushStatus = false;

        public OnUserAttenderPushEvent(boolean isUserAttenderPushStatus) {
            this.isUserAttenderPushStatus = isUserAttenderPushStatus;
        }

        public boolean isUserAttenderPushStatus() {
            return isUserAttenderPushStatus;
        }

        public void setUserAttenderPushStatus(boolean userAttenderPushStatus) {
            isUserAttenderPushStatus = userAttenderPushStatus;
        }
    }

    public static class OnMedalNotify {
        private String name;
        private long receiverId;

        public String getName() {
            return name;
        }

        public long getReceiverId() {
            return receiverId;
        }

        public OnMedalNotify(String name, long receiverId){
            this.name = name;
            this.receiverId = receiverId;
        }
    }

}
