package com.gensee.holder.medalpraise.medal;

import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;

/**
 * 奖章信息事件监听
 */
public interface OnMedalInfoListener {
    String getSelfResourceMe();

    /**
     * 获取自己的信息
     *
     * @return UserInfo
     */
    UserInfo onGetSelf();

    /**
     * 奖章消息通知
     *
     * @param userInfo 用户的奖章信息
     */
    void onPraiseNotify(PraiseUserInfo userInfo);

    /**
     * 通知个人的奖章数
     * @param receiver 接收者
     */
    void onNotifyMedalCount(MedalCount receiver);

    /**
     * 奖章列表
     */
    void onPraiseRecvList(PraiseInfo[] praiseInfos);
}
