/*
 * Declares a hongbao service: initialise with a login result, then query balance, create, list,
 * grab and query grabs, and pass reward results to notify.
 */
package com.gensee.service;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.RewardResult;

public interface IRedEnvelopes {

    void init(LoginResEntity loginResEntity);

    void queryBalance();

    String createRandomHongbao(int amount, int count, int type, boolean needPush2WeixinIfGroup, String optionalWishes);

    String createHongbaoForSomeBody(int groupUserId, int amount, long part2BlessingId, String optionalWishes, String advertisement);

    void queryHongbaoList();

    void grabHongbao(String hongbaoId);

    void queryHongbaoGrabList(String hongbaoId);

    void querySelfGrabList();

    void notify(RewardResult rewardResult);
}
