package com.gensee.holder.medalpraise.medal;

import com.gensee.routine.UserInfo;

/**
 * 发送奖章时的请求接口
 */
public interface OnRtMedalSendListener {
    /**
     * 获取讲台用户的id
     *
     * @return id
     */
    long onRTGetRostrumId();

    /**
     * 获取自己
     *
     * @return 自己
     */
    UserInfo getSelf();

    /**
     * 是否有奖章权限
     *
     * @return true放开奖章权限
     */
    boolean onRtGetMedalEnable();

    /**
     * 请求奖章列表
     */
    void onRtGetMedalList();

    /**
     * 获取指定用户的奖章数量
     *
     * @param userId userId
     */
    void onRTGetMedalInfo(long userId);

    /**
     * 是否培训
     *
     * @return true 是
     */
    boolean isSiteTraining();

    /**
     * 获取指定用户信息
     *
     * @param id id
     * @return UserInfo
     */
    UserInfo onRTGetUserInfoById(long id);

    /**
     * 发送奖章
     *
     * @param user 接收用户
     */
    void onRtMedalSend(UserInfo user);

    /**
     * 有没有文档或共享
     */
    boolean onRTGetTeacherOrAssistantOnRostumOnEnable();
}
