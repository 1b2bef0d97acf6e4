package com.gensee.hongbao;

/**
 * One red envelope the own user grabbed: from whom, how much (fen) and when.
 */
public class UserGrabInfo {
    private String hongbaoId = "";
    private long senderId;
    private String senderName = "";
    private int money;
    private long time;

    public String getSenderName() {
        return senderName;
    }

    public int getMoney() {
        return money;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "UserGrabInfo [hongbaoId=" + hongbaoId + ", senderId=" + senderId + ", senderName=" + senderName
                + ", money=" + money + ", time=" + time + "]";
    }
}
