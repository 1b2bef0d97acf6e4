package com.gensee.callback;

/**
 * Screen-share events of the room.
 */
public interface IAsCallBack {
    void onAsJoinConfirm(boolean ret);

    void onAsBegin(long userId);

    void onAsEnd();

    void onAsData(byte[] data, int width, int height);
}
