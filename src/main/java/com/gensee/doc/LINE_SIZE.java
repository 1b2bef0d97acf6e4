package com.gensee.doc;

/**
 * Pen widths of the annotation bar, in page pixels.
 */
public enum LINE_SIZE {
    L(1), M(3), H(6);

    private final int value;

    LINE_SIZE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
