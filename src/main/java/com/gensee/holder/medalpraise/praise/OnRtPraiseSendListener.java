package com.gensee.holder.medalpraise.praise;

import com.gensee.routine.UserInfo;

/**
 * 点赞发送事件
 */
public interface OnRtPraiseSendListener {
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
     * 是否有点赞权限
     *
     * @return true放开点赞权限
     */
    boolean onRtGetPraiseSiteEnable();

    /**
     * 获取指定用户的点赞信息
     *
     * @param userId userId
     */
    void onRTGetPraiseInfo(long userId);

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
     * 发送点赞
     *
     * @param user 接收用户
     */
    void onRtPraiseSend(UserInfo user);

    /**
     * 有没有文档或共享
     */
    boolean onRTGetTeacherOrAssistantOnRostumOnEnable();
}
