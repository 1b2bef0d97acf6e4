package com.gensee.doc;

/**
 * Whether an own annotation step added or deleted an annotation.
 */
public enum OnAnnoDataStatus {
    ADD, DEL
}
