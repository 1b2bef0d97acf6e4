package com.gensee.holder.medalpraise.praise;

import com.gensee.praise.PraiseUserInfo;

import java.util.List;

/**
 * 点赞监听
 *
 */
public interface OnPraiseInfoListener {
    /**
     * 点赞,聊天区域显示
     *
     * @param senderId   发送人id
     * @param senderName 发送人姓名
     * @param recvId     接收人id
     * @param recvName   接收人姓名
     * @return String
     */
    String onGetPraiseNotifyMsg(long senderId, String senderName, long recvId, String recvName);

    /**
     * 剩余个数
     *
     * @param praiseTotal 剩余的赞数
     */
    void onNotifyPraiseCount(int praiseTotal);


    /**
     * Carries a whole list of users' praise data. The onNotifyPraiseCount overloads carry a single
     * remaining count or a single user.
     */
    void onNotifyPraiseList(List<PraiseUserInfo> praiseUserInfos);

    /**
     * 通知个人的点赞数
     *
     * @param userInfo UserInfo 用户信息
     */
    void onNotifyPraiseCount(PraiseCount userInfo);
}
