package com.gensee.holder.qa.impl;

/**
 * Told when the host allows or forbids the user's own messages; a forbidden user's questions
 * stay on this device.
 */
public interface OnQaSelfEnableListener {
    void onQaSelfEnable(boolean enable);
}
