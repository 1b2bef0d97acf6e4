/*
 * Receives medal and praise results and notices, each result carrying a code next to its type
 * string; RTLive.setMedalPraiseImpl hands an implementation to the engine.
 */
package com.gensee.callback;

import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;

/**
 * Medal and praise events; type is "medal" or "favour".
 */
public interface IMedalPraiseCallback {
    void onPraiseInfo(int code, String type, PraiseUserInfo praiseUserInfo);

    void onPraiseTotal(int code, String type, int total);

    void onPraiseNotify(String type, int code, PraiseUserInfo sender, PraiseUserInfo receiver, String ctx);

    void onPraiseRecvList(int code, String type, PraiseInfo[] praiseInfos);
}
