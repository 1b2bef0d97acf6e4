package com.gensee.holder.medalpraise.praise;

/**
 * 实时获取奖章和点赞常量数据
 */
public interface OnRtMedalPraiseCountListener {
    /**
     * 获取讲台用户的id
     *
     * @return id
     */
    long onRTGetRostrumId();

    /**
     * 有没有文档或共享
     */
    boolean onRTGetTeacherOrAssistantOnRostumOnEnable();

    /**
     * 是否有奖章权限
     *
     * @return true放开奖章权限
     */
    boolean onRtGetMedalEnable();

    /**
     * 是否有点赞权限
     *
     * @return true放开点赞权限
     */
    boolean onRtGetPraiseSiteEnable();
}
