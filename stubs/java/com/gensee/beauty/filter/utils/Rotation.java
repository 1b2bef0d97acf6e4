// Stand-in for the beauty engine's rotation type (the vendor GL filter engine is not served).
package com.gensee.beauty.filter.utils;

/**
 * Clockwise turn applied to a camera frame.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
