// Stand-in for the beauty engine's rotation type (the vendor GL filter engine is not served).
package com.gensee.beauty.filter.utils;

/**
 * Clockwise turn applied to a camera frame.
 */
public enum Rotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    private final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int asInt() {
        return degrees;
    }
}
