/*
 * Receives the answers to red-envelope requests (create, grab, list queries, balance) and the
 * room's notices of a new or grabbed envelope; RTLive.setHongbaoCallback hands an implementation
 * to the engine.
 */
package com.gensee.callback;

import com.gensee.hongbao.GrabInfo;
import com.gensee.hongbao.HongbaoInfo;
import com.gensee.hongbao.UserGrabInfo;

/**
 * Red-envelope results and notifications.
 */
public interface IHongbaoCallBack {
    void onHongbaoCreate(int result, String hongbaoId);

    void onHongbaoGrabHongbao(int result, String hongbaoId, int money);

    void onHongbaoQueryHongbaoList(HongbaoInfo[] hongbaoInfos);

    void onHongbaoQueryHongbaoGrabList(String hongbaoId, GrabInfo[] grabInfos);

    void onHongbaoQuerySelfGrabList(UserGrabInfo[] userGrabInfos);

    void onHongbaoQueryBalance(boolean result, int money);

    void onHongbaoComingNotify(HongbaoInfo hongbaoInfo);

    void onHongbaoGrabbedNotify(String hongbaoId, GrabInfo grabInfo, int hongbaoType);
}
