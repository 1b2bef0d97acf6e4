package com.gensee.callback;

import com.gensee.entity.PayInfo;
import com.gensee.entity.RewardResult;
import com.gensee.hongbao.TipInfo;

/**
 * Tip (reward) totals, top list and notifications; onGotoPay gets null when the order failed.
 */
public interface ITipInfoCallBack {
    void onTipQueryTotalAmount(int result, int totalAmount);

    void onTipQueryTopList(int result, TipInfo[] tipInfos);

    void onTipNotify(RewardResult rewardResult, int totalAmount);

    void onGotoPay(PayInfo payInfo);
}
