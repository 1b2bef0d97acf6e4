package com.gensee.callback;

import android.content.Context;

/**
 * Own microphone and speaker events and audio levels (level first, then the user id).
 */
public interface IAudioCallBack {
    void onAudioJoinConfirm(boolean ret);

    void onAudioMicAvailable(boolean isAvailable);

    void onAudioMicOpened();

    void onAudioMicClosed();

    void onAudioSpeakerOpened();

    void onAudioSpeakerClosed();

    void onAudioLevel(int level, long userId);

    Context onGetContext();
}
