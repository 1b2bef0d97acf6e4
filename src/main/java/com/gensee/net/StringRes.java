package com.gensee.net;

/**
 * Answer of one HTTP request: the body of a 200 answer, or the error code and text.
 */
public interface StringRes {
    void onRes(String res);

    void onConnectError(int errCode, String errMsg);
}
